/*
 * Runs the phone side of a Bluetooth game link on its own thread: run finds the host's service,
 * reads the setup values, shows the game screen, waits for the start flag, then loops reading
 * messages and applying them to the shared GameState. Each incoming message begins with an int
 * type that fixes how many values follow. Outgoing messages reuse the same type codes. They are
 * built as ValueLists carrying the current output stream and are queued on a MessageSender, which
 * has its own thread, so the caller never writes to the socket itself. requestStop sets the shared
 * stop flag and closes the link, and the receive loop treats the resulting IOException as a normal
 * end.
 */
package unnamed;

import cynefen.game.CyneFenMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/**
 * The constructor does not start this thread; the caller must call start(), and run only does
 * network work when this device is not the host.
 */
public final class ClientConnection extends Thread{

    /**
     * Fetched once at construction; the same instance is shared with every other part of the game.
     */
    private GameState game = GameState.getInstance();
    
    private StreamConnection connection;
    private DataOutputStream outStream;
    private DataInputStream inStream;
    private GameScreen gameScreen;
    private CyneFenMidlet midlet;
    private MessageSender sender;

    private String nickname;
    public int playerId;
    public int playerCount;
    private int mode;

    /**
     * Volatile because requestStop may set it from another thread while the receive loop reads it
     * between messages.
     */
    private volatile boolean stopped;

    /**
     * Registers itself as game.client and starts the sender thread at once, so messages can be
     * queued before the link is open. Each send attaches outStream as it is at that moment.
     */
    public ClientConnection( String nickname, CyneFenMidlet midlet ){
        this.nickname = nickname;
        this.midlet = midlet;
        this.stopped = false;
        game.client = this;
        
        sender = new MessageSender();
        new Thread(sender).start();
    }

    /**
     * Keeps this object's copy and the GameState copy of the id equal; readSetup sets both
     * directly instead.
     */
    public final void setPlayerId(int id){
        playerId = id;
        GameState.getInstance().playerId = id;
    }

    public final void setPlayerCount(int count){
        playerCount = count;
        GameState.getInstance().playerCount = count;
    }

