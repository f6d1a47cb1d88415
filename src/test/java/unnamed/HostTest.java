package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HostTest extends Phone {

    @Test
    public void createStartsTheServerAndEveryPhoneGetsTheSetup() throws Exception {
        start();
        MainMenu menu = (MainMenu) current();
        choose(0);
        press("Back");
        await(() -> current() == menu);

        choose(0);
        fill(0, ""); // an empty player count takes the default, 2
        fill(1, "3");
        fill(2, "Hôte");
        fill(3, "Hard");
        press("Create");
        Peer peer = Peer.join();
        peer.expectSetup(2, 1);
        await(() -> current() instanceof GameScreen && game.startSignal);
        assertEquals(0, game.playerId);

        // the host's nick, its clock, and the nick of the joining phone
        assertEquals("Hôte", peer.next(14)[1]);
        int remaining = peer.nextInts(10)[0];
        assertTrue(remaining > 0 && remaining <= 3 * 60 * 1000);
        peer.nextInts(10);
        int later = peer.nextInts(10)[0]; // two half-second refreshes on: the clock keeps real time
        assertTrue(remaining - later >= 900 && remaining - later < 1400);
        peer.send(new Object[] {new Integer(14), "Zoë", new Integer(0)});
        await(() -> "Zoë".equals(game.names.getName(1)));
    }
}
