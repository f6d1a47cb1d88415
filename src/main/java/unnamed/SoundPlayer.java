/*
 * Plays the game's sound effects through one lazily created instance. Field initializers load and
 * prefetch five WAV clips when the instance is built, so the first getInstance call does all that
 * loading. Each play method rewinds its clip and starts it again, even if it is already playing.
 * The game-over tune is different: a new MIDI player is created on each call and the previous one
 * is closed. A clip that failed to load stays null and is silently skipped.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer{
    
    private static SoundPlayer instance = null;

    public static SoundPlayer getInstance(){
        if( instance == null ){
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * Prefetching here front-loads resource use so later plays start without a load delay.
     */
    private Player carScreechPlayer = loadPlayer("/cynefen/media/car_screech2.wav", "audio/x-wav");
    private Player chimePlayer = loadPlayer("/cynefen/media/chime_up.wav", "audio/x-wav");
    private Player applausePlayer = loadPlayer("/cynefen/media/applause2.wav", "audio/x-wav");
    private Player timesUpPlayer = loadPlayer("/cynefen/media/timesup2.wav", "audio/x-wav");
    private Player startupPlayer = loadPlayer("/cynefen/media/startup3.wav", "audio/x-wav");
    private Player gameOverPlayer = null;

    public SoundPlayer(){
    }

    public final void playCarScreech(){
        restartPlayer( carScreechPlayer );
    }

    public final void playChime(){
        restartPlayer( chimePlayer );
    }

    public final void playApplause(){
        restartPlayer( applausePlayer );
    }

    public final void playTimesUp(){
        restartPlayer( timesUpPlayer );
    }

    public final void playStartup(){
        restartPlayer(startupPlayer);
    }

    public final void playGameOver(){
        // The last game over's player is closed, as a new one is made for each.
        if( gameOverPlayer != null ){
            gameOverPlayer.close();
        }
        gameOverPlayer = loadPlayer("/cynefen/media/gameover.mid", "audio/midi");
        restartPlayer(gameOverPlayer);
    }

    /**
     * Stop, seek to 0, then start, so a clip that is still playing restarts from its beginning.
     */
    private static void restartPlayer( Player p ){
        if( p != null ){
            try {
                p.stop();
                p.setMediaTime(0);
                p.start();
            }catch( MediaException ex ){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only IOException and MediaException are caught; on either, the method returns null, or an
     * unprefetched player if prefetch was what failed.
     */
    private Player loadPlayer( String file, String type ){
        Player p = null;
        try {
            InputStream is = this.getClass().getResourceAsStream(file);
            p = Manager.createPlayer( is, type );
            p.prefetch();
        }catch( IOException ioex ){
            ioex.printStackTrace();
        }catch( MediaException mex ){
            mex.printStackTrace();
        }
        return p;
    }
}