    private void connect(){
        try {
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            DiscoveryAgent agent = localDevice.getDiscoveryAgent();
            // The false on the UUID means the string is a full 128-bit hex id. selectService
            // returns a connection URL for a device offering that service, or null if none is
            // found.
            String url = agent.selectService(new UUID("86b4d249fb8844d6a756ec265dd1f6a3", false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            if( url != null ){
                connection = (StreamConnection) Connector.open( url );
                outStream = connection.openDataOutputStream();
                inStream = connection.openDataInputStream();

                System.out.println("point 1");
                // The steps must run in this order because the host sends setup values, then the
                // start flag. The game screen is shown between them so the player sees it while
                // waiting.
                readSetup();
                System.out.println("point 2");
                if( stopped ) return; // the link broke in the setup
                showGameScreen();
                System.out.println("point 3");
                readStartFlag();
                System.out.println("point 4");
            }else{
                // No receive loop without a link; the player stays on the form to join again.
                stopped = true;
                Display.getDisplay(midlet).setCurrent(new Alert("No game found"));
            }
        }catch( IOException ioex ){
            ioex.printStackTrace();
            System.out.println("connection to server failed.");
            stopped = true;
            GameState.getInstance().midlet.quit();
        }
    }

    public final void run(){
        try{
            if( !game.isServer ){
                connect();
                // Still reached when connect set stopped, for example when no game was found; the
                // loop condition then fails at once and the thread ends.
                receiveLoop();
            }
        }catch(Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Closing the streams makes a readInt blocked in receiveLoop throw an IOException; because
     * stopped is already true, the catch there returns quietly. Calling it before connect opens a
     * link only sets the flag.
     */
    public final void requestStop(){
        stopped = true;
        // Closing this game's link frees the host's port for the phones' next game.
        try{
            if( connection != null ){
                inStream.close();
                outStream.close();
                connection.close();
            }
        }catch( IOException ioex ){
        }
    }

    /**
     * Type tags not listed in the switch consume only the tag, so the next int read is taken as a
     * new type.
     */
    private void receiveLoop(){
        System.out.println("entering client network loop, waiting for incoming msg");

        try{

            while( !stopped ){
                int type = inStream.readInt();

                switch( type ){
                    // Payload for a move is player index, x, y and one more int.
                    case 1:
                        int playerIdx = inStream.readInt();
                        int x = inStream.readInt();
                        int y = inStream.readInt();
                        // fourth value is read but not used
                        int unused = inStream.readInt();
                        onMoveEvent( playerIdx, x, y );
                        break;

                    // Cab spawn carries five ints: cab index, x, y, angle, speed.
                    case 2:
                        int cabIdx = inStream.readInt();
                        x = inStream.readInt();
                        y = inStream.readInt();
                        int angle = inStream.readInt();
                        int speed = inStream.readInt();
                        onCabSpawn( cabIdx, x, y, angle, speed );
                        break;

                    case 3:
                        playerIdx = inStream.readInt();
                        cabIdx = inStream.readInt();
                        onHijack( playerIdx, cabIdx );
                        break;

                    // Cab position uses the same five-int layout as spawn but updates an existing
                    // cab.
                    case 4:
                        cabIdx = inStream.readInt();
                        x = inStream.readInt();
                        y = inStream.readInt();
                        angle = inStream.readInt();
                        speed = inStream.readInt();
                        onCabPosition( cabIdx, x, y, angle, speed );
                        break;

                    case 5:
                        int missionIdx = inStream.readInt();
                        x = inStream.readInt();
                        y = inStream.readInt();
                        int targetX = inStream.readInt();
                        int targetY = inStream.readInt();
                        onMission(missionIdx,x,y,targetX,targetY);
                        break;
                    // The player index is read to keep the stream aligned; only the mission id is
                    // used.
                    case 6:
                        playerIdx = inStream.readInt();
                        missionIdx = inStream.readInt();
                        onPickup( missionIdx );
                        break;
                    case 7:
                        playerIdx = inStream.readInt();
                        missionIdx = inStream.readInt();
                        onDelivery( playerIdx, missionIdx );
                        break;
                    case 8:
                        playerIdx = inStream.readInt();
                        int score = inStream.readInt();
                        onScore( playerIdx, score );
                        break;
                    // Layout: player index, byte count, that many UTF-8 bytes, then score. For
                    // example, a count of 3 followed by three bytes decodes to a three-byte name.
                    case 14:
                        playerIdx = inStream.readInt();
                        int length = inStream.readInt();

                        byte[] bytes = readBytes( inStream, length );
                        String nickname = new String( bytes, "UTF-8" );

                        System.out.println("player "+playerIdx+", nickname: "+nickname);

                        score = inStream.readInt();
                        onNickname( playerIdx, nickname, score );
                        break;

                    case 15:
                        missionIdx = inStream.readInt();
                        onMissionCancel( missionIdx );
                        break;
                    // Carries one int, the remaining round time, which is stored as is.
                    case 10:
                        int remainingTime = inStream.readInt();
                        setRoundTime( remainingTime );
                        break;
                    // Carries no payload after the tag.
                    case 11:
                        resetGame();
                        break;
                }
            }
        }catch( IOException ioex ){
            if( stopped ) return; // the link was closed here, by requestStop
            ioex.printStackTrace();
            System.out.println("disconnected from server!");
            // The link is closed before the application quits; requestStop also sets stopped so no
            // further read is tried.
            requestStop();
            GameState.getInstance().midlet.quit();
        }
    }


    /**
     * Reads exactly length bytes one at a time; a length of 0 gives an empty array. A negative
     * length becomes an IOException, so the caller handles it like a dropped link. If the stream
     * ends early, readByte throws EOFException.
     */
    private static byte[] readBytes( DataInputStream in, int length ) throws IOException{
        if( length < 0 ){
            throw new IOException("invalid length: "+length);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for( int i=0; i< length; i++ ){
            buf.write( in.readByte() );
        }
        return buf.toByteArray();
    }

    /**
     * Depends on readSetup having created game.names and set game.playerId. Records this player's
     * own nickname with score 0 before the screen appears.
     */
    public final void showGameScreen(){
        game.names.setName( game.playerId, nickname );
        game.names.setScore( game.playerId, 0 );

        if( game.isServer ){
            gameScreen = new GameScreen(this, true);
        }else{
            gameScreen = new GameScreen(this, false);
        }
        Display.getDisplay(midlet).setCurrent(gameScreen);
    }

    /**
     * Three ints arrive in a fixed order: player count, mode, then this phone's player id.
     * PlayerNames and the score list are both sized from the count, so any later player index must
     * be below it.
     */
    private void readSetup(){
        try {
            playerCount = inStream.readInt();
            mode = inStream.readInt();
            playerId = inStream.readInt();

            game.playerId = playerId;
            game.playerCount = playerCount;
            game.names = new PlayerNames( playerCount );
            game.resetRound( playerCount );
            game.difficulty = mode;
        }catch( IOException ioex ){
            ioex.printStackTrace();
            System.out.println("disconnected from server!");
            // requestStop sets stopped, which connect checks right after this returns so the game
            // screen is not shown.
            requestStop();
            GameState.getInstance().midlet.quit();
        }
    }

    private void readStartFlag(){
        try {
            // The value read is ignored; receiving any boolean counts as the start signal.
            boolean ready = inStream.readBoolean();
            game.startSignal = true;
        }catch( IOException ioex ){
            ioex.printStackTrace();
            System.out.println("disconnected from server!");
            requestStop();
            GameState.getInstance().midlet.quit();
        }
    }

    /**
     * Every send method follows the same pattern: a ValueList with the type tag first, then the
     * payload, queued and then the sender is woken to write it.
     */
    public final void sendMissionCancel( int missionId ){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 15 );
        vl.addInt( missionId );
        sender.enqueue( vl );
        sender.wakeUp();
    }

    /**
     * The host's handler for type 14 reads a string and then the score, with no player id; it adds
     * the id of this connection itself.
     */
    public final void sendNickname( String nickname, int score ){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 14 );
        vl.addString( nickname );
        vl.addInt( score );
        sender.enqueue( vl );
        sender.wakeUp();
    }

    /**
     * Unlike cab, pickup and delivery messages, the move carries this player's id inside the
     * payload.
     */
    public final void sendMove(int x, int y, int unused){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 1 );
        vl.addInt( playerId );
        vl.addInt( x );
        vl.addInt( y );
        vl.addInt( unused );
        sender.enqueue( vl );
        sender.wakeUp();
    }

    /**
     * No player id is sent; the host stamps the message with the id of the connection it came in
     * on.
     */
    public final void sendCabPosition(int cabNo, int x, int y, int angle, int speed){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 4 );
        vl.addInt( cabNo );
        vl.addInt( x );
        vl.addInt( y );
        vl.addInt( angle );
        vl.addInt( speed );
        sender.enqueue( vl );
        sender.wakeUp();
    }

    public final void sendHijack( int cabNo ){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 3 );
        vl.addInt( playerId );
        vl.addInt( cabNo );
        sender.enqueue( vl );
        sender.wakeUp();
    }

