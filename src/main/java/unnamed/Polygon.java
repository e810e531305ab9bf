package unnamed;

/**
 * Points are held in xs and ys, and only the first size entries are valid. reset() keeps the
 * arrays for reuse.
 */
final class Polygon {
		
	/**
	 * Path data.
	 */
	int[] xs;
	int[] ys;
	int size;
	
	/**
	 * Constructor for a new polygon.
	 * 
	 * @param capacity Initial capacity size.
	 */
	Polygon(int capacity) {
		xs = new int[capacity];
		ys = new int[capacity];
		size = 0;
	}
	
	/**
	 * "Resets" a polygon by setting its size
	 * to 0.
	 */
	public final void reset() {
		size = 0;
	}

	/**
	 * Constructor for polygon from existing coordinate arrays.
	 */
	Polygon(int xs[], int ys[], int size, int capacity) {
		// Only the first size entries are copied. capacity must be at least size, or
		// System.arraycopy throws IndexOutOfBoundsException.
		this.size = size;
		this.xs = new int[capacity];
		this.ys = new int[capacity];
		System.arraycopy(xs, 0, this.xs, 0, this.size);
		System.arraycopy(ys, 0, this.ys, 0, this.size);
	}
	
	/**
	 * Adds a new point to the polygon.
	 * 
	 * @param x X coordinate of the point.
	 * @param y Y coordinate of the point.
	 */
	public final void addPoint(int x, int y) {
		// When full, both arrays are reallocated past the current size and the existing points are
		// copied.
		if ((size + 1) > xs.length) {
			int newSize = MathUtil.max(1, 16);
			int[] newX = new int[size + newSize];
			System.arraycopy(xs, 0, newX, 0, size);
			xs = newX; 
			int[] newY = new int[size + newSize];
			System.arraycopy(ys, 0, newY, 0, size);
			ys = newY;
		}
			
		xs[size] = x;
		ys[size] = y;
		size++;
	}
	
	/**
	 * Completes the polygon by connecting the last
	 * and first point, as long as the polygon contains
	 * two or more points.
	 */
	public final void closeIfOpen() {
		// Nothing is added with fewer than two points, or when the last point already equals the
		// first. Repeated calls therefore add at most one point.
		if (isClosed() || size <= 1) {
			return;
		}
		addPoint(xs[0], ys[0]);
	}
	
	/**
	 * Checks whether or not the given polygon
	 * is closed.
	 * 
	 * @return True if polygon is closed, otherwise false.
	 */
	public final boolean isClosed() {
		// A single point never counts as closed.
		if (size > 1 && (xs[size - 1] == xs[0] && ys[size - 1]== ys[0])) {
			return true;
		}
		else {
			return false;
		}
	}
}
