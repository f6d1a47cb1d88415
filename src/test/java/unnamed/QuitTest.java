package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest extends Phone {

    @Test
    public void quitEndsTheGameStopsTheServerAndEndsTheMidlet() throws Exception {
        start();
        Peer peer = hostGame("3", 0);
        peer.nextInts(10); // the host's clock runs
        press("Quit");
        await(() -> MIDletBridge.getCurrentMIDlet() != game.midlet);
        assertTrue(peer.closed()); // the host closed the peer's link
    }
}
