/*
 * Checks that the best-score screen (menu entry 2) shows the highest score saved through
 * ScoreStore, and that saveScore accepts only a score above the saved best.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class BestScoreTest extends Phone {

    /**
     * Opens the best-score screen, reads the text of its first item, then presses Exit and waits
     * for the menu to be current again, so that a later call can start from the menu.
     */
    private static String bestShown() throws Exception {
        choose(2);
        String best = ((StringItem) ((Form) current()).get(0)).getText();
        final Object form = current();
        press("Exit");
        await(() -> current() instanceof MainMenu && current() != form);
        return best;
    }

    @Test
    public void showsTheHighestSavedScoreAndOnlyAHigherScoreIsSaved() throws Exception {
        start();
        assertEquals("0", bestShown());

        ScoreStore store = new ScoreStore();
        assertTrue(store.saveScore(50));
        assertFalse(store.saveScore(30));
        // Equalling the best is refused as well: 50 against a saved 50 returns false.
        assertFalse(store.saveScore(50));
        assertTrue(store.saveScore(80));
        store.close();
        assertEquals("80", bestShown());
    }
}
