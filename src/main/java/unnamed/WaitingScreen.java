/*
 * Fills the whole game screen with black and shows two waiting lines whose colour alternates
 * between white and green. The colour changes on each paint call, so the blink rate follows how
 * often the screen repaints. It needs game.screen to be set before the first paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WaitingScreen {
    
    public int blinkFrame = 0;
    public GameState game = GameState.getInstance();

    /** Creates a new instance of WaitingScreen */
    public WaitingScreen() {
    }

    public final void paint( Graphics g ){
        g.setColor(0,0,0);
        g.fillRect( 0,0,game.screen.getWidth(), game.screen.getHeight() );
        // Advances before choosing the colour, so the first paint uses green.
        blinkFrame++;
        blinkFrame %= 2;

        if( blinkFrame == 0 ){
            g.setColor( 255, 255, 255);
        }else{
            g.setColor( 0, 255,0 );
        }
        g.drawString("Welcome to Cynefen!", 30, 80, Graphics.TOP | Graphics.LEFT );
        g.drawString("Please wait for other players to join...", 30, 100, Graphics.TOP | Graphics.LEFT );
    }
}
