package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Gives the font text is drawn with.
 */
public final class FontLoader {
	public static Font2 loadFont() {
		return new Font2(Font.getDefaultFont());
	}
}
