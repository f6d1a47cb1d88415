/*
 * Paints the score panel as a light box inset 10 pixels from the game screen's edges. Under a
 * title offset, it writes one line per player, "name: score", spaced by the font height plus 2. It
 * needs game.screen, game.names and a score list at least playerCount long to be set first.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScoreBoard {

    public GameState game = GameState.getInstance();

    /** Creates a new instance of ScoreBoard */
    public ScoreBoard() {
    }

    public final void paint( Graphics g ){
        Font font = g.getFont();
        int fontHeight = font.getHeight();

        Displayable gs = game.screen;
        g.setColor( 230, 230, 230 );
        g.fillRect( 10, 10, gs.getWidth()-20, gs.getHeight()-20 );
        g.setColor( 14329120 );
        g.drawRect( 10, 10, gs.getWidth()-20, gs.getHeight()-20 );


        int startY = 15;
        g.setColor( 100, 100, 255 );

        // Names come from PlayerNames but scores come from the GameState list, which is the one
        // onScore updates.
        for( int i=0; i< game.playerCount; i++ ){
            int score = game.getScore( i );
            g.drawString( game.names.getName(i)+": "+score, 15, startY, Graphics.TOP | Graphics.LEFT );
            startY += fontHeight + 2;
        }
    }
}
