package unnamed;

/**
 * An ARGB pixel buffer that the rasterizer draws into.
 */
public final class Bitmap {
	public int[] pixels;
	public int width;
	public int height;
	/** Offset of the row being drawn. */
	public int rowOffset;

	public Bitmap(int width, int height) {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
	}
}
