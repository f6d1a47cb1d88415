/*
 * Drives a taken cab with the arrow keys and reads the cab state that the client sends the hosting
 * peer. In each code-4 message, index 0 is the cab number, 3 the angle and 4 the speed.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DriveTest extends Phone {

    @Test
    public void keysSetSpeedAndAngleWallsStopTheCabAndThePeersGetItsState() throws Exception {
        start();
        Peer peer = joinGame(0);
        final Cab cab = takeCab(peer, 6, 360);
        // One LEFT tap turns the cab from 90 to 60 further down, so twelve taps bound the loop at
        // a full turn whatever the starting angle.
        for (int i = 0; i < 12 && cab.angle != 90; i++) hold(Canvas.LEFT, 0);
        hold(Canvas.DOWN, 0);
        assertEquals(0, cab.speed);
        int[] state;
        // Drains state messages until one reports speed 0, so that later reads see only state sent
        // after the stop.
        do {
            state = peer.nextInts(4);
        } while (state[4] != 0);
        Thread.sleep(1500);
        double stood = cab.posX;
        int speed = cab.speed;
        hold(Canvas.UP, 0);
        assertEquals(speed + 1, cab.speed);
        assertTrue(cab.posX - stood < 5); // the time it stood is not driven
        do {
            state = peer.nextInts(4);
        } while (state[4] != speed + 1);
        assertEquals(6, state[0]);
        assertEquals(90, state[3]);

        // Three seconds of UP reach a speed of 20, and the assertion shows the speed goes no
        // higher.
        hold(Canvas.UP, 3000);
        assertEquals(20, cab.speed);
        // right along row 4 until the wall at x = 720 stops the cab's hitbox (10 pixels right of centre)
        await(() -> cab.posX > 700);
        Thread.sleep(300);
        assertTrue(cab.posX < 710);

        // Held DOWN passes zero into reverse and holds at -5.
        hold(Canvas.DOWN, 3500);
        assertEquals(-5, cab.speed);
        hold(Canvas.LEFT, 0);
        do {
            state = peer.nextInts(4);
        } while (state[3] != 60);
        // The turn's message carries the reverse speed along with the new angle of 60.
        assertEquals(-5, state[4]);
    }
}
