package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class JoinTest extends Phone {

    @Test
    public void joinReadsTheSetupAndStartsOnTheFlag() throws Exception {
        start();
        Peer peer = Peer.host(2, 3, 1, null);
        choose(1);
        fill(0, "Zoë");
        press("Join");
        peer.await();
        await(() -> current() instanceof GameScreen);
        assertEquals(1, game.playerId);
        assertEquals(2, game.playerCount);
        assertEquals(3, game.difficulty);
        assertEquals("Zoë", peer.next(14)[1]);

        Thread.sleep(300);
        assertFalse(game.startSignal);
        peer.send(new Object[] {Boolean.TRUE});
        await(() -> game.startSignal);

        peer.send(new Object[] {new Integer(14), new Integer(0), "host", new Integer(0)});
        await(() -> "host".equals(game.names.getName(0)));
    }
}
