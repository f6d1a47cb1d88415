/*
 * Tests TimerDisplay and GameTimer directly, with no emulated phone, so the class does not extend
 * Phone.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimerTest {

    @Test
    public void aMissionTimerRunsOutThenShowsTwoSecondsOfPenalty() {
        // With a 1000 ms limit, the first update at 10000 marks the start, and 10600 leaves 1000 -
        // 600 = 400.
        TimerDisplay timer = new TimerDisplay(1000);
        timer.update(10000);
        timer.update(10600);
        assertEquals(400, timer.remainingMs);
        // At 1100 ms elapsed the time is up but no penalty shows yet; the penalty is on by 11200,
        // still on at 12300 and off by 13300.
        timer.update(11100);
        assertTrue(timer.isTimeUp());
        assertFalse(timer.isPenalized());
        timer.update(11200);
        assertTrue(timer.isPenalized());
        timer.update(12300);
        assertTrue(timer.isPenalized());
        timer.update(13300);
        assertFalse(timer.isPenalized());
    }

    @Test
    public void theRoundClockExpiresOnceItsLimitHasElapsed() throws Exception {
        // With a 300 ms limit, a refresh is due straight after start until markRefresh. After 550
        // ms it is due again, the clock has expired, and the remaining time is negative.
        GameTimer clock = new GameTimer(300);
        clock.start();
        assertTrue(clock.isRefreshDue());
        clock.markRefresh();
        assertFalse(clock.isRefreshDue());
        assertFalse(clock.isExpired());
        Thread.sleep(550);
        assertTrue(clock.isRefreshDue());
        assertTrue(clock.isExpired());
        assertTrue(clock.remaining() < 0);
    }

    @Test
    public void aPausedRoundClockStandsStillUntilItIsToggledAgain() throws Exception {
        GameTimer clock = new GameTimer(60000);
        clock.start();
        // The first toggle pauses the clock, so the remaining time stays the same; the second
        // toggle resumes it, and after 200 ms at least 200 ms less remains.
        clock.togglePause();
        int left = clock.remaining();
        Thread.sleep(200);
        assertEquals(left, clock.remaining());
        clock.togglePause();
        Thread.sleep(200);
        assertTrue(clock.remaining() <= left - 200);
    }
}
