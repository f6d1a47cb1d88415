package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import cynefen.game.CyneFenMidlet;

/** Test helper: this JVM's phone, running the MIDlet on MicroEmulator's headless device. */
public abstract class Phone {

    static {
        EmulatorTestsHelper.startInProcessServer();
        BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    protected static GameState game = GameState.getInstance();

    protected static CyneFenMidlet start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "cynefen.game.CyneFenMidlet"});
        await(() -> current() instanceof MainMenu);
        return game.midlet;
    }

    protected static void await(Condition c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    protected static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(game.midlet).getDisplayAccess();
    }

    protected static Displayable current() {
        return game.midlet == null ? null : Display.getDisplay(game.midlet).getCurrent();
    }

    /** Presses the soft key labelled label on the current screen. */
    protected static void press(String label) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, current());
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }
}
