package unnamed;

/**
 * Points live in the parallel arrays xs, ys and cmds. Entry i is one point with its command, and
 * only the first count entries are in use. A curve is stored as consecutive points that all carry
 * the curve's command.
 */
public final class Path {
	
	/**
	 * Commands used to draw paths. Each point in the path
	 * has an associated command.
	 */
	private static final byte CMD_MOVE = 1;
	private static final byte CMD_LINE = 2;
	private static final byte CMD_PAIR = 3;
	private static final byte CMD_TRIPLE = 4;
	private static final byte CMD_CLOSE = 5;
	
	/**
	 * Path data.
	 */
	int[] xs;
	int[] ys;
	byte[] cmds;
	public int count;
	
	/**
	 * Constructor for a path.
	 * 
	 * @param capacity The initial number of points the path can hold.
	 */
	public Path(int capacity) {
		xs = new int[capacity];
		ys = new int[capacity];
		cmds = new byte[capacity];
		count = 0;
	}
	
	/**
	 * Closes a path so that it is seen as
	 * part of a larger shape.
	 */
	public final void closePath() {
		// A close already at the end is not repeated, so two calls in a row add one close entry. A
		// close entry stores 0,0, which bounds() skips.
		if (count > 0 && cmds[count - 1] == CMD_CLOSE) {
			/* Already closed */
		}
		else {
			addCommand(0, 0, CMD_CLOSE);
		}
	}
	
	/**
	 * Adds a quadratic bezier curve to the path.
	 * 
	 * @param controlX X coordinate of the control point.
	 * @param controlY Y coordinate of the control point.
	 * @param x X coordinate of the end point.
	 * @param y Y coordinate of the end point.
	 */
	public final void addPairs(int controlX, int controlY, int x, int y) {
		// A quadratic curve is two CMD_PAIR entries, stored in argument order.
		addCommand(controlX, controlY, CMD_PAIR);
		addCommand(x, y, CMD_PAIR);
	}
	
	/**
	 * Adds a cubic bezier curve to the path.
	 * 
	 * @param x1 X1 coordinate of the control point 1.
	 * @param y1 Y1 coordinate of the control point 1.
	 * @param x2 X2 coordinate of the control point 2.
	 * @param y2 Y2 coordinate of the control point 2.
	 * @param x3 X3 coordinate of the end point.
	 * @param y3 Y3 coordinate of the end point.
	 */
	public final void addTriples(int x1, int y1, int x2, int y2, int x3, int y3) {
		// A cubic curve is three CMD_TRIPLE entries, stored in argument order.
		addCommand(x1, y1, CMD_TRIPLE);
		addCommand(x2, y2, CMD_TRIPLE);
		addCommand(x3, y3, CMD_TRIPLE);
	}
	
	/**
	 * Gets the bounding box of a path.
	 */
	public final Rect bounds() {
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		// With count 0 nothing is scanned, so the result keeps min at MAX_VALUE and max at
		// MIN_VALUE, and min is greater than max.
		for (int i = 0; i < count; i++) {
			switch (cmds[i]) {
			// Close entries and unknown commands are skipped, since their coordinates are not
			// points.
			default: break;
			case CMD_MOVE:
			case CMD_LINE:
			case CMD_PAIR:
			case CMD_TRIPLE:
				if (xs[i] < minX) {
					minX = xs[i];
				}
				if (xs[i] > maxX) {
					maxX = xs[i];
				}
				if (ys[i] < minY) {
					minY = ys[i];
				}
				if (ys[i] > maxY) {
					maxY = ys[i];
				}
				break;
			}
		}

		return new Rect(minX, minY, maxX, maxY);
	}
	
