/*
 * Map position of an object, read by Waypoint's distance checks.
 */
package unnamed;

public interface Positioned {

	double getPosX();
	double getPosY();
	
}
