package unnamed;

/**
 * World position used for the radius checks in Waypoint.
 */
public interface Positioned {

	double getX2();
	double getY2();
	
}
