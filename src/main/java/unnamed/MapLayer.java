package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The MapLayer class describes a map, which is a TiledLayer derivate.
 */
public final class MapLayer extends TiledLayer {
        
    public int BORDER = 6;
    public int SPECIAL1 = 18;
    public int SPECIAL2 = 19;
    public int SPECIAL3 = 20;
    public int ANIMATED_TILE = -1;
    
    public int[][] M = {
        { BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER },
        { BORDER,      5,      5,      3,      3,      3,      3,      5,      9,SPECIAL1,SPECIAL1,     -1,      8,     10,     11,      5,     15,      5,SPECIAL2, BORDER },
        { BORDER,      5,     14,     17,     16,      8,      3,      5,     15,SPECIAL2,SPECIAL3,SPECIAL1,SPECIAL3,SPECIAL1,     12,      2,SPECIAL1,      1,SPECIAL1, BORDER },
        { BORDER,      1,     17,     16,      9,     17,     16,      2,     15,     14,     13,      8,     12,     10,      9,      2,SPECIAL1,      1,     -1, BORDER },
        { BORDER,      5,      5,      4,      5,      9,     10,      5,      3,      4,      5,      3,      3,      3,      3,      5,      3,      5,SPECIAL1, BORDER },
        { BORDER,      1,SPECIAL1,     -1,      1,     10,      9,      1,     14,     12,      2,     17,      9,     12,     13,      2,     14,      2,     -1, BORDER },
        { BORDER,      1,     10,SPECIAL2,      5,      3,      3,      5,     16,      9,     17,     16,      5,      5,      8,      2,      9,      2,      8, BORDER },
        { BORDER,      1,     12,SPECIAL2,      1,      8,      9,      2,     15,      5,      5,      5,      5,      4,      4,      5,      3,      5,      3, BORDER },
        { BORDER,      5,      4,      4,      5,      5,     13,      2,     16,      2,      5,     12,     13,      5,SPECIAL2,SPECIAL3,SPECIAL1,      2,     15, BORDER },
        { BORDER,      5,SPECIAL1,SPECIAL1,      5,      5,      4,      5,      4,      5,      3,      3,      3,      4,      4,      4,      4,      5,     15, BORDER },
        { BORDER,      5,      5,     -1,      9,      2,     17,     10,SPECIAL1,      2,     16,     14,SPECIAL2,     -1,SPECIAL1,SPECIAL3,     -1,      1,SPECIAL1, BORDER },
        { BORDER,      5,      5,SPECIAL1,     12,      5,      5,     11,SPECIAL1,      2,     10,      5,      3,      3,      3,      3,      3,      5,      5, BORDER },
        { BORDER,      5,      5,     -1,      9,      8,      1,      9,     10,      5,      3,      5,SPECIAL1,SPECIAL2,     -1,SPECIAL2,SPECIAL1,      5,      8, BORDER },
        { BORDER,      5,      5,      5,      5,     10,      1,SPECIAL1,SPECIAL1,     12,     16,      1,SPECIAL2,SPECIAL1,SPECIAL3,SPECIAL1,      5,      5,SPECIAL1, BORDER },
        { BORDER,      5,SPECIAL3,      1,      8,     11,      1,SPECIAL1,SPECIAL1,      8,      9,      1,SPECIAL1,SPECIAL2,SPECIAL1,      5,      5,SPECIAL1,     10, BORDER },
        { BORDER,      5,      9,      5,     12,     17,      5,      3,      3,      3,      3,      5,     14,      9,SPECIAL2,      5,      9,     15,     11, BORDER },
        { BORDER,      5,     13,      5,      5,     16,      1,SPECIAL1,SPECIAL3,SPECIAL2,     10,     12,     14,SPECIAL1,      5,      5,      5,SPECIAL1,SPECIAL2, BORDER },
        { BORDER,      5,     17,      5,      5,      5,      5,      8,      5,      5,      5,     12,SPECIAL1,      5,      5,SPECIAL3,      5,      5,     -1, BORDER },
        { BORDER,      5,      5,      5,      5,      5,      5,     17,      5,      8,      5,      5,      5,      5,     -1,     14,     17,      5,      5, BORDER },
        { BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER, BORDER },
    };

    /**
     * Creates the MapLayer. 
     * @param image Image to use for each of the tiles
     */
    public MapLayer(Image image) {
        // 20 by 20 cells of 40 by 40 pixels, so the layer is 800 by 800 pixels. The image must
        // hold at least 24 tiles, because the animation below reaches static tile 24.
        super(20, 20, image, 40, 40);
        
        // This is the first animated tile created, so it gets index -1. The -1 cells in M show it,
        // starting at static tile 21.
        createAnimatedTile(21);
        for (int y=0; y<20; y++)
            for (int x=0; x<20; x++) {
                // M is indexed row first, but setCell takes column first. M must stay 20 by 20
                // with every value a valid tile index.
                setCell(x, y, M[y][x]);
            }
        
        // Registers this layer in GameState's map field, so only the most recently built
        // MapLayer is referenced there.
        GameState.getInstance().map = this;
    }    
    
