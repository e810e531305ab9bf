package unnamed;

/**
 * Represents the most basic functionality for a drawing graph in which to
 * render a shape.
 */
public class Node {
	ChildContainer parent;
	/**
	 * Zero or null in the fields below means unset; the inherited lookups then take the nearest
	 * ancestor's value.
	 */
	int offsetX;
	public Color foreground;
	public Color background;
	public int priority;
	int offsetY;
	int marginX;
	int marginY;
	Matrix pathPoints;
	boolean visible = true;
	public boolean selected;
	Font2 layout;
	int width;
	int height;

	public Path transform;
	public Rect frame;
	Rect bounds;
	private Matrix transformedPath;

	/*
	 * Class methods
	 */

	/**
	 * Initializes a renderer
	 */
	public Node() {
		pathPoints = new Matrix();
	}

	/**
	 * Configures the layer's clip with this node's combined matrix, bounds
	 * and inherited settings, then rasterizes this node's path.
	 * 
	 * @param layer
	 *            The layer to be drawn.
	 */
	public void update(Layer layer) {
		if (!Thread.currentThread().isAlive()) {
			return;
		}

		/* get screen clipping values */
		EdgeRasterizer clip = layer.clip;
		// The combined matrix of this node and its ancestors is followed by the layer's own
		// transform.
		transformedPath = gatherPaths();
		transformedPath.concat(layer.transform);
		clip.rasterizer = transformedPath;
		// measure also stores its result in bounds, which getBounds returns afterwards.
		bounds = measure(layer);

		/* configure clipping from various values */
		clip.antialiased = layer.dirty || selected;
		clip.bounds = layer.dirtyRect;
		clip.clipRect = bounds;

		// Each walk takes the nearest value that is not zero or null, starting at this node. Zero
		// counts as unset, so a node cannot cancel an ancestor's value by setting zero.
		Node parent = this;
		int offsetX = 0;
		while (parent != null) {
			if (parent.offsetX != 0) {
				offsetX = parent.offsetX;
				break;
			}
			parent = parent.parent;
		} 
		clip.offsetX = offsetX;

		parent = this;
		Color fillPaint = null;
		while (parent != null) {
			if (parent.foreground != null) {
				fillPaint = parent.foreground;
				break;
			}
			parent = parent.parent;
		}
		clip.fillPaint = fillPaint;

		parent = this;
		Color strokePaint = null;
		while (parent != null) {
			if (parent.background != null) {
				strokePaint = parent.background;
				break;
			}
			parent = parent.parent;
		}
		clip.strokePaint = strokePaint;
		// Cleared for every node because the clip belongs to the layer and is reused by each node
		// drawn into it.
		clip.alphaTable = null;
		clip.alphaLevel = 0;

		clip.offsetY = getInheritedPriority();

		parent = this;
		int originX = 0;
		while (parent != null) {
			if (parent.offsetY != 0) {
				originX = parent.offsetY;
				break;
			}
			parent = parent.parent;
		}
		clip.originX = originX;

		parent = this;
		int originY = 0;
		while (parent != null) {
			if (parent.marginX != 0) {
				originY = parent.marginX;
				break;
			}
			parent = parent.parent;
		}
		clip.originY = originY;

		parent = this;
		int zoom = 0;
		while (parent != null) {
			if (parent.marginY != 0) {
				zoom = parent.marginY;
				break;
			}
			parent = parent.parent;
		}
		clip.zoom = zoom;

		// Rasterizing comes last, after every clip field above has been set for this node.
		clip.rasterize(this.transform);
	}

	/**
	 * Iterates over the parent property of this item, gathering paths,
	 * transforming them into a single rotation, translation, and scale path.
	 * 
	 * @return The consolidated affine matrix transformation data
	 */
	private Matrix gatherPaths() {
		// Starts from this node and concatenates each ancestor's matrix in turn toward the root;
		// nodes without a matrix are skipped.
		Matrix currentPath = new Matrix();
		Node parent = this;
		do {
			if (parent.pathPoints != null) {
				currentPath.concat(parent.pathPoints);
			}

		} while ((parent = parent.parent) != null);

		return currentPath;
	}

