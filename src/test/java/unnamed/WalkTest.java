package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

public class WalkTest extends Phone {

    @Test
    public void arrowsWalkTheDriverUpToAWallAndThePeersSeeIt() throws Exception {
        start();
        Peer peer = hostGame("3", 0);
        final Car car = game.players.localPlayer;
        car.moveTo(290, 45); // row 1: a wall tile begins at x = 320, the border above at y = 40
        car.centerCamera();

        hold(Canvas.RIGHT, 1000);
        assertEquals(305.0, car.posX, 0);
        hold(Canvas.UP, 600);
        assertEquals(40.0, car.posY, 0);
        int[] sent;
        do {
            sent = peer.nextInts(1);
        } while (sent[1] != 305 || sent[2] != 40);
        assertEquals(0, sent[0]);

        // two steps inside one 200 ms window: the second is sent once the window has passed
        car.handleInput(GameCanvas.LEFT_PRESSED);
        car.handleInput(GameCanvas.LEFT_PRESSED);
        do {
            sent = peer.nextInts(1);
        } while (sent[1] != 291);

        peer.send(new int[] {1, 5, 300, 170, -1}); // a player this phone does not know is ignored
        peer.send(new int[] {1, 1, 300, 170, -1});
        final Car other = (Car) ((Hashtable) field(game.players, "players")).get(new Integer(1));
        await(() -> other.posX == 300 && other.posY == 170);
    }
}
