/*
 * Tests that a waypoint's distance and time limit scale with the shared difficulty, that nearness
 * to its start and target is a 15-pixel radius with the edge included, and that skipping makes it
 * active until it is marked done. The at helper builds a fixed Positioned for the nearness checks.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class WaypointTest {

    private static Positioned at(final double x, final double y) {
        return new Positioned() {
            public double getPosX() {
                return x;
            }

            public double getPosY() {
                return y;
            }
        };
    }

    @Test
    public void distanceAndTimeLimitScaleWithTheDifficulty() {
        // From (100,100) to (130,140) the offsets are 30 and 40, so the straight-line distance is
        // 50.
        int[][] expected = {{5, 5000}, {7, 4000}, {10, 3000}, {12, 1500}}; // 50 pixels
        for (int difficulty = 0; difficulty < 4; difficulty++) {
            // Difficulty lives on the GameState singleton and is set before each Waypoint is
            // built, since the expected values change with it.
            GameState.getInstance().difficulty = difficulty;
            Waypoint waypoint = new Waypoint(1, 100, 100, 130, 140);
            assertEquals(expected[difficulty][0], waypoint.distance);
            assertEquals(expected[difficulty][1], waypoint.timeLimit);
        }
    }

    @Test
    public void nearMeansWithinFifteenPixelsEdgeIncluded() {
        Waypoint waypoint = new Waypoint(1, 100, 100, 300, 300);
        // Offsets 9 and 12 give 81 + 144 = 225 = 15², so a point exactly on the edge counts as
        // near, while offsets 9 and 13 give 250.
        assertTrue(waypoint.isNearStart(at(109, 112)));   // 15 pixels
        assertFalse(waypoint.isNearStart(at(109, 113)));
        assertTrue(waypoint.isNearTarget(at(288, 291)));  // 15 pixels
        // This point sits 16 pixels straight below the target, just outside the radius.
        assertFalse(waypoint.isNearTarget(at(300, 284)));
    }

    @Test
    public void aSkippedWaypointIsActiveUntilDoneAndThenNotSkipped() {
        Waypoint waypoint = new Waypoint(1, 100, 100, 300, 300);
        assertFalse(waypoint.isActive());
        // A fresh waypoint is inactive; only the skipped mark makes it active.
        waypoint.markSkipped();
        assertTrue(waypoint.isActive());
        waypoint.markDone();
        assertFalse(waypoint.isActive());
        assertFalse(waypoint.skipped);
    }
}
