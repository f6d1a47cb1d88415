/*
 * Delivery mission with a pick-up point and a target on the map. It is built from known
 * coordinates, or from an id alone and placed later by reposition. From the straight-line distance
 * it derives a scaled distance value and a time limit, both depending on GameState's difficulty.
 * visited, done and skipped track progress: draw shows the start marker until visited and the
 * target marker while visited, not done and not skipped.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Waypoint {

	// Radius within which a position counts as having reached a point.
	public static int radius = 15;

	public int startX;
	public int startY;
	public int targetX;
	public int targetY;

	public int id;
	public int distance;
	/**
	 * Time allowed, which GameScreen uses to seed the mission timer.
	 */
	public int timeLimit;
	/**
	 * Set when the mission is abandoned, and hides the target marker.
	 */
	public boolean skipped;
	private boolean visited;
	private boolean done;

	/**
	 * The id-only form leaves both points at 0,0 and cost and limit at 0 until reposition.
	 */
	public Waypoint(int id) {
		this.skipped = false;
		this.id = id;
		this.visited = false;
		this.done = false;
	}

	public Waypoint(int id, int startX, int startY, int targetX, int targetY) {
		this.skipped = false;
		this.id = id;
		this.visited = false;
		this.done = false;
		this.setStart(startX, startY);
		this.setTarget(targetX, targetY);
		// Both points are set first because cost and limit read them.
		this.computeCost();
		this.computeTimeLimit();
	}

	/**
	 * Each marker is a 10 pixel wide downward triangle with its tip 5 pixels below the point, blue
	 * at the start and green at the target.
	 */
	public final void draw(Graphics g) {
		GameState gs = GameState.getInstance();
		if (gs.map.isOnScreen(this.startX, this.startY) && !this.visited) {
			int sx = gs.map.toScreenX(this.startX);
			int sy = gs.map.toScreenY(this.startY);
			g.setColor(100, 100, 255);
			g.fillTriangle(sx, sy + 5, sx - 5, sy - 5, sx + 5, sy - 5);
		}
		if (gs.map.isOnScreen(this.targetX, this.targetY) && this.visited && !this.done && !this.skipped) {
			int tx = gs.map.toScreenX(this.targetX);
			int ty = gs.map.toScreenY(this.targetY);
			g.setColor(100, 255, 100);
			g.fillTriangle(tx, ty + 5, tx - 5, ty - 5, tx + 5, ty - 5);
		}
	}

	/**
	 * Truncated distance times 0.1, 0.15, 0.2 or 0.25 by difficulty. Example: start 0,0 and target
	 * 30,40 give 50, which becomes 5 at difficulty 0 and 12 at difficulty 3. Other difficulty
	 * values keep the plain distance.
	 */
	private void computeCost() {
		this.distance = (this.targetX - this.startX) * (this.targetX - this.startX) + (this.targetY - this.startY) * (this.targetY - this.startY);
		this.distance = (int) Math.sqrt(this.distance);
		switch (GameState.getInstance().difficulty) {
			case 0:
				this.distance *= 0.1;
				return;
			case 1:
				this.distance *= 0.15;
				return;
			case 2:
				this.distance *= 0.2;
				return;
			case 3:
				this.distance *= 0.25;
			default:
				return;
		}
	}

	/**
	 * The same distance times 100, 80, 60 or 30 by difficulty, so harder settings allow less time.
	 * The 50 pixel example gives 5000 at difficulty 0 and 1500 at difficulty 3.
	 */
	private void computeTimeLimit() {
		this.timeLimit = (this.targetX - this.startX) * (this.targetX - this.startX) + (this.targetY - this.startY) * (this.targetY - this.startY);
		this.timeLimit = (int) Math.sqrt(this.timeLimit);
		switch (GameState.getInstance().difficulty) {
			case 0:
				this.timeLimit *= 100.0;
				return;
			case 1:
				this.timeLimit *= 80.0;
				return;
			case 2:
				this.timeLimit *= 60.0;
				return;
			case 3:
				this.timeLimit *= 30.0;
			default:
				return;
		}
	}

	/**
	 * True from pick-up until done. A skipped mission also counts, since markSkipped sets visited.
	 */
	public final boolean isActive() {
		return this.visited && !this.done;
	}

	public final void markVisited() {
		this.visited = true;
	}

	public final void markDone() {
		this.done = true;
		this.skipped = false;
	}

	public final void markSkipped() {
		this.skipped = true;
		this.visited = true;
	}

	public final boolean isNearStart(Positioned object) {
		// Compares squared distances to avoid a square root. With radius = 15 the limit is 225, and
		// the edge counts as near.
		if ((object.getPosX() - this.startX) * (object.getPosX() - this.startX) + (object.getPosY() - this.startY) * (object.getPosY() - this.startY) <= radius * radius) {
			return true;
		}
		return false;
	}

	/**
	 * Same squared-distance test as isNearStart, against the target.
	 */
	public final boolean isNearTarget(Positioned object) {
		if ((object.getPosX() - this.targetX) * (object.getPosX() - this.targetX) + (object.getPosY() - this.targetY) * (object.getPosY() - this.targetY) <= radius * radius) {
			return true;
		}
		return false;
	}

	private void randomizeStart(MapLayer map, Random rnd) {
		this.startX = rnd.nextInt(map.getWidth());
		this.startY = rnd.nextInt(map.getHeight());
	}

	private void randomizeTarget(MapLayer map, Random rnd) {
		this.targetX = rnd.nextInt(map.getWidth());
		this.targetY = rnd.nextInt(map.getHeight());
	}

	/**
	 * Each point is redrawn until an 11 by 11 box at it does not collide with the map.
	 */
	public final void reposition() {
		GameState gs = GameState.getInstance();
		Random rnd = gs.random;
		MapLayer map = gs.map;
		this.randomizeStart(map, rnd);
		for (; map.collides(this.startX, this.startY, 11, 11); this.randomizeStart(map, rnd)) {

		}
		this.randomizeTarget(map, rnd);
		for (; map.collides(this.targetX, this.targetY, 11, 11); this.randomizeTarget(map, rnd)) {

		}
		// Cost and time limit depend on both points, so they are recomputed after both are placed.
		this.computeCost();
		this.computeTimeLimit();
	}

	private void setStart(int x, int y) {
		this.startX = x;
		this.startY = y;
	}

	private void setTarget(int x, int y) {
		this.targetX = x;
		this.targetY = y;
	}

}
