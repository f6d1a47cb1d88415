/*
 * Plays a client through two missions the host places: one picked up and delivered, and one whose
 * target is off the road so its timer runs out.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MissionClientTest extends Phone {

    @Test
    public void aCabPicksUpAtTheStartDeliversAtTheTargetAndARunOutTimerDropsTheMission() throws Exception {
        start();
        Peer peer = joinGame(0);
        peer.send(new int[] {5, 1, 420, 180, 480, 180}); // 60 pixels: 6000 ms on Easy
        peer.send(new int[] {5, 2, 560, 180, 560, 155}); // 25 pixels: 2500 ms, its target off the road
        Cab cab = takeCab(peer, 6, 360);
        for (int i = 0; i < 12 && cab.angle != 90; i++) hold(Canvas.LEFT, 0);
        // Driving right along row 4 passes the start point of each mission in turn.
        hold(Canvas.UP, 300);

        // Code 6 reports the pickup of mission 1, the radar then points to its target x of 480,
        // and code 7 reports its delivery, after which the mission is removed.
        assertArrayEquals(new int[] {1}, peer.nextInts(6));
        assertEquals(480, ((Integer) field(game.radar, "targetX")).intValue());
        assertArrayEquals(new int[] {1}, peer.nextInts(7));
        assertNull(game.missions.getMission(1));

        assertArrayEquals(new int[] {2}, peer.nextInts(6));
        long picked = System.currentTimeMillis();
        // Mission 2 cannot be delivered, so code 15 comes only after its 2500 ms timer has run
        // out, and the client clears both the mission and missionId.
        assertArrayEquals(new int[] {2}, peer.nextInts(15));
        assertTrue(System.currentTimeMillis() - picked > 2000);
        assertNull(game.missions.getMission(2));
        assertEquals(-1, game.missionId);
    }
}
