package unnamed;

/**
 * A box with inclusive corners; it is empty while min is greater than max.
 */
public final class Rect {
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;

	/** Creates an empty rect. */
	public Rect() {
		setEmpty();
	}

	public Rect(int minX, int minY, int maxX, int maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public Rect(Rect r) {
		this(r.minX, r.minY, r.maxX, r.maxY);
	}

	public final void setEmpty() {
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = Integer.MIN_VALUE;
	}

	public final boolean isEmpty() {
		return minX > maxX || minY > maxY;
	}

	/** Grows this rect to hold r. */
	public final void union(Rect r) {
		if (r.isEmpty()) {
			return;
		}
		minX = MathUtil.min(minX, r.minX);
		minY = MathUtil.min(minY, r.minY);
		maxX = MathUtil.max(maxX, r.maxX);
		maxY = MathUtil.max(maxY, r.maxY);
	}

	/** Grows this rect to hold p. */
	public final void include(Point2 p) {
		minX = MathUtil.min(minX, p.x);
		minY = MathUtil.min(minY, p.y);
		maxX = MathUtil.max(maxX, p.x);
		maxY = MathUtil.max(maxY, p.y);
	}
}
