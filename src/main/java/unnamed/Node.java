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
	int fillRule;
	public Color fillPaint;
	public Color strokePaint;
	public int strokeWidth;
	int capStyle;
	int joinStyle;
	int miterLimit;
	Matrix matrix;
	boolean visible = true;
	public boolean antialias;
	Font2 font;
	int textSize;
	int height;

	public Path path;
	public Rect frame;
	Rect bounds;
	private Matrix combinedMatrix;

	/*
	 * Class methods
	 */

	/**
	 * Initializes a renderer
	 */
	public Node() {
		matrix = new Matrix();
	}

	/**
	 * Configures the layer's rasterizer with this node's combined matrix, bounds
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
		EdgeRasterizer rasterizer = layer.rasterizer;
		// The combined matrix of this node and its ancestors is followed by the layer's own
		// transform.
		combinedMatrix = combineMatrices();
		combinedMatrix.concat(layer.transform);
		rasterizer.transform = combinedMatrix;
		// measure also stores its result in bounds, which getBounds returns afterwards.
		bounds = measure(layer);

		/* configure clipping from various values */
		rasterizer.antialiased = layer.antialias || antialias;
		rasterizer.clip = layer.dirtyRect;
		rasterizer.shapeBounds = bounds;

		// Each walk takes the nearest value that is not zero or null, starting at this node. Zero
		// counts as unset, so a node cannot cancel an ancestor's value by setting zero.
		Node parent = this;
		int fillRule = 0;
		while (parent != null) {
			if (parent.fillRule != 0) {
				fillRule = parent.fillRule;
				break;
			}
			parent = parent.parent;
		} 
		rasterizer.fillRule = fillRule;

		parent = this;
		Color fillPaint = null;
		while (parent != null) {
			if (parent.fillPaint != null) {
				fillPaint = parent.fillPaint;
				break;
			}
			parent = parent.parent;
		}
		rasterizer.fillPaint = fillPaint;

		parent = this;
		Color strokePaint = null;
		while (parent != null) {
			if (parent.strokePaint != null) {
				strokePaint = parent.strokePaint;
				break;
			}
			parent = parent.parent;
		}
		rasterizer.strokePaint = strokePaint;
		// Cleared for every node because the rasterizer belongs to the layer and is reused by each node
		// drawn into it.
		rasterizer.dashArray = null;
		rasterizer.dashPhase = 0;

		rasterizer.strokeWidth = getInheritedStrokeWidth();

		parent = this;
		int capStyle = 0;
		while (parent != null) {
			if (parent.capStyle != 0) {
				capStyle = parent.capStyle;
				break;
			}
			parent = parent.parent;
		}
		rasterizer.capStyle = capStyle;

		parent = this;
		int joinStyle = 0;
		while (parent != null) {
			if (parent.joinStyle != 0) {
				joinStyle = parent.joinStyle;
				break;
			}
			parent = parent.parent;
		}
		rasterizer.joinStyle = joinStyle;

		parent = this;
		int miterLimit = 0;
		while (parent != null) {
			if (parent.miterLimit != 0) {
				miterLimit = parent.miterLimit;
				break;
			}
			parent = parent.parent;
		}
		rasterizer.miterLimit = miterLimit;

		// Rasterizing comes last, after every rasterizer field above has been set for this node.
		rasterizer.rasterize(this.path);
	}

	/**
	 * Iterates over the parent property of this item, gathering paths,
	 * transforming them into a single rotation, translation, and scale path.
	 * 
	 * @return The consolidated affine matrix transformation data
	 */
	private Matrix combineMatrices() {
		// Starts from this node and concatenates each ancestor's matrix in turn toward the root;
		// nodes without a matrix are skipped.
		Matrix combined = new Matrix();
		Node parent = this;
		do {
			if (parent.matrix != null) {
				combined.concat(parent.matrix);
			}

		} while ((parent = parent.parent) != null);

		return combined;
	}

	/**
	 * Searches the parent nodes of this element until it finds ones that
	 * specify a stroke width.
	 * 
	 * @return Stroke width, as designated by its nearest stroke width
	 *         specifier.
	 */
	private int getInheritedStrokeWidth() {
		Node parent = this;
		for (;;) {
			// Zero means unset; if no node up to the root has a non-zero stroke width, the result is
			// 0.
			if (parent.strokeWidth != 0) {
				break;
			}
			if (parent.parent == null) {
				return 0;
			}
			parent = parent.parent;
		}

		return parent.strokeWidth;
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
	 * ancestry, until a text size setting has been found.
	 * 
	 * @return The appropriate text size
	 */
	public final int getInheritedTextSize() {
		Node parent = this;
		for (;;) {
			if (parent.textSize != 0) {
				break;
			}
			if (parent.parent == null) {
				return 0;
			}
			parent = parent.parent;
		}

		return parent.textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Iterates through this node and its parents until a font is found.
	 * 
	 * @return The nearest font, or <code>null</code> if one can't be found.
	 */
	public final Font2 getInheritedFont() {
		Node parent = this;
		for (;;) {
			// Returns null only when no node up to the root has a font.
			if (parent.font != null) {
				break;
			}
			if (parent.parent == null) {
				return null;
			}
			parent = parent.parent;
		}

		return parent.font;
	}

	/**
	 * Sets the font of this node.
	 * 
	 * @param font The font renderer / tokenizer definition
	 */
	public void setFont(Font2 font) {
		this.font = font;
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
	 * matrices, widened by the margin given by the inherited stroke width.
	 * 
	 * @param layer
	 *            The object in which the shape will be rendered
	 * 
	 * @return The size of the shape once rendered
	 */
	public Rect measure(Layer layer) {
		bounds = new Rect();

		Point2 penRadius = new Point2();
		Matrix matrix = combineMatrices();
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
			matrix.transform(pointOut1, pointOut2);
			r2.include(pointOut2);
			// The corners are visited as (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY),
			// changing one coordinate at a time.
			pointOut1.x = boundsIn.maxX;
			matrix.transform(pointOut1, pointOut2);
			r2.include(pointOut2);
			pointOut1.y = boundsIn.maxY;
			matrix.transform(pointOut1, pointOut2);
			r2.include(pointOut2);
			pointOut1.x = boundsIn.minX;
			matrix.transform(pointOut1, pointOut2);
			r2.include(pointOut2);
		}
		bounds = r2;
		EdgeRasterizer.computePenRadius(penRadius, getInheritedStrokeWidth(), matrix);
		Rect boundsOut = bounds;
		// The shift drops the low 16 bits of each filledPoint margin. For example, 163840 >> 16 =
		// 2, so the box grows by 2 on each side.
		bounds = new Rect((boundsOut.minX - (penRadius.x >> 16)),
				(boundsOut.minY - (penRadius.y >> 16)),
				(boundsOut.maxX + (penRadius.x >> 16)),
				(boundsOut.maxY + (penRadius.y >> 16)));

		return bounds;
	}

}
