/*
 * Saves the local player's final score when built and draws the final score table when painted.
 * The constructor hands the score of game.playerId to a ScoreStore and plays the game-over sound.
 * paintResults draws a bordered panel with two titles. It then lists every player's name and
 * score, which loadSortedScores copies out of the shared GameState and orders from highest to
 * lowest.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Game ended - showing final scores, saving personal best.
 */
public final class ResultsScreen {

    public GameState game = GameState.getInstance();

    public ResultsScreen() {

        // save my final score to store
        ScoreStore scores = new ScoreStore();
        scores.saveScore( game.getScore( game.playerId ) );
        // The store is closed right after the single save.
        scores.close();

        // play game over sound
        SoundPlayer.getInstance().playGameOver();
    }


    public final void paintResults( Graphics g ) {

        Font f = g.getFont();
        int fontHeight = f.getHeight();
        
        // Both arrays have one slot per player, and loadSortedScores fills them in place.
        int[] scores = new int[ game.playerCount ];
        String[] names = new String[ game.playerCount ];

        Displayable screen = game.screen;
        
        // draw highscores area
        g.setColor( 230, 230, 230 );
        // The panel is inset 10 pixels from every edge of the game screen.
        g.fillRect(
                10, 10,
                screen.getWidth() - 20, screen.getHeight() - 20
                );
        g.setColor( 0x228B22 );
        g.drawRect(
                10, 10,
                screen.getWidth() - 20, screen.getHeight() - 20
                );

        // draw titles
        int hScreen = screen.getWidth() / 2 - 1;
        int curY = 0;

        g.setColor( 10, 150, 10 );
        g.drawString( "Time's Up!", hScreen, 15, Graphics.TOP | Graphics.HCENTER );
        g.setColor( 250, 40, 40 );
        g.drawString( "Final Scores", hScreen, 30, Graphics.TOP | Graphics.HCENTER );
        
        // The list starts at y = 45, below the titles drawn at y = 15 and y = 30.
        curY = 35 + 10;
        loadSortedScores( scores, names );

        g.setColor( 100, 100, 255 );

        // Each row goes one font height lower than the row before, so rows never overlap whatever
        // font the device uses.
        for ( int i = 0; i < game.playerCount; i++ ) {
            g.drawString(
                    names[ i ] + ": " + scores[ i ],
                    15, curY,
                    Graphics.TOP | Graphics.LEFT
                    );
            curY += fontHeight;
        }

    }

    /**
     * Insertion sort, highest score first. For example, scores [3, 7, 5] become [7, 3, 5] after i
     * = 1 and then [7, 5, 3] after i = 2.
     */
    private void loadSortedScores( int[] scores, String[] names ) {

        for ( int i = 0; i < game.playerCount; i++ ) {
            scores[ i ] = game.getScore( i );
            names[ i ] = game.names.getName( i );
        }

        // insertion sort, highest score first
        for ( int i = 1; i < scores.length; i++ ) {

            int tmpScore = scores[ i ];
            String tmpName = names[ i ];

            // shift smaller scores up
            int j = i;
            // The strict < stops at equal scores, so tied players keep their player-number order.
            while ( j > 0 && scores[ j - 1 ] < tmpScore ) {
                scores[ j ] = scores[ j - 1 ];
                // Each name moves together with its score, so every name stays paired with its own
                // score.
                names[ j ] = names[ j - 1 ];
                j--;
            }

            // put score in place
            scores[ j ] = tmpScore;
            names[ j ] = tmpName;

        }

    }

}