    public final void sendPickup(int missionId){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 6 );
        vl.addInt(missionId);
        sender.enqueue( vl );
        sender.wakeUp();
    }

    public final void sendDelivery( int missionId ){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 7 );
        vl.addInt( missionId );
        sender.enqueue( vl );
        sender.wakeUp();
    }

    public static void resetGame(){
    }

    /**
     * Stores the host's value directly; no local time is subtracted.
     */
    public static void setRoundTime( int time ){
        GameState inst = GameState.getInstance();
        inst.roundTime = time;
    }

    /**
     * Updates the score list in GameState, not the score kept in PlayerNames.
     */
    public final void onScore( int playerIdx, int score ){
        game.setScore( playerIdx, score );
    }

    /**
     * The mission is reset in the mission manager by id alone; the picking player is not recorded
     * here.
     */
    public static void onPickup( int missionId ){
        GameState.getInstance().missions.resetMission( missionId );
    }

    public static void onDelivery( int playerId, int missionId ){
        GameState.getInstance().missions.assignMission( playerId, missionId );
    }

    public final void onHijack( int playerIdx, int cabIdx ){
        game.cabs.hijackCab(playerIdx, cabIdx);
    }

    /**
     * Angle is passed to createCab; speed is read from the stream but not forwarded.
     */
    private void onCabSpawn( int cabIdx, int x, int y, int angle, int speed ){
        game.cabs.createCab(cabIdx, x, y, angle);
    }

    public final void onMoveEvent( int playerId, int x, int y ){
        game.players.updatePlayer(playerId, x, y);
    }

    public final void onCabPosition( int cabIdx, int x, int y, int angle, int speed ){
        game.cabs.updateCab(cabIdx, x, y, angle, speed);
    }

    private static void onMission( int missionId, int startX, int startY, int targetX, int targetY ){
        GameState.getInstance().missions.addMission(missionId, startX, startY, targetX, targetY);
        System.out.println("received mission: "+missionId+","+startX+","+startY);
    }

    /**
     * Writes both name and score into PlayerNames, the store that onScore does not touch.
     */
    public final void onNickname( int playerId, String nickname, int score ){
        PlayerNames names = game.names;
        names.setName( playerId, nickname );
        names.setScore( playerId, score );
    }

    public final void onMissionCancel( int missionId ){
        game.missions.cancelMission(missionId);
    }
}
