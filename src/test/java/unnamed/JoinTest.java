/*
 * Follows the join path: a failed join with no host, a join that reads the setup and waits for the
 * start flag, nick exchange, and a round's end followed by a host that leaves.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class JoinTest extends Phone {

    @Test
    public void joinReadsTheSetupAndStartsOnTheFlag() throws Exception {
        start();
        choose(1);
        final Displayable form = current();
        fill(0, "Zoë");
        press("Join"); // no game is hosted yet
        // The failed join shows an Alert, and its OK leads back to the same join form.
        await(() -> current() instanceof Alert);
        press("OK");
        await(() -> current() == form);

        // The peer hosts two players at difficulty 3 and gives this phone id 1, which the
        // assertions below read back.
        Peer peer = Peer.host(2, 3, 1, null);
        press("Join");
        peer.await();
        await(() -> current() instanceof GameScreen);
        assertEquals(1, game.playerId);
        assertEquals(2, game.playerCount);
        assertEquals(3, game.difficulty);
        assertEquals("Zoë", peer.next(14)[1]);

        // The setup alone does not start the game: after 300 ms the start signal is still false
        // until the flag is sent.
        Thread.sleep(300);
        assertFalse(game.startSignal);
        peer.send(new Object[] {Boolean.TRUE});
        await(() -> game.startSignal);

        // A nick from the host carries the sender's id first, here 0.
        peer.send(new Object[] {new Integer(14), new Integer(0), "host", new Integer(0)});
        await(() -> "host".equals(game.names.getName(0)));

        // Time's Up, then a game whose host leaves before its start: this phone's MIDlet ends
        peer.send(new int[] {10, 0});
        await(() -> has("Ok"));
        press("Ok");
        await(() -> current() instanceof MainMenu);
        // A second host on a new device, reached again through menu entry 1.
        Peer next = Peer.host(2, 0, 1, null);
        choose(1);
        press("Join");
        next.await();
        await(() -> current() instanceof GameScreen);
        next.leave();
        // The MIDlet counts as ended once MicroEmulator's current MIDlet is no longer the game's.
        await(() -> MIDletBridge.getCurrentMIDlet() != game.midlet);
    }
}