    /**
     * Cycles animated tile -1 through static tiles 21, 22, 23, 24 and back to 21, one step per
     * call.
     */
    public final void animate() {
        int frame = getAnimatedTile(ANIMATED_TILE) + 1;
        if (frame > 24)
            frame = 21;
        setAnimatedTile(ANIMATED_TILE, frame);
    }
    
    private static boolean isBlockingTile(int tile) {
        if (tile >= 8 && tile <= 17) return true;
        return false;
    }
    
    /** Test if a rectangle collides with a blocked tile (animated, in the range 8-17, border or special)
     * @param rx The top-left corner of the rectangle to test
     * @param ry The top-left corner of the rectangle to test
     * @param width The width of the rectangle
     * @param height The height of the rectangle
     */
    public final boolean collides(int rx, int ry, int width, int height) {
        int top, bottom, left, right;
        int temp;
        // Converts pixel edges to cell indices. For rx=35 and width=10, left=0 and
        // right=(35+9)/40=1, so two columns are checked.
        top = ry / 40;
        bottom = (ry + height -1) / 40;
        left = rx / 40;
        right = (rx + width -1) / 40;
        // A rectangle whose last pixel lies in the first row or column past the map gives index
        // 20. That index is clamped to the last cell.
        if (bottom == 20)
            bottom = 20 -1;
        if (right == 20)
            right = 20 -1;

        // Division truncates toward zero, so ry from -39 to -1 already gives 0. Only values of -40
        // or less need this clamp.
        if (top < 0) top = 0;
        if (left < 0) left = 0;
        // Animated cells (negative), tiles 8 to 17, the border tile and the special tiles all
        // block. The first blocking cell ends the scan.
        for (int j = top; j <= bottom; j++)
            for (int i = left; i <= right; i++)
                if ((temp = getCell(i, j)) < 0 
                        || isBlockingTile(temp)
                        || temp == BORDER
                        || isSpecialTile(temp))
                    return true;
        return false;
    }
    
    private boolean isSpecialTile(int tile) {
        if (tile >= SPECIAL1 && tile <= SPECIAL3)
            return true;
        return false;
    }

    /** Returns which sides are blocked. 
     * @returns 1=top blocked, 2=bottom blocked, 4=left blocked 8=right blocked
     * If one side is blocked, we might also want to check if one of the adjacent
     * sides is also blocked. 
     */
    public final int getBlockedSides(int rx, int ry, int width, int height) {
	// find out the position at half the size of the rectangle
	int midx = rx + rx + width - 1;
	// These two lines plus the halving below give the centre pixel. For rx=100 and width=25,
	// midx=(200+24)/2=112 and cx=2.
	int midy = ry + ry + height - 1;
	midx /= 2;
	midy /= 2;
	// now get the cell corrsponding to that position
	int cx = midx / 40;
	int cy = midy / 40;
	// now, a tile is considered blocked even if it's half-collided
	int temp;
	int blocked = 0;
        // Only the four cells next to the centre cell are tested, never diagonals or the centre
        // cell itself. A neighbour counts only if the rectangle reaches into it. Here the
        // rectangle's top pixel must be at or above the last pixel row of the cell above.
        if ((cy-1)>=0 && (cy -1)*40+40 -1 >= ry)
            if ((temp = getCell(cx, cy-1)) < 0
                          || isBlockingTile(temp)
                          || temp == BORDER
                          || isSpecialTile(temp))  
                blocked |= 1;
        // The rectangle's bottom pixel must reach the first pixel row of the cell below.
        if ((cy+1)<20 && (cy +1)*40 <= ry + height -1)
            if ((temp = getCell(cx, cy+1)) < 0
                          || isBlockingTile(temp)
                          || temp == BORDER
                          || isSpecialTile(temp))  
                blocked |= 2;
        // Same test as above, on the left-hand neighbour.
        if ((cx-1)>=0 && (cx -1)*40+40 -1 >= rx)
            if ((temp = getCell(cx-1, cy)) < 0
                          || isBlockingTile(temp)
                          || temp == BORDER
                          || isSpecialTile(temp))  
                blocked |= 4;
        // Same test as above, on the right-hand neighbour.
        if ((cx+1)<20 && (cx +1)*40 <= rx + width -1)
            if ((temp = getCell(cx+1, cy)) < 0
                          || isBlockingTile(temp)
                          || temp == BORDER
                          || isSpecialTile(temp))  
                blocked |= 8;
        return blocked;
    }
    
    public final int toScreenX(int layerX) {
        // getX() is zero or negative once the map has scrolled right, so adding it turns map
        // pixels into screen pixels.
        return layerX + getX();
    }
    
    public final int toScreenY(int layerY) {
        return layerY + getY();
    }
    
    // Returns true if the layer coordinates are seen on the screen.
    public final boolean isOnScreen(int x, int y) {
        GameState game = GameState.getInstance();
        x = toScreenX(x);
        y = toScreenY(y);
        return (x >= 0 && x < game.screen.getWidth() 
             && y >= 0 && y < game.screen.getHeight());
    }
}
