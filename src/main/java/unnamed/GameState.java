/*
 * Holds a single process-wide instance that links the game's parts (screen, map, radar, managers,
 * network ends, midlet) and the state of the current round. Fields are public and are written by
 * the network threads and the UI alike. Scores sit in a Vector of Integers sized by resetScores,
 * so setScore and getScore need a player index below the last count passed to it.
 */
package unnamed;

import cynefen.game.CyneFenMidlet;

import java.util.Random;
import java.util.Vector;

public final class GameState{
    /**
     * Created lazily by getInstance on first use.
     */
    private static GameState instance = null;

    public GameScreen screen = null;
    public MapLayer map = null;
    public RadarView radar = null;
    public PlayerManager players = null;
    public CabManager cabs = null;
    public PlayerServer server = null;
    public ClientConnection client = null;
    public MissionManager missions = null;
    public GameTimer timer = null;
    public CyneFenMidlet midlet = null;
    public PlayerNames names = null;

    public int playerId = -1;
    public int playerCount = -1;
    public boolean isServer = false;
    public boolean onMission = false;
    public int missionId = -1;
    private Vector scores = null;
    public int roundTime = 0;
    public boolean startSignal = false;
    public int difficulty = 0;
    public Random random = new Random();

    public static GameState getInstance(){
        if( instance == null ){
            instance = new GameState();
        }
        return instance;
    }

    public GameState(){
        scores = new Vector();
    }

    /**
     * setSize grows or shrinks the vector to the count, then every slot is filled with zero; for
     * example, 3 gives [0, 0, 0].
     */
    public final void resetScores(int playerCnt){
        scores.setSize(playerCnt);
        for( int i=0; i< playerCnt; i++ ){
            scores.setElementAt( new Integer(0), i);
        }
    }

    /** What a new game starts from, on the host and on each client: no scores, no start, no mission. */
    public final void resetRound(int playerCnt){
        resetScores(playerCnt);
        startSignal = false;
        missionId = -1;
        onMission = false;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if the player index is not below the size set by
     * resetScores.
     */
    public final void setScore( int player, int score ){
        scores.setElementAt(new Integer(score), player);
    }

    /**
     * Throws ClassCastException-free only because every slot is filled with an Integer by
     * resetScores or setScore.
     */
    public final int getScore( int player ){
        return ((Integer) scores.elementAt(player)).intValue();
    }
}
