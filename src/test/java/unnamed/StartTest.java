/*
 * Checks the main menu's three entries, and that Exit ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends Phone {

    @Test
    public void menuOffersTheGameAndExitEndsTheMidlet() throws Exception {
        start();
        List menu = (List) current();
        assertEquals("Create Server", menu.getString(0));
        assertEquals("Join Game", menu.getString(1));
        assertEquals("View Best Score", menu.getString(2));
        press("Exit");
        // The MIDlet has ended once MicroEmulator's current MIDlet is no longer the game's.
        await(() -> MIDletBridge.getCurrentMIDlet() != game.midlet);
    }
}
