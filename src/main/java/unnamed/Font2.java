package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A text face over the device's own fonts.
 */
public final class Font2 {
	private final Font font;

	public Font2(Font font) {
		this.font = font;
	}

	/** The largest device font of this face that fits a size of px pixels, or the smallest. */
	public final Font getFont(int px) {
		Font f = null;
		int[] sizes = {Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL};
		for (int i = 0; i < sizes.length; i++) {
			f = Font.getFont(font.getFace(), font.getStyle(), sizes[i]);
			if (f.getHeight() <= px + 3) {
				break;
			}
		}
		return f;
	}
}
