/*
 * Counts a round down in milliseconds from the times passed to update, then runs a 2000 ms penalty
 * once time is out. paint shows the remaining time as minutes and seconds in a small box, or a red
 * "Out of time!" once it reaches zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TimerDisplay {
    public int remainingMs;
    public int penaltyMs;
    public long lastTick;

    public TimerDisplay(int time) {
        remainingMs = time;
        penaltyMs = 0;
        lastTick = 0;
    }

    public final boolean isTimeUp(){
        if( remainingMs <= 0 ) {
            return true;
        }
        return false;
    }

    public final boolean isPenalized(){
        if( penaltyMs > 0 ) {
            return true;
        }
        return false;
    }

    /**
     * The first call only records the time. Later calls subtract the gap since the previous call;
     * for example, remaining 5000 with ticks 1000 then 1250 leaves 4750.
     */
    public final void update( long time ){
        if( lastTick == 0 ){
            lastTick = time;
            return;
        }

        if( remainingMs > 0 ) {
            // May go below zero on the final step; isTimeUp treats any value of 0 or less as out.
            remainingMs -= (time - lastTick);
        }else{
            // The first update after time runs out sets the penalty to 2000. Later updates
            // subtract from it, and an exact 0 would set it back to 2000.
            if( penaltyMs == 0 ) {
                penaltyMs = 2000;
            }else{
                penaltyMs -= (time - lastTick);
            }
        }

        lastTick = time;
    }

    public final void paint(Graphics g ){
        g.setColor( 255, 255, 255 );
        g.fillRect( 50, 0, 50, 15 );
        g.setColor( 250, 0, 50 );
        g.drawRect( 50, 0, 50, 15 );

        String time = null;
        g.setColor(10,10,10);

        if( remainingMs > 0 ){
            // For example, 125000 ms shows "2m 5s"; seconds are not zero-padded.
            time = "" + (remainingMs/1000/60) + "m " + (remainingMs/1000%60) + "s";
        }else{
            g.setColor( 200, 0, 0 );
            time = "Out of time!";
        }
        g.drawString( time, 75, 1, Graphics.HCENTER | Graphics.TOP );
    }
}
