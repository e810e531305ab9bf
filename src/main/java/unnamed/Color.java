package unnamed;

/**
 * An ARGB paint, with the winding counter the rasterizer keeps while it scans.
 */
public final class Color {
	/** The paint that draws nothing. */
	public static final Color NONE = new Color(0);

	public int argb;
	public int winding;

	public Color(int argb) {
		this.argb = argb;
	}

	/** Clears the winding counter. */
	public final void reset() {
		winding = 0;
	}
}
