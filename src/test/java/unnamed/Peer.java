package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.intel.bluetooth.MicroeditionConnector;

/**
 * Test helper: the other phone. It runs on a second device of BlueCove's in-process emulator and
 * writes and reads the game's messages by hand.
 */
public class Peer {
    static final String SERVICE = "86b4d249fb8844d6a756ec265dd1f6a3";
    /** Ints in each message from the host, by message code; -1 for the nick message. */
    static final int[] FROM_HOST = {0, 4, 5, 2, 5, 5, 2, 2, 2, 0, 1, 0, 0, 0, -1, 1};
    /** Ints in each message from a client. */
    static final int[] FROM_CLIENT = {0, 4, 0, 2, 5, 0, 1, 1, 0, 0, 0, 0, 0, 0, -1, 1};

    StreamConnection link;
    DataInputStream in;
    DataOutputStream out;
    boolean isHost;
    Exception failure;
    /** This peer's Bluetooth device, so that a peer that joined can host a later game on it. */
    Object device;

    private void open(StreamConnection link) throws Exception {
        this.link = link;
        in = link.openDataInputStream();
        out = link.openDataOutputStream();
    }

    /** Joins the game that this JVM's phone hosts. */
    static Peer join() throws Exception {
        final Peer peer = new Peer();
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                try {
                    peer.device = BlueCoveImpl.getThreadBluetoothStackID();
                    String url = null;
                    long end = System.currentTimeMillis() + 20000;
                    while (url == null && System.currentTimeMillis() < end) {
                        url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(
                                new UUID(SERVICE, false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                    }
                    peer.open((StreamConnection) MicroeditionConnector.open(url));
                } catch (Exception e) {
                    peer.failure = e;
                }
            }
        }).join();
        if (peer.failure != null) throw peer.failure;
        return peer;
    }

    /**
     * Hosts a game that this JVM's phone joins, on device or else on a new device; await() returns
     * once the setup is sent.
     */
    static Peer host(final int count, final int difficulty, final int id, final Object device) throws Exception {
        final Peer peer = new Peer();
        peer.isHost = true;
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                try {
                    if (device != null) BlueCoveImpl.setThreadBluetoothStackID(device);
                    StreamConnectionNotifier notifier =
                            (StreamConnectionNotifier) MicroeditionConnector.open("btspp://localhost:" + SERVICE);
                    StreamConnection link = notifier.acceptAndOpen();
                    notifier.close();
                    synchronized (peer) {
                        peer.open(link);
                        peer.send(new Object[] {new Integer(count), new Integer(difficulty), new Integer(id)});
                        peer.notifyAll();
                    }
                } catch (Exception e) {
                    peer.failure = e;
                }
            }
        });
        return peer;
    }

    /** Leaves the game as a phone's Ok does: closes the link and both of its streams. */
    void leave() throws Exception {
        in.close();
        out.close();
        link.close();
    }

    synchronized void await() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (out == null && failure == null && System.currentTimeMillis() < end) wait(100);
        if (failure != null) throw failure;
        if (out == null) throw new AssertionError("no phone joined");
    }

    /** Reads the setup a host sends: player count, difficulty, own id, then the start flag. */
    void expectSetup(int difficulty, int id) throws Exception {
        assertEquals(2, in.readInt());
        assertEquals(difficulty, in.readInt());
        assertEquals(id, in.readInt());
        assertEquals(true, in.readBoolean());
    }

    /** Writes one message: Integers as ints, Booleans as booleans, a String as its length and UTF-8 bytes. */
    void send(Object[] values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Integer) {
                out.writeInt(((Integer) values[i]).intValue());
            } else if (values[i] instanceof Boolean) {
                out.writeBoolean(((Boolean) values[i]).booleanValue());
            } else {
                byte[] bytes = ((String) values[i]).getBytes("UTF-8");
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        }
        out.flush();
    }

    void send(int[] ints) throws Exception {
        Object[] values = new Object[ints.length];
        for (int i = 0; i < ints.length; i++) values[i] = new Integer(ints[i]);
        send(values);
    }

    /** Reads messages until one with this code comes, and returns its values after the code. */
    Object[] next(int code) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            while (in.available() == 0) {
                if (System.currentTimeMillis() > end) throw new AssertionError("no message " + code);
                Thread.sleep(10);
            }
            int type = in.readInt();
            Object[] values = read(type);
            if (type == code) return values;
        }
    }

    int[] nextInts(int code) throws Exception {
        Object[] values = next(code);
        int[] ints = new int[values.length];
        for (int i = 0; i < ints.length; i++) ints[i] = ((Integer) values[i]).intValue();
        return ints;
    }

    private Object[] read(int type) throws Exception {
        int n = (isHost ? FROM_CLIENT : FROM_HOST)[type];
        if (n >= 0) {
            Object[] values = new Object[n];
            for (int i = 0; i < n; i++) values[i] = new Integer(in.readInt());
            return values;
        }
        // the nick: a host's carries the sender's id first
        Object id = isHost ? null : new Integer(in.readInt());
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        Object[] values = {id, new String(bytes, "UTF-8"), new Integer(in.readInt())};
        return values;
    }

    /** True once the link ends within ten seconds: the other phone has closed it. */
    boolean closed() throws Exception {
        final boolean[] ended = new boolean[1];
        Thread reader = new Thread() {
            public void run() {
                try {
                    while (in.read() != -1) {
                    }
                } catch (java.io.IOException e) {
                    // closed
                }
                ended[0] = true;
            }
        };
        reader.setDaemon(true);
        reader.start();
        reader.join(10000);
        return ended[0];
    }

    /** True once nothing more comes within ms milliseconds of the last message. */
    boolean quietFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            while (in.available() > 0) read(in.readInt());
            Thread.sleep(ms);
            if (in.available() == 0) return true;
        }
        return false;
    }
}
