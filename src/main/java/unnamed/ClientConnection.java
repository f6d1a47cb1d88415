package unnamed;

import cynefen.game.CyneFenMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public final class ClientConnection extends Thread{

    private GameState game = GameState.getInstance();
    
    private StreamConnection connection;
    private DataOutputStream outStream;
    private DataInputStream inStream;
    private GameScreen gameScreen;
    private CyneFenMidlet midlet;
    private MessageSender sender;

    private String serverAddress;
    public int playerId;
    public int playerCount;
    private int mode;

    private volatile boolean stopped;

    public ClientConnection( String serverAddress, CyneFenMidlet midlet ){
        new Vector();
        this.serverAddress = serverAddress;
        this.midlet = midlet;
        this.stopped = false;
        game.client = this;
        
        sender = new MessageSender();
        new Thread(sender).start();
    }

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
            String url = agent.selectService(new UUID("86b4d249fb8844d6a756ec265dd1f6a3", false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            if( url != null ){
                connection = (StreamConnection) Connector.open( url );
                outStream = connection.openDataOutputStream();
                inStream = connection.openDataInputStream();

                System.out.println("point 1");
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
                receiveLoop();
            }
        }catch(Exception e ){
            e.printStackTrace();
        }
    }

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

    private void receiveLoop(){
        System.out.println("entering client network loop, waiting for incoming msg");

        try{

            while( !stopped ){
                int type = inStream.readInt();
                int target = -1;

                switch( type ){
                    case 1:
                        int playerIdx = inStream.readInt();
                        int byte1 = inStream.readInt();
                        int byte2 = inStream.readInt();
                        // fourth value is read but not used
                        int byte3 = inStream.readInt();
                        onMoveEvent( playerIdx, byte1, byte2 );
                        break;

                    case 2:
                        playerIdx = inStream.readInt();
                        target = inStream.readInt();
                        byte1 = inStream.readInt();
                        byte2 = inStream.readInt();
                        byte3 = inStream.readInt();
                        onSpecialEvent( playerIdx, target, byte1, byte2, byte3 );
                        break;

                    case 3:
                        playerIdx = inStream.readInt();
                        int cabIdx = inStream.readInt();
                        onPlayerScore( playerIdx, cabIdx );
                        break;

                    case 4:
                        cabIdx = inStream.readInt();
                        byte1 = inStream.readInt();
                        byte2 = inStream.readInt();
                        byte3 = inStream.readInt();
                        int byte4 = inStream.readInt();
                        onActionEvent( cabIdx, byte1, byte2, byte3, byte4 );
                        break;

                    case 5:
                        byte1 = inStream.readInt();
                        byte2 = inStream.readInt();
                        byte3 = inStream.readInt();
                        byte4 = inStream.readInt();
                        int byte5 = inStream.readInt();
                        onMission(byte1,byte2,byte3,byte4,byte5);
                        break;
                    case 6:
                        int checkpoint = inStream.readInt();
                        playerIdx = inStream.readInt();
                        onEliminated( playerIdx );
                        break;
                    case 7:
                        playerIdx = inStream.readInt();
                        int score = inStream.readInt();
                        handleUpdate( playerIdx, score );
                        break;
                    case 8:
                        playerIdx = inStream.readInt();
                        score = inStream.readInt();
                        storeValue( playerIdx, score );
                        break;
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
                        playerIdx = inStream.readInt();
                        onSelectionEvent( playerIdx );
                        break;
                    case 10:
                        int remainingTime = inStream.readInt();
                        setRoundTime( remainingTime );
                        break;
                    case 11:
                        resetGame();
                        break;
                }
            }
        }catch( IOException ioex ){
            if( stopped ) return; // the link was closed here, by requestStop
            ioex.printStackTrace();
            System.out.println("disconnected from server!");
            requestStop();
            GameState.getInstance().midlet.quit();
        }
    }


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

    public final void showGameScreen(){
        game.names.setName( game.playerId, serverAddress );
        game.names.setScore( game.playerId, 0 );

        if( game.isServer ){
            gameScreen = new GameScreen(this, true);
        }else{
            gameScreen = new GameScreen(this, false);
        }
        Display.getDisplay(midlet).setCurrent(gameScreen);
    }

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
            requestStop();
            GameState.getInstance().midlet.quit();
        }
    }

    private void readStartFlag(){
        try {
            boolean ready = inStream.readBoolean();
            game.startSignal = true;
        }catch( IOException ioex ){
            ioex.printStackTrace();
            System.out.println("disconnected from server!");
            requestStop();
            GameState.getInstance().midlet.quit();
        }
    }

    public final void sendSelection( int game ){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 15 );
        vl.addInt( game );
        sender.enqueue( vl );
        sender.wakeUp();
    }

    public final void sendNickname( String nickname, int score ){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 14 );
        vl.addString( nickname );
        vl.addInt( score );
        sender.enqueue( vl );
        sender.wakeUp();
    }

    public final void sendMove(int byte1, int byte2, int byte3){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 1 );
        vl.addInt( playerId );
        vl.addInt( byte1 );
        vl.addInt( byte2 );
        vl.addInt( byte3 );
        sender.enqueue( vl );
        sender.wakeUp();
    }

    public final void sendAction(int byte1, int byte2, int byte3, int byte4, int byte5){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 4 );
        vl.addInt( byte1 );
        vl.addInt( byte2 );
        vl.addInt( byte3 );
        vl.addInt( byte4 );
        vl.addInt( byte5 );
        sender.enqueue( vl );
        sender.wakeUp();
    }

    public final void sendTarget( int carType ){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 3 );
        vl.addInt( playerId );
        vl.addInt( carType );
        sender.enqueue( vl );
        sender.wakeUp();
    }

    public final void sendCheckpoint(int playerIdx){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 6 );
        vl.addInt(playerIdx);
        sender.enqueue( vl );
        sender.wakeUp();
    }

    public final void sendReady( int game ){
        ValueList vl = new ValueList();
        vl.output = outStream;
        vl.addInt( 7 );
        vl.addInt( game );
        sender.enqueue( vl );
        sender.wakeUp();
    }

    public static void resetGame(){
        GameState inst = GameState.getInstance();
    }

    public static void setRoundTime( int time ){
        GameState inst = GameState.getInstance();
        inst.roundTime = time;
    }

    public final void storeValue( int playerIdx, int score1 ){
        game.setScore( playerIdx, score1 );
    }

    public static void onEliminated( int game ){
        GameState inst = GameState.getInstance();
        inst.missions.resetMission( game );
    }

    public static void handleUpdate( int game, int id ){
        GameState inst = GameState.getInstance();
        inst.missions.assignMission( game, id );
    }

    public final void onPlayerScore( int cabIdx, int playerIdx ){
        game.cabs.hijackCab(cabIdx, playerIdx);
    }

    private void onSpecialEvent( int cabType, int hp, int targetIdx, int x, int y ){
        game.cabs.createCab(cabType, hp, targetIdx, x);
    }

    public final void onMoveEvent( int playerId, int left, int right ){
        game.players.updatePlayer(playerId, left, right);
    }

    public final void onActionEvent( int cabIdx, int health, int maxHealth, int speed, int active ){
        game.cabs.updateCab(cabIdx, health, maxHealth, speed, active);
    }

    private static void onMission( int playerId, int action, int duration, int param1, int param2 ){
        GameState inst = GameState.getInstance();
        MissionManager mgr = inst.missions;
        mgr.addMission(playerId, action, duration, param1, param2);
        System.out.println("received mission: "+playerId+","+action+","+duration);
    }

    public final void onNickname( int playerId, String nickname, int score ){
        PlayerNames names = game.names;
        names.setName( playerId, nickname );
        names.setScore( playerId, score );
    }

    public final void onSelectionEvent( int game ){
        this.game.missions.cancelMission(game);
    }
}
