/*
 * Draws a 42-by-42 pixel minimap in the top-right corner of the canvas. Each paint first renders
 * into an offscreen image: the background, a border, the player dot, the target dot, and a
 * blinking mission target. It then copies that image to the screen. Map coordinates are scaled to
 * the inner 40-pixel area using the map size taken at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;

public final class RadarView {

    /* map UI elements */
    private static int blinkInterval = 500;
    private int x, y;
    private int width = 42, height = 42;

    public Positioned playerDot;
    public Positioned targetDot;
    private int targetX;
    private int targetY;
    private int mapWidth;
    private int mapHeight;
    /**
     * Drawn fully on each paint, so no earlier frame shows through.
     */
    private Image buffer = Image.createImage( width, height );
    private int elapsed;
    private long lastTime;
    private int blinkPhase;

    /** Creates a new instance of RadarView */
    public RadarView( GameCanvas gc, TiledLayer map ){
        mapWidth = map.getWidth();
        mapHeight = map.getHeight();

        GameState.getInstance().radar = this;
        setPosition( gc.getWidth() - width, 0 );
        // A target x of -1 means no target is set, and paint skips the blinking dot.
        targetY = -1;
        targetX = -1;
        elapsed = 0;
    }

    private void setPosition(int x, int y){
        this.x = x;
        this.y = y;
    }

    /**
     * Restarts the blink cycle with the dot visible and the time counter at zero.
     */
    public final void setTarget(int x, int y){
        targetX = x;
        targetY = y;
        blinkPhase = 1;
        lastTime = System.currentTimeMillis();
        elapsed = 0;
    }

    public final void paint(Graphics g){
        Graphics ig = buffer.getGraphics();
        ig.setColor( 0, 0, 140);
        ig.fillRect(1,1,width-2, height-2);
        ig.setColor( 250, 0, 50);
        ig.drawRect(0,0,width-1, height-1);

        if( playerDot != null ){
            drawDot( (int)playerDot.getPosX(),(int)playerDot.getPosY(), 130, 0, 0, ig);
        }
        if( targetDot != null ){
            drawDot( (int) targetDot.getPosX(), (int) targetDot.getPosY(), 130, 130, 0, ig);
        }

        if( targetX != -1 ){
            // Elapsed time accumulates across frames. When it reaches 500 ms, the remainder is
            // kept and the phase flips; for example, 620 becomes 120 and the dot toggles once.
            elapsed += System.currentTimeMillis() - lastTime;
            lastTime = System.currentTimeMillis();
            if( elapsed >= blinkInterval ){
                elapsed %= blinkInterval;
                blinkPhase = (blinkPhase+1)%2;
            }
            if( blinkPhase == 1 ){
                drawDot( targetX, targetY, 50, 180, 50, ig);
            }
        }

        g.drawImage( buffer, x, y, Graphics.LEFT | Graphics.TOP );
    }

    private void drawDot( int mapX, int mapY, int r, int gr, int b, Graphics g ){
        // Scales map coordinates into 0 to 40. For example, x 500 on a 1000-wide map gives
        // ceil(0.5 * 40) = 20.
        int posX = (int) Math.ceil((double)mapX / (double)mapWidth * (double)(width-2) );
        int posY = (int) Math.ceil((double)mapY / (double)mapHeight * (double)(height-2) );
        g.setColor( r, gr, b );
        // A result of 40 is pulled back to 39, so the 2-by-2 dot covers pixels 39 to 40 and stays
        // inside the border at 41.
        if( posX == width-2 ) posX -= 1;
        if( posY == height-2 ) posY -= 1;
        g.fillRect( posX, posY, 2, 2 );
    }
}
