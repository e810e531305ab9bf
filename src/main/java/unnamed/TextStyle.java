package unnamed;

/**
 * One screen of ListCanvas: a title, its rows and the two bottom labels.
 */
public final class TextStyle {

	/** x of the rows, y (baseline) of row 0 and the step between rows, in pixels. */
	public static int rowX;
	public static int firstRowY;
	public static int rowStep;

	/** Title, drawn on the blue header. */
	public String title = "";

	/** Bottom left and bottom right labels, drawn on every screen. */
	public String hint = "";
	public String note = "";

	public String[] lines;

	/** Optional sets of gray sub-lines, one per row, chosen with left/right. */
	public String[][] cells;

	/** Optional colour of each row; without it every row takes textColor. */
	public int[] rowColors;

	/** Title colour. */
	public int titleColor = 0xffffffff;

	/** Row colour. */
	public int textColor = 0xff000000;

	public TextStyle(String[] lines) {
		this.lines = lines;
	}
}
