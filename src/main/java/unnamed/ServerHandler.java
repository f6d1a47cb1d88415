/*
 * Serves one joined phone on the host, reading that phone's messages on its own thread and passing
 * each to a PlayerServer broadcast. The thread starts inside the constructor. For nickname,
 * pickup, cab position and delivery, the player id is this connection's own id. For move and
 * hijack, the id read from the message is used instead. requestStop sets the volatile flag and
 * closes the streams, which ends a blocked read.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.StreamConnection;

public final class ServerHandler implements Runnable {
    public DataInputStream input;
    public PlayerServer server;
    public int playerId;
    private volatile boolean stopped = false;
    private DataOutputStream output;
    private StreamConnection connection;

    /**
     * All fields are assigned before the thread starts, so run always sees them set.
     */
    public ServerHandler(DataOutputStream o, DataInputStream i, PlayerServer h, int id, StreamConnection c) {
        this.input = i;
        this.output = o;
        this.connection = c;
        this.server = h;
        this.playerId = id;

        Thread thrd = new Thread(this);
        thrd.start();
        
        System.out.println("created ServerHandler for player "+playerId);
    }

    public final void requestStop(){
        stopped = true;
        close();
    }

    // The link ends once its connection and both of its streams are closed.
    private void close(){
        try{
            input.close();
            output.close();
            connection.close();
        }catch( IOException ioex ){
        }
    }

    /**
     * Reads exactly length bytes; 0 gives an empty array. A negative length is turned into an
     * IOException, so it ends the handler like a disconnect.
     */
    private static byte[] readBytes( DataInputStream in, int length ) throws IOException {
        if( length < 0 ){
            throw new IOException("invalid length: "+length);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for( int i=0; i< length; i++ ){
            buf.write( in.readByte() );
        }
        return buf.toByteArray();
    }

    public final void run() {
        try {
            while( !stopped ){
                // A type with no case consumes only its tag, and the next int is read as a new
                // type.
                int type = input.readInt();

                switch( type ){
                    case 15:
                        int missionId = input.readInt();
                        server.broadcastMissionCancel(missionId);
                        break;

                    // The phone sends a byte count, UTF-8 bytes and a score. The broadcast adds
                    // this connection's player id, which the phones expect first.
                    case 14:
                        int length = input.readInt();
                        byte[] bytes = readBytes( input, length );
                        String nickname = new String( bytes, "UTF-8" );

                        int score = input.readInt();
                        server.broadcastNickname( playerId, nickname, score );
                        break;
                    
                    // The phone sends only the mission id; the picking player is taken from this
                    // connection.
                    case 6:
                        missionId = input.readInt();
                        server.broadcastPickup( playerId, missionId );
                        break;

                    // The sender id comes from the message itself, not from this connection.
                    case 1:
                        int sender = input.readInt();
                        int x = input.readInt();
                        int y = input.readInt();
                        int unused = input.readInt();
                        server.broadcastMove( sender, x, y, unused );
                        break;

                    case 3:
                        sender = input.readInt();
                        int cabNo = input.readInt();
                        server.broadcastHijack( sender, cabNo );
                        break;

                    // Cab fields arrive without a player id; this connection's id is passed along
                    // with them.
                    case 4:
                        cabNo = input.readInt();
                        x = input.readInt();
                        y = input.readInt();
                        int angle = input.readInt();
                        int speed = input.readInt();
                        server.broadcastCabPosition(playerId, cabNo, x, y, angle, speed );
                        break;

                    case 7:
                        missionId = input.readInt();
                        server.broadcastDelivery(playerId, missionId);
                        break;
                }
            }
        } catch( IOException ioex ) {
            System.out.println("player "+playerId+" disconnected");
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
