package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Row 1 of the map: border above (y < 40), free tiles up to x = 319, a wall tile from x = 320. */
public class MapLayerTest extends Phone {
    private static MapLayer map;

    @BeforeClass
    public static void load() throws Exception {
        start();
        map = new MapLayer(Image.createImage("/cynefen/roadmap.png"));
    }

    @Test
    public void collidesCountsARectangleFromTheCellItsLastPixelReaches() {
        assertFalse(map.collides(305, 45, 15, 20)); // last pixel at x = 319
        assertTrue(map.collides(306, 45, 15, 20));  // last pixel at x = 320
        assertFalse(map.collides(290, 40, 15, 20));
        assertTrue(map.collides(290, 39, 15, 20));  // first pixel in the border row
        assertTrue(map.collides(785, 300, 20, 10)); // last pixel one column past the map
        assertTrue(map.collides(-45, 45, 10, 10));
    }

    @Test
    public void getBlockedSidesNamesTheNeighbourCellsTheRectangleReachesInto() {
        assertEquals(0, map.getBlockedSides(290, 40, 25, 25));
        assertEquals(8, map.getBlockedSides(300, 45, 25, 25));
        assertEquals(1 | 8, map.getBlockedSides(296, 38, 25, 25));
    }
}