	/**
	 * Searches the parent nodes of this element until it finds ones that
	 * specify a priority.
	 * 
	 * @return Geometry priority, as designated by its nearest priority
	 *         specifier.
	 */
	private int getInheritedPriority() {
		Node parent = this;
		for (;;) {
			// Zero means unset; if no node up to the root has a non-zero priority, the result is
			// 0.
			if (parent.priority != 0) {
				break;
			}
			if (parent.parent == null) {
				return 0;
			}
			parent = parent.parent;
		}

		return parent.priority;
	}

	/**
	 * Iterates through nodes beginning with itself, proceeding through its
	 * ancestry, until a resize height setting has been found.
	 * 
	 * @return The appropriate resize height
	 */
	public final int getInheritedHeight() {
		Node parent = this;
		for (;;) {
			if (parent.height != 0) {
				break;
			}
			if (parent.parent == null) {
				return 0;
			}
			parent = parent.parent;
		}

		return parent.height;
	}

	/**
	 * Iterates through nodes beginning with itself, proceeding through its
	 * ancestry, until a resize width setting has been found.
	 * 
	 * @return The appropriate resize width
	 */
	public final int getInheritedWidth() {
		Node parent = this;
		for (;;) {
			if (parent.width != 0) {
				break;
			}
			if (parent.parent == null) {
				return 0;
			}
			parent = parent.parent;
		}

		return parent.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Iterates through this node and its parents until a layout is found.
	 * 
	 * @return The nearest layout, or <code>null</code> if one can't be found.
	 */
	public final Font2 getInheritedLayout() {
		Node parent = this;
		for (;;) {
			// Returns null only when no node up to the root has a layout.
			if (parent.layout != null) {
				break;
			}
			if (parent.parent == null) {
				return null;
			}
			parent = parent.parent;
		}

		return parent.layout;
	}

	/**
	 * Sets the layout of this node.
	 * 
	 * @param layout The font renderer / tokenizer definition
	 */
	public void setLayout(Font2 layout) {
		this.layout = layout;
	}

	/**
	 * Returns the bounding box computed by the last measure. In the
	 * ChildContainer subclass, this method recursively calculates and stores the
	 * bounding box for itself and all child elements.
	 * 
	 * @return The bounding box of this item.
	 */
	public Rect getBounds() {
		// Null until measure or update has run on this node.
		return bounds;
	}

	/**
	 * Computes the bounding box of the frame transformed by the inherited
	 * matrices, widened by the margin given by the inherited priority.
	 * 
	 * @param layer
	 *            The object in which the shape will be rendered
	 * 
	 * @return The size of the shape once rendered
	 */
	public Rect measure(Layer layer) {
		bounds = new Rect();

		Point2 filledPoint = new Point2();
		Matrix rasterizer = gatherPaths();
		Rect boundsIn = frame;
		Rect r2 = new Rect();
		Point2 pointOut1 = new Point2();
		Point2 pointOut2 = new Point2();
		// frame must not be null. All four corners are transformed because, under rotation or
		// skew, any corner can become an extreme. An empty frame leaves r2 empty.
		if (!boundsIn.isEmpty()) {
			pointOut1.x = boundsIn.minX;
			pointOut1.y = boundsIn.minY;
			pointOut2.x = 0;
			pointOut2.y = 0;
			rasterizer.transform(pointOut1, pointOut2);
			r2.include(pointOut2);
			// The corners are visited as (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY),
			// changing one coordinate at a time.
			pointOut1.x = boundsIn.maxX;
			rasterizer.transform(pointOut1, pointOut2);
			r2.include(pointOut2);
			pointOut1.y = boundsIn.maxY;
			rasterizer.transform(pointOut1, pointOut2);
			r2.include(pointOut2);
			pointOut1.x = boundsIn.minX;
			rasterizer.transform(pointOut1, pointOut2);
			r2.include(pointOut2);
		}
		bounds = r2;
		EdgeRasterizer.initAlpha(filledPoint, getInheritedPriority(), rasterizer);
		Rect boundsOut = bounds;
		// The shift drops the low 16 bits of each filledPoint margin. For example, 163840 >> 16 =
		// 2, so the box grows by 2 on each side.
		bounds = new Rect((boundsOut.minX - (filledPoint.x >> 16)),
				(boundsOut.minY - (filledPoint.y >> 16)),
				(boundsOut.maxX + (filledPoint.x >> 16)),
				(boundsOut.maxY + (filledPoint.y >> 16)));

		return bounds;
	}

}
