package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import cynefen.game.CyneFenMidlet;

/**
 * Test helper: this JVM's phone, the MIDlet on MicroEmulator's headless device, with the Bluetooth
 * emulator in-process. Surefire gives each test class a JVM of its own, as GameState is one per JVM.
 */
public abstract class Phone {

    static {
        try {
            // this phone's device serves every thread of the game; each Peer has a device of its own
            EmulatorTestsHelper.startInProcessServer();
            EmulatorTestsHelper.useThreadLocalEmulator();
            BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    protected static GameState game = GameState.getInstance();

    protected static CyneFenMidlet start() throws Exception {
        game.random = new Random(7); // the same cabs and missions on every run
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

    protected static boolean has(String label) {
        return command(label) != null;
    }

    private static Command command(String label) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) return c;
        }
        return null;
    }

    /** Presses the soft key labelled label on the current screen. */
    protected static void press(String label) {
        Command c = command(label);
        if (c == null) throw new AssertionError("no command " + label + " on " + current());
        display().commandAction(c, current());
    }

    /** Picks entry index of the menu. */
    protected static void choose(int index) throws Exception {
        final List menu = (List) current();
        menu.setSelectedIndex(index, true);
        press("Select");
        await(() -> current() != menu);
    }

    /** Types text into the form's item at index, or picks entry text of a choice there. */
    protected static void fill(int index, String text) {
        Object item = ((Form) current()).get(index);
        if (item instanceof TextField) {
            ((TextField) item).setString(text);
        } else {
            ChoiceGroup group = (ChoiceGroup) item;
            for (int i = 0; i < group.size(); i++) {
                if (group.getString(i).equals(text)) group.setSelectedIndex(i, true);
            }
        }
    }

    /** The colour of a pixel of the current screen. */
    protected static int pixel(int x, int y) {
        Image shot = Image.createImage(current().getWidth(), current().getHeight());
        display().paint(shot.getGraphics());
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** A Graphics that keeps the strings drawn on it. */
    protected static class Recorder extends Graphics {
        Vector strings = new Vector();

        public void drawString(String text, int x, int y, int anchor) {
            strings.addElement(text);
        }

        public Font getFont() {
            return Font.getDefaultFont();
        }

        public void setColor(int rgb) {
        }

        public void setColor(int red, int green, int blue) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawRect(int x, int y, int width, int height) {
        }
    }

    /** Holds the key of a game action (Canvas.UP, ...) on the game screen for ms milliseconds; 0 taps it once. */
    protected static void hold(int action, long ms) throws Exception {
        int code = ((Canvas) game.screen).getKeyCode(action);
        display().keyPressed(code);
        Thread.sleep(ms);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    /** A private field of the game's, such as the table of other players' cars. */
    protected static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Walks the driver along row 4 of the map into a cab that the peer places on its right. */
    protected static Cab takeCab(Peer peer, int cabNo, int x) throws Exception {
        Car car = game.players.localPlayer;
        car.moveTo(300, 170);
        car.centerCamera();
        peer.send(new int[] {2, cabNo, x, 180, 90, 1});
        for (int i = 0; i < 30 && game.cabs.getHijackedCab() == null; i++) hold(Canvas.RIGHT, 300);
        return game.cabs.getHijackedCab();
    }

    /** From the menu, creates a game for two on this phone and lets the peer join it, up to the start flag. */
    protected static Peer hostGame(String minutes, int difficulty) throws Exception {
        choose(0);
        fill(1, minutes);
        fill(2, "host");
        fill(3, new String[] {"Easy", "Medium", "Hard", "Insane"}[difficulty]);
        press("Create");
        Peer peer = Peer.join();
        peer.expectSetup(difficulty, 1);
        await(() -> game.startSignal);
        return peer;
    }

    /** From the menu, joins the game a new peer hosts for two, and starts it. */
    protected static Peer joinGame(int difficulty) throws Exception {
        return joinGame(Peer.host(2, difficulty, 1, null));
    }

    /** From the menu, joins the game that peer hosts, and starts it. */
    protected static Peer joinGame(Peer peer) throws Exception {
        final GameTimer before = game.timer; // a client's game screen sets a new one, then roundTime 999
        choose(1);
        fill(0, "guest");
        press("Join");
        peer.await();
        peer.send(new Object[] {Boolean.TRUE});
        await(() -> game.startSignal && game.missions != null && game.timer != before && game.roundTime == 999);
        return peer;
    }
}
