/*
 * Checks that a cab another player already drives cannot be taken, and that walking into a free
 * cab takes it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

public class HijackTest extends Phone {

    @Test
    public void walkingIntoAFreeCabTakesItAndNoOneElseCan() throws Exception {
        start();
        Peer peer = joinGame(0);
        // the host takes cab 5, which stands in the driver's way
        peer.send(new int[] {2, 5, 340, 180, 90, 1});
        // Code 3 from the host says player 0 is in cab 5; the await below waits until this phone
        // hides the host's car and arms cab 5.
        peer.send(new int[] {3, 0, 5});
        final Car host = (Car) ((Hashtable) field(game.players, "players")).get(new Integer(0));
        final Hashtable cabs = (Hashtable) field(game.cabs, "cabs");
        await(() -> host.hidden && cabs.get(new Integer(5)) != null && ((Cab) cabs.get(new Integer(5))).armed);

        // The driver starts at x = 300, so it reaches the taken cab 5 at 340 before the free cab 6
        // at 440.
        Cab cab = takeCab(peer, 6, 440);
        assertEquals(6, cab.cabNo);
        assertTrue(cab.armed);
        assertTrue(game.players.localPlayer.hidden);
        assertSame(cab, game.radar.targetDot);
        // A client's code 3 carries two ints: this phone's id 1 and the cab it took, 6.
        assertArrayEquals(new int[] {1, 6}, peer.nextInts(3));
    }
}
