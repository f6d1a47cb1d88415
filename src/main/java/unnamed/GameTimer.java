package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Controls round time, providing stopwatch & pausing functionality
 *
 */
public final class GameTimer {

    // timer vars
    public long lastStart;
    public long lastTick;
    public long elapsed;
    /**
     * limit, elapsed and lastStart are in milliseconds, and the constructor leaves lastStart at 0.
     */
    public long limit;

    public GameTimer( int timeLimit ) {
        limit = timeLimit;
        elapsed = 0;
        lastStart = 0;
    }

    /**
     *
     * Called when the game begins. Starts the round.
     */
    public final void start() {
        lastStart = System.currentTimeMillis();
        // A lastTick of 0 makes the next isRefreshDue return true.
        lastTick = 0; // force 1st timer update
    }

    /**
     *
     * Called when game pause is toggled.
     * Pauses/continues the round.
     */
    public final void togglePause() {

        // we're paused?
        if ( lastStart == 0 ) {
            // A lastStart of 0 is treated as paused, so this only restarts the clock.
            lastStart = System.currentTimeMillis();
        }
        else {
            // accumulate millis elapsed
            elapsed += System.currentTimeMillis() - lastStart;
            // A lastStart of 0 stops the clock until the next toggle.
            lastStart = 0;
        }

    }

    /**
     *
     * Check whether round time is elapsed.
     */
    public final boolean isExpired() {
        // check for current round time
        if ( remaining() <= 0 ) {
            return true;
        }
        return false;
    }

    /**
     * 
     * Get remaining time in milliseconds.
     */
    public final int remaining() {
        // The time since lastStart counts while the clock runs. The cast to int goes negative once
        // the time passes limit.
        long running = lastStart == 0 ? 0 : System.currentTimeMillis() - lastStart;
        return ( int ) ( limit - elapsed - running );
    }

    /**
     * Indicate if half seconds have passed since last refresh.
     * 
     */
    public final boolean isRefreshDue() {
        if ( lastTick == 0 ) {
            return true;
        }

        if ( System.currentTimeMillis() - lastTick >= 500 ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Mark last time refreshed for time display
     */
    public final void markRefresh() {
        lastTick = System.currentTimeMillis();
    }

    /**
     *
     * Draws current game time on top-left corner using given Graphics.
     */
    public static void drawTimer( Graphics g ) {

        // draw in upper-left corner
        g.setColor( 255, 255, 255 );
        g.fillRect( 0, 0, 50, 15 );

        g.setColor( 250, 0, 50 );
        g.drawRect( 0, 0, 50, 15 );

        g.setColor( 50, 50, 50 );
        // roundTime is read as milliseconds, so 125000 is drawn as "2m 5s".
        int roundTime = GameState.getInstance().roundTime;
        g.drawString(
                ( "" +
                roundTime / 1000 / 60 + "m " +
                roundTime / 1000 % 60 + "s" ),
                25, 1, Graphics.TOP | Graphics.HCENTER
                );
    }

}