	/**
	 * Adds a raw command to the path.
	 * 
	 * @param x Parameter X.
	 * @param y Parameter Y.
	 * @param cmd The command to add.
	 */
	public final void addCommand(int x, int y, byte cmd) {
		/* Ensure the capacity */
		if (count == (cmds.length - 1)) {
			// Growth happens when only one free slot remains, and adds 16. For example, with
			// capacity 6, adding the sixth point first grows the arrays to 22. Only the first
			// count entries are copied.
			int newSize = cmds.length + 16;
			int[] newXs = new int[newSize];
			int[] newYs = new int[newSize];
			byte[] newCmds = new byte[newSize];	
			System.arraycopy(xs, 0, newXs, 0, count);
			System.arraycopy(ys, 0, newYs, 0, count);
			System.arraycopy(cmds, 0, newCmds, 0, count);
			xs = newXs;
			ys = newYs;
			cmds = newCmds;
		}
		
		/* Add the point to the path */
		xs[count] = x;
		ys[count] = y;
		cmds[count] = cmd;
		count++;
	}

	/**
	 * Creates a new path for a rectangle.
	 * 
	 * @param left The left offset of the rectangle.
	 * @param top The top offset of the rectangle.
	 * @param right The right offset of the rectangle.
	 * @param bottom The bottom offset of the rectangle.
	 * @return Path for the rectangle.
	 */
	public static Path rectangle(int left, int top, int right, int bottom) {
		/* Add the points of the rectangle */
		Path path = new Path(6);
		// Four corners plus the close make five entries, which fit in capacity 6 without growing.
		path.addCommand(left, top, CMD_MOVE);
		path.addCommand(right, top, CMD_LINE);
		path.addCommand(right, bottom, CMD_LINE);
		path.addCommand(left, bottom, CMD_LINE);

		/* Close the path */
		path.closePath();
		return path;
	}
	
	/**
	 * Creates a new path for a rounded rectangle.
	 * 
	 * @param x The left offset of the rectangle.
	 * @param y The top offset of the rectangle.
	 * @param width Width of the rectangle.
	 * @param height Height of the rectangle.
	 * @return Path for the rounded rectangle.
	 */
	public static Path roundedRect(int x, int y, int width, int height) {
		/* Determine the radius */
		int hw = (width / 2);
		// Radii are half the width and half the height. Integer division makes them 0 when the
		// width or height is below 2; for example, width 1 gives rw 0.
		int hh = (height / 2);
		int rw = hw;
		int rh = hh;

		// The rounded outline needs 17 entries: a move, four cubics of three points, three lines
		// and a close. Growth would only start on an 18th entry.
		Path path = new Path(18);
		
		/* Corner radii */
		rw = MathUtil.min(rw, rw);
		rh = MathUtil.min(rh, rh);
		int right = x + width;
		int bottom = y + height;
		
		/* Check if we have corners at all */
		if (rw == 0 || rh == 0) {
			// Without a radius the path is a plain four-corner rectangle, the same as rectangle().
			path.addCommand(x, y, CMD_MOVE);
			path.addCommand(right, y, CMD_LINE);
			path.addCommand(right, bottom, CMD_LINE);
			path.addCommand(x, bottom, CMD_LINE);
			path.closePath();
			return path;
		}

		/* Offsets of the bezier control points from the corners */
		int cw = MathUtil.scale(29341, rw);
		int ch = MathUtil.scale(29341, rh);

		/* Top-right corner */
		path.addCommand(right - rw, y, CMD_MOVE);
		// The outline goes top-right, bottom-right, bottom-left, then top-left. Each cubic ends
		// where the next straight side begins.
		path.addTriples(right - cw, y, right, y + ch, right, y + rh);

		/* Bottom-right corner */
		path.addCommand(right, bottom - rh, CMD_LINE);
		path.addTriples(right, bottom - ch, right - cw, bottom, right - rw, bottom);

		/* Bottom-left corner */
		path.addCommand(x + rw, bottom, CMD_LINE);
		path.addTriples(x + cw, bottom, x, bottom - ch, x, bottom - rh);

		/* Top-left corner */
		path.addCommand(x, y + rh, CMD_LINE);
		// The last cubic ends at (x + rw, y), and the close joins it back to the start (right -
		// rw, y) along the top edge.
		path.addTriples(x, y + ch, x + cw, y, x + rw, y);
		path.closePath();
		
		/* Return the path */
		return path;
	}
}
