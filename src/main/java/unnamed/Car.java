/*
 * Player-controlled car sprite that keeps its position in map coordinates (posX, posY) and derives
 * its on-screen position from the map layer's offset. GameScreen's loop calls handleInput on each
 * input tick. The car moves in one direction, scrolls the map when it nears a screen edge, and
 * reports its position over the network at most every 200 ms. Every move ends in moveTo, which
 * turns the map position into sprite position and visibility.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class Car extends Sprite implements Positioned {

	public int playerId;
	public GameScreen screen;
	public MapLayer world;
	public double posX;
	public double posY;
	/**
	 * Time of the last position send in milliseconds. 0 means none yet, so the first move is sent
	 * at once.
	 */
	public long lastSendTime;
	/**
	 * Largest pixel step per input tick. The move methods shrink it when the full step would
	 * collide.
	 */
	public int stepSize;
	/**
	 * While false, input is ignored and the animation frame does not advance. activate sets it and
	 * setHidden(true) clears it.
	 */
	public boolean running;
	public boolean hidden;
	/**
	 * Set when a move happened but was held back by the 200 ms limit.
	 */
	private boolean unsent;

	public Car(GameScreen screen, MapLayer map, LayerManager mgr, int playerId) throws IOException {
		// The sheet is cut into 15 by 20 pixel frames, which also gives the width and height used
		// in collision checks.
		super(Image.createImage("/cynefen/cabdriver2.png"), 15, 20);
		this.hidden = false;
		this.screen = screen;
		this.world = map;
		this.playerId = playerId;
		// respawn reads world and screen, so they must be assigned before this call.
		this.respawn(false);
		this.lastSendTime = 0L;
		this.stepSize = 7;
		this.running = false;
	}

	public final double getPosX() {
		return this.posX;
	}

	public final double getPosY() {
		return this.posY;
	}

	/**
	 * Centres the view on the car and clamps the map offset between -(map width - screen width)
	 * and 0, so nothing beyond the map shows. Example with a 240 wide screen and a 1000 wide map:
	 * posX 600 gives -480; posX 100 gives 20, clamped to 0; posX 950 gives -830, clamped to -760.
	 */
	public final void centerCamera() {
		this.world.setPosition((int)Math.min(0.0, Math.max(-(this.world.getWidth() - this.screen.getWidth()), -(this.posX - this.screen.getWidth() / 2))), (int)Math.min(0.0, Math.max(-(this.world.getHeight() - this.screen.getHeight()), -(this.posY - this.screen.getHeight() / 2))));
		this.moveTo((int)this.posX, (int)this.posY);
	}

	/**
	 * Draws random map positions and repeats while the car's rectangle collides at the drawn
	 * position.
	 */
	private void respawn(boolean centerView) {
		Random rnd;
		MapLayer map = this.world;
		rnd = GameState.getInstance().random;
		do {
			this.posX = rnd.nextInt(map.getWidth());
			this.posY = rnd.nextInt(map.getHeight());
		} while(map.collides((int)this.posX, (int)this.posY, this.getWidth(), this.getHeight()));

		if (centerView) {
			this.centerCamera();
		}

		this.moveTo(this.posX, this.posY);
	}

	public final void activate() {
		this.running = true;
	}

	public final void setHidden(boolean hide) {
		if (hide) {
			this.hidden = true;
			this.running = false;
			this.setVisible(false);
		} else {
			this.hidden = false;
		}
	}

	/**
	 * Converts map coordinates to screen coordinates by adding the map offset, which is zero or
	 * negative. Only the top-left corner is tested against the view, so a car partly off the left
	 * or top edge turns invisible. A hidden car is never made visible here.
	 */
	public final void moveTo(double x, double y) {
		int viewLeft = -this.world.getX();
		int viewTop = -this.world.getY();
		this.posX = x;
		this.posY = y;
		if (x >= viewLeft && x <= viewLeft + this.screen.getWidth() && y >= viewTop && y <= viewTop + this.screen.getHeight()) {
			if (!this.hidden) {
				this.setVisible(true);
			}

			this.setPosition((int)(x + this.world.getX()), (int)(y + this.world.getY()));
		} else {
			this.setVisible(false);
		}
	}

	/**
	 * Tries the full step first, then shrinks it by one pixel until the moved rectangle is free
	 * and inside the map, so the car can close up to a wall. If no step from stepSize down to 1
	 * fits, the car stays put. The map scrolls by the same step once the sprite is past 70% of the
	 * screen width and the map is not at its right limit. moveTo then recomputes the sprite from
	 * the new offset.
	 */
	private void moveRight() {
		int step;
		for(step = this.stepSize; step > 0; --step) {
			if (!this.world.collides((int)this.posX + step, (int)this.posY, this.getWidth(), this.getHeight()) && this.posX + this.getWidth() + step < this.world.getWidth()) {
				this.posX += step;
				if (this.getX() > this.screen.getWidth() * 0.7 && this.world.getX() > -(this.world.getWidth() - this.screen.getWidth())) {
					this.world.move(-step, 0);
				}

				this.moveTo(this.posX, this.posY);
				break;
			}
		}
	}

	/**
	 * Mirror of moveRight. It scrolls once the sprite is left of 30% of the screen and the map
	 * offset is below 0.
	 */
	private void moveLeft() {
		int step;
		for(step = this.stepSize; step > 0; --step) {
			if (!this.world.collides((int)this.posX - step, (int)this.posY, this.getWidth(), this.getHeight()) && this.posX - step > 0) {
				this.posX -= step;
				if (this.getX() < this.screen.getWidth() * 0.3 && this.world.getX() < 0) {
					this.world.move(step, 0);
				}

				this.moveTo(this.posX, this.posY);
				break;
			}
		}
	}

	/**
	 * moveLeft on the vertical axis: posY must stay above 0.
	 */
	private void moveUp() {
		int step;
		for(step = this.stepSize; step > 0; --step) {
			if (!this.world.collides((int)this.posX, (int)this.posY - step, this.getWidth(), this.getHeight()) && this.posY - step > 0) {
				this.posY -= step;
				if (this.getY() < this.screen.getHeight() * 0.3 && this.world.getY() < 0) {
					this.world.move(0, step);
				}

				this.moveTo(this.posX, this.posY);
				break;
			}
		}
	}

	/**
	 * moveRight on the vertical axis, scrolling past 70% of the screen height.
	 */
	private void moveDown() {
		int step;
		for(step = this.stepSize; step > 0; --step) {
			if (!this.world.collides((int)this.posX, (int)this.posY + step, this.getWidth(), this.getHeight()) & this.posY + this.getHeight() + step < this.world.getHeight()) {
				this.posY += step;
				if (this.getY() > this.screen.getHeight() * 0.7 && this.world.getY() > -(this.world.getHeight() - this.screen.getHeight())) {
					this.world.move(0, -step);
				}

				this.moveTo(this.posX, this.posY);
				break;
			}
		}
	}

	public final void handleInput(int keyBits) {
		if (this.running) {
			boolean moved;
			// Only one direction per tick, with priority up, down, left, right.
			if ((keyBits & GameCanvas.UP_PRESSED) != 0) {
				this.moveUp();
				moved = true;
			} else if ((keyBits & GameCanvas.DOWN_PRESSED) != 0) {
				this.moveDown();
				moved = true;
			} else if ((keyBits & GameCanvas.LEFT_PRESSED) != 0) {
				this.moveLeft();
				moved = true;
			} else if ((keyBits & GameCanvas.RIGHT_PRESSED) != 0) {
				this.moveRight();
				moved = true;
			} else {
				moved = false;
			}

			// Sends at most once per 200 ms. A move inside the window waits for the first tick after
			// it, so the last position is sent even when the car stops.
			this.unsent |= moved;
			if (this.unsent && (this.lastSendTime == 0L || System.currentTimeMillis() - this.lastSendTime > 200)) {
				this.lastSendTime = System.currentTimeMillis();
				this.unsent = false;
				sendPosition();
			}

			// The animation advances once per input tick, whether the car moved or not.
			this.nextFrame();
		}
	}

	/**
	 * The host broadcasts the move with its own id. A client sends only the coordinates to the
	 * server.
	 */
	private void sendPosition() {
		if (GameState.getInstance().isServer) {
			GameState.getInstance().server.broadcastMove(this.playerId, (int)this.posX, (int)this.posY, -1);
		} else {
			GameState.getInstance().client.sendMove((int)this.posX, (int)this.posY, -1);
		}
	}

	/**
	 * Recomputes screen position and visibility from the stored map position. This is needed
	 * whenever the map offset changes, since the sprite's screen position is derived from it.
	 */
	public final void refreshPosition() {
		this.moveTo(this.posX, this.posY);
	}
}
