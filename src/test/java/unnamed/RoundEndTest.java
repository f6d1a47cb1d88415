package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class RoundEndTest extends Phone {

    @Test
    public void timesUpListsTheScoresSavesTheBestAndTheNextRoundStartsClean() throws Exception {
        start();
        Peer host = joinGame(0);
        host.send(new Object[] {new Integer(14), new Integer(0), "host", new Integer(0)});
        host.send(new int[] {8, 0, 17});
        host.send(new int[] {8, 1, 42});
        host.send(new int[] {10, 90000});
        await(() -> game.roundTime == 90000 && game.getScore(1) == 42);
        host.send(new int[] {10, 0});
        await(() -> has("Ok") && !has("Scores"));
        Recorder results = new Recorder();
        new ResultsScreen().paintResults(results);
        assertEquals("Time's Up!", results.strings.elementAt(0));
        assertEquals("guest: 42", results.strings.elementAt(2));
        assertEquals("host: 17", results.strings.elementAt(3));

        press("Ok");
        await(() -> current() instanceof MainMenu);
        assertTrue(host.closed()); // this phone closed its link

        // the next round, hosted here: fresh scores, its own clock, then Time's Up again
        Peer guest = hostGame("1", 0);
        assertEquals(0, game.getScore(1));
        game.timer.limit = 1500;
        guest.next(11);
        await(() -> has("Ok"));
        press("Ok");
        await(() -> current() instanceof MainMenu);
        assertTrue(guest.quietFor(1000)); // the round's loop has ended

        // the guest leaves and hosts the next round on the same device, and this phone joins it
        guest.leave();
        Peer next = joinGame(Peer.host(2, 0, 1, guest.device));
        next.send(new int[] {10, 0});
        await(() -> has("Ok"));
        press("Ok");
        await(() -> current() instanceof MainMenu);

        choose(2);
        assertEquals("42", ((StringItem) ((Form) current()).get(0)).getText());
    }
}
