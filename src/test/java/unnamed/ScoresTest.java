/*
 * Checks that the Scores command shows every player's name and score, and that Ok restores the
 * game screen.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ScoresTest extends Phone {

    @Test
    public void scoresShowsEachPlayersNameAndScoreAndOkHidesIt() throws Exception {
        start();
        Peer peer = joinGame(0);
        peer.send(new Object[] {new Integer(14), new Integer(0), "host", new Integer(0)});
        // Code 8 sets a player's score by id: the host (0) gets 17 and this phone (1) gets 42.
        peer.send(new int[] {8, 0, 17});
        peer.send(new int[] {8, 1, 42});
        await(() -> game.getScore(1) == 42 && game.getScore(0) == 17);

        press("Scores");
        // While the board is open, the only command offered is Ok.
        await(() -> has("Ok") && !has("Scores") && !has("Quit"));
        await(() -> pixel(20, 60) == 0xe6e6e6); // the board's grey
        Recorder board = new Recorder();
        new ScoreBoard().paint(board);
        // The board lists players by id, so the host comes before the guest.
        assertEquals("host: 17", board.strings.elementAt(0));
        assertEquals("guest: 42", board.strings.elementAt(1));

        press("Ok");
        await(() -> has("Scores") && has("Quit") && pixel(20, 60) != 0xe6e6e6);
    }
}
