package unnamed;

/**
 * A drawing surface: the rasterizer over its bitmap, the view transform and the area to redraw.
 */
public class Layer {
	public EdgeRasterizer rasterizer = new EdgeRasterizer();
	public Matrix transform = new Matrix();
	/** Antialias everything drawn into this layer. */
	public boolean antialias;
	/** The drawable area, in pixels. */
	public Rect dirtyRect = new Rect();
	public Rect invalidRect = new Rect();
	/** Buffer width. */
	public int width;
	/** Buffer height. */
	public int height;
	/** Root node drawn on invalidation. */
	public Node root;
	public boolean enabled;

	public final boolean isActive() {
		return enabled;
	}
}
