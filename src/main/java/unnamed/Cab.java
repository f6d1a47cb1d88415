/*
 * Drives one player-steered taxi sprite over a tiled map. Key bits passed to onControl change
 * speed and a 30-degree heading, and each change is sent to peers through the game's server or
 * client. move is called repeatedly and turns elapsed wall-clock time into whole-pixel steps along
 * the heading, shortening a step until the current frame's hitbox is clear of blocked tiles and
 * inside the map. Positions are map pixels of the cab centre, and setPos converts them to screen
 * coordinates using the map's scroll offset, which scrollMap adjusts first for the active cab.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class Cab extends Sprite implements Positioned {
    private GameCanvas canvas;
    private MapLayer map;
    private boolean active;
    public boolean armed;
    public double posX;
    public double posY;
    public int speed;
    public int cabNo;
    public int angle;
    private long lastTime;
    private long elapsedTime;
    private long blockedSince;
    
    /**
     * One {x, y, width, height} hitbox per animation frame, relative to the 25x25 frame's
     * top-left; the row index is angle/30, so angle must stay in 0..330 to index the 12 rows.
     */
    private int[][] hitboxes={
        {6,0,12,25},
        {5,2,17,21},
        {2,3,21,18},
        {1,7,22,12},
        {2,4,20,16},
        {4,2,16,21},
        {7,0,12,25},
        {4,2,18,21},
        {2,4,21,17},
        {0,6,24,12},
        {1,3,22,18},
        {4,2,18,21},        
    };    

    /**
     * Half the frame size: posX/posY name the cab centre, and subtracting 12 gives the frame's
     * top-left corner.
     */
    public int offsetX = 12;
    public int offsetY = 12;

    private int centerX() {
        return this.getX() + offsetX;
    }

    private int centerY() {
        return this.getY() + offsetY;
    }
    
    public final double getPosX() {
        return this.posX;
    }

    public final double getPosY() {
        return this.posY;
    }
    
    private int getBoundsX() {
        // Hitbox left edge in map pixels, e.g. posX 100 with frame 0 gives 100-12+6 = 94.
        return (int)this.posX - offsetX + hitboxes[this.getFrame()][0];
    } 
    
    private int getBoundsY() {
        return (int)this.posY - offsetY + hitboxes[this.getFrame()][1];
    }
    
    private int getBoundsW() {
        return hitboxes[this.getFrame()][2];
    }    

    private int getBoundsH() {
        return hitboxes[this.getFrame()][3];
    }        
    
    public final void arm() {
        active = true;
        armed = true;
    }
    
    /**
     * Up wins over down and left over right when both are held; each call moves speed or angle by
     * one step only.
     */
    public final void onControl(final int command) {
        if (!active) return;
        // move forward/backward
        if ((command & GameCanvas.UP_PRESSED) != 0)
            accelerate();
        else if ((command & GameCanvas.DOWN_PRESSED) != 0)
            decelerate();

        // turn left/right
        if ((command & GameCanvas.LEFT_PRESSED) != 0)
            turnLeft();
        else if ((command & GameCanvas.RIGHT_PRESSED) != 0)
            turnRight();
    }    

    public Cab(GameCanvas canvas, MapLayer map) throws IOException {
        super(Image.createImage("/cynefen/cab2.png"), 25, 25);
	this.canvas = canvas;
        this.map = map;   
        
        // Needs map assigned above, since the position is sampled from the map's size and tiles;
        // the cab then stays inactive until arm is called.
        randomizePosition();
        this.speed=1;
        this.active = false;
    }  
    
    public final void randomizePosition() {
        Random rand = GameState.getInstance().random;
                
        // come up with a random position that doesn't collide
        do {
            this.posX = rand.nextInt(map.getWidth());
            this.posY = rand.nextInt(map.getHeight());
        } while (map.collides(getBoundsX(), getBoundsY(), getBoundsW(), getBoundsH()));
        this.setPos(posX, posY);

        // A multiple of 30 from 0 to 270.
        angle = rand.nextInt(10) * 30;
        updateFrame();
    }
    
    private void updateFrame() {
        setFrame(angle/30);        
    }
    
    public final void move() {      
        long now = System.currentTimeMillis();
        if (this.speed == 0) {
            // A standing cab keeps its clock current, so no idle time is driven later.
            lastTime = now;
            return;
        }
        // The first call while moving only starts the clock.
        if (lastTime == 0) {
            lastTime = now;
            return;
        }
        elapsedTime += now-lastTime;
        lastTime=now;
        
        // One pixel step costs 100/|speed| ms in integer division, e.g. 20 ms at speed 5 or 5 ms
        // at speed 20.
        if (elapsedTime < 100 / Math.abs(speed))
            return;           
        
        double bakX = this.posX, bakY = this.posY;
        // Angle 0 points up the screen, so y decreases, and 90 points right.
        double sinA = Math.sin(angle/180.0*Math.PI);
        double cosA = Math.cos(angle/180.0*Math.PI);
        // Signed step count, so negative speed drives backwards: speed 5 and 45 ms give 2 steps
        // and the modulo keeps the leftover 5 ms; speed -2 and 120 ms give -2 steps with 20 ms
        // kept.
        int elapsedFrames = (int) (elapsedTime / (100.0 / speed));
        elapsedTime %= 100 / Math.abs(speed);

        // step by step shrink the distance to move
        // until the cab would fit into the map
        do {
            if (elapsedFrames == 0)
                return;
            this.posX += elapsedFrames*sinA;
            this.posY -= elapsedFrames*cosA;
            // A step is rejected if the hitbox touches a blocked tile or leaves the map's pixel
            // area; the position is restored and the count moves one toward zero, so the cab goes
            // as far as it can along the heading, or not at all.
            if (map.collides(getBoundsX(), getBoundsY(), getBoundsW(), getBoundsH())
                || getBoundsX()+ getBoundsW() -1 >= map.getWidth()
                || getBoundsY()+getBoundsH() -1 >= map.getHeight()
                || getBoundsX() < 0 || getBoundsY() < 0) {                
                this.posX = bakX;
                this.posY = bakY;
                if (speed > 0)
                    elapsedFrames--;
                else
                    elapsedFrames++;
                if (elapsedFrames == 0)
                    return;
            } else
                break;
        } while (true);

        // Only the active cab scrolls the view, and it does so before setPos so that the new
        // screen position uses the updated map offset.
        if (active)
            scrollMap();
        this.setPos(posX, posY);        
        if (blockedSince == 0 || now - blockedSince > 500)
            blockedSince = now;
    }    
    
    /**
     * Sends heading and speed with the truncated position: the server broadcasts under its own
     * player id, while a client reports to the server.
     */
    private void notifyMoved() {
        GameState game = GameState.getInstance();
        if (game.isServer)
            game.server.broadcastCabPosition(game.playerId, cabNo, (int)posX, (int)posY, angle, speed);
        else 
            game.client.sendCabPosition(cabNo, (int)posX, (int)posY, angle, speed);
    }
    
    // try to remove the cab from the place where it's colliding
    private void resolveCollision() {
        int blocked;
        do {
            // Each set bit pushes the centre one pixel away from that side (1 top moves down, 2
            // bottom up, 4 left right, 8 right left), repeating until no side is blocked; the
            // sprite's screen position follows at the next setPos.
            blocked = map.getBlockedSides(getBoundsX(), getBoundsY(), getBoundsW(), getBoundsH());
            if ((blocked & 1) != 0) posY += 1;
            if ((blocked & 2) != 0) posY -= 1;
            if ((blocked & 4) != 0) posX += 1;
            if ((blocked & 8) != 0) posX -= 1;
        } while (blocked != 0);
    
    }

    // turn the cab with 30 degrees to the right.
    private void turnRight() {
        // The wrap keeps angle in 0..330 so that angle/30 indexes hitboxes.
        angle += 30;
        if (angle == 360)
            angle = 0;
        updateFrame();
        // The new frame's hitbox can reach further than the old one, so a turn may overlap a wall
        // until it is pushed out.
        resolveCollision();
        notifyMoved();
    }

    // turn the cab with 30 degrees to the left.
    private void turnLeft() {
        angle -= 30;
        if (angle == -30)
            angle = 330;
        updateFrame();
        resolveCollision();
        notifyMoved();
    }

    // accelerate, up to 20.
    private void accelerate() {
        speed++;
        if (speed > 20)
            speed = 20;

        notifyMoved();
    }

    // decelerate, backwards until -5.
    private void decelerate() {
        speed--;
        if (speed < -5)
            speed = -5;
        notifyMoved();
    }

    public final void setPos(double x, double y) {
        // The negated map offset is the map pixel shown at the screen's top-left corner.
        int mapX = -map.getX();
        int mapY = -map.getY();
        posX = x;
        posY = y;        
        // Hidden when the centre lies outside the canvas window; e.g. with the map at x -100 and a
        // 176-wide canvas, centres 100..276 show, and centre 150 draws at 150-12-100 = 38.
        if ((x < mapX || x > mapX + canvas.getWidth())
            || (y < mapY || y > mapY + canvas.getHeight()))
            this.setVisible(false);
        else {
            this.setVisible(true);
            super.setPosition((int)(x-offsetX+map.getX()),(int)(y-offsetY+map.getY()));
        }
    }
    
    private void scrollMap() {
        // scroll in x direction
        if (centerX() < canvas.getWidth() * 0.3)
            map.move((int) (canvas.getWidth() * 0.3 - centerX()), 0);

        if (centerX() > canvas.getWidth() * 0.7)
            map.move(-(int) (centerX() - canvas.getWidth() * 0.7), 0);

        // scroll in y direction
        if (centerY() < canvas.getHeight() * 0.3)
            map.move(0, (int) (canvas.getHeight() * 0.3 - centerY()));

        if (centerY() > canvas.getHeight() * 0.7)
            map.move(0, -(int) (centerY() - canvas.getHeight() * 0.7));
    }
    
    public final void refresh() {
        // Re-derives screen position and frame from posX/posY and angle, e.g. after those public
        // fields change or the map scrolls.
        setPos(posX, posY);
        updateFrame();
    }
}
