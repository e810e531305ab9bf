package unnamed;

/**
 * A set of coordinates representing a point in space.
 */
public final class Point2 {
	public int x;
	public int y;

	/*
	 * Class constructors
	 */

	/**
	 * Creates a blank integer point.
	 */
	public Point2() {
		y = 0;
		x = 0;
	}

	/**
	 * Creates a point pair with given integer values.
	 * 
	 * @param sx
	 *            The x-coordinate.
	 * @param sy
	 *            The y-coordinate.
	 */
	public Point2(final int sx, final int sy) {
		x = sx;
		y = sy;
	}

	/*
	 * Class methods
	 */

	/**
	 * Computes the distance between this point and a second set of coordinates.
	 * 
	 * @param p
	 *            The coordinate pair denoting the point from this point
	 * 
	 * @return The distance between two coordinates.
	 * 
	 */
	public final int distanceTo(final Point2 p) {
		// The offset runs from this point to p. The subtraction wraps for coordinates more than
		// Integer.MAX_VALUE apart.
		return MathUtil.distance(p.x - x, p.y - y);
	}
}
