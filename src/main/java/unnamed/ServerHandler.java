package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.StreamConnection;

public final class ServerHandler implements Runnable {
    public DataInputStream input;
    public PlayerServer handler;
    public int playerId;
    private volatile boolean stopped = false;
    private DataOutputStream output;
    private StreamConnection connection;

    public ServerHandler(DataOutputStream o, DataInputStream i, PlayerServer h, int id, StreamConnection c) {
        this.input = i;
        this.output = o;
        this.connection = c;
        this.handler = h;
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
                int type = input.readInt();

                switch( type ){
                    case 15:
                        int tag = input.readInt();
                        handler.broadcastDisconnect(tag);
                        break;

                    case 14:
                        int length = input.readInt();
                        byte[] bytes = readBytes( input, length );
                        String nickname = new String( bytes, "UTF-8" );

                        int score = input.readInt();
                        handler.broadcastChat( playerId, nickname, score );
                        break;
                    
                    case 6:
                        int checkpoint = input.readInt();
                        handler.broadcastPickup( playerId, checkpoint );
                        break;

                    case 1:
                        int b1 = input.readInt();
                        int b2 = input.readInt();
                        int b3 = input.readInt();
                        int b4 = input.readInt();
                        handler.broadcastCyneFen( b1, b2, b3, b4 );
                        break;

                    case 3:
                        int bvid = input.readInt();
                        int cvid = input.readInt();
                        handler.broadcastCabStop( bvid, cvid );
                        break;

                    case 4:
                        bvid = input.readInt();
                        b1 = input.readInt();
                        b2 = input.readInt();
                        b3 = input.readInt();
                        b4 = input.readInt();
                        handler.broadcastCabPosition(playerId, bvid, b1, b2, b3, b4 );
                        break;

                    case 7:
                        int val = input.readInt();
                        handler.broadcastCabMove(playerId, val);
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
