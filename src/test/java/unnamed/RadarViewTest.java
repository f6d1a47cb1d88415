/*
 * Checks that the radar's target dot blinks on a one-second cycle, visible for the first half and
 * hidden for the second.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

public class RadarViewTest extends Phone {

    @Test
    public void theTargetDotShowsForHalfASecondThenHidesForHalfASecond() throws Exception {
        start();
        // GameCanvas is abstract, so an empty subclass serves as the screen the radar is sized
        // against.
        GameCanvas canvas = new GameCanvas(true) {
        };
        RadarView radar = new RadarView(canvas, new MapLayer(Image.createImage("/cynefen/roadmap.png")));
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // The radar sits 42 pixels in from the right edge, so the dot at radar pixel 20 lands 22
        // pixels in from the screen's right.
        int x = canvas.getWidth() - 42 + 20;
        radar.setTarget(400, 400); // the middle of the 800 by 800 map: pixel 20, 20 of the radar
        // Probes at about 0 and 200 ms find the dot; probes at 600 and 800 ms do not.
        assertTrue(shown(radar, screen, x));
        Thread.sleep(200);
        assertTrue(shown(radar, screen, x));
        Thread.sleep(400);
        assertFalse(shown(radar, screen, x));
        Thread.sleep(200);
        assertFalse(shown(radar, screen, x));
    }

    /**
     * Paints the radar onto the offscreen image and compares the probed pixel, with its alpha
     * masked off, to the dot's colour.
     */
    private static boolean shown(RadarView radar, Image screen, int x) {
        radar.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, 20, 1, 1);
        return (rgb[0] & 0xffffff) == 0x32b432;
    }
}
