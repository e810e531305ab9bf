package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

/**
 * fontSize is declared before lineHeight, so computeLineHeight receives the computed size. If the
 * two were swapped, it would see 0 and return 12.
 */
public abstract class BaseCanvas extends Canvas implements EventListener, Touchable {
	
	/** The MIDlet display for the specific canvas.*/
	protected static Display display;
	
	/** Default fontsize which varies based on the default font height of the device. */
	protected static final short fontSize = computeFontSize();
	
	/** Default line height which varies based on the default fontsize. */
	protected static final short lineHeight = computeLineHeight(fontSize);
	
	public static int pageWidth;
	public static int pageHeight;
	
	/**
	 * lineHeight is static and set before any instance exists. For example, lineHeight 14 gives
	 * baseY 32.
	 */
	protected int baseY = 17  + (lineHeight * 1) + 1;
	protected ListCanvas screen = null;
	protected boolean inboxDirty = true;
	protected boolean archiveDirty = true;
	protected ProxyWidget rootView;
	protected DefaultTextStyle rootNode;
	protected TextLayer textRenderer;
	
	/** Text layout color. */
	protected Color textColor = new Color(0x000000);
	
	private Path markerPath = new Path(3);
	protected VisibleNode markerNode = new VisibleNode();
	private Point2 textPosition = new Point2();

	public BaseCanvas(Display display) {
		super();
		// display is static, so each new canvas replaces the display used by every instance.
		BaseCanvas.display = display;
	}
	
	@Override
	protected void keyRepeated(int key) {
		// Repeats are handled exactly like new presses.
		keyPressed(key);
	}
	
	@Override
	public abstract void onAction(int code);
	
	@Override
	public abstract void onSizeChanged(int width, int height, boolean notifyScreen);
	
	/**
	 * Maps device-specific soft key codes to -9998 or -9999;
	 * other codes are returned unchanged.
	 */
	protected static int mapKeyCode(final int code) {
		int returnCode = code;
		// A code not listed keeps its value, and each listed code maps to exactly one of the two
		// values.
		switch(code) {
		default: break;
		case -1102:
		case -202:
		case -21:
		case -10:
		case -6:
		case -1:
		case 20:
		returnCode = -9998;
		break;
		case -203:
		case -22:
		case -11:
		case -7:
		case -4:
		case 21:
		returnCode = -9999;
		break;
		}
		
		return returnCode;
	}

	public final int layoutText(String text, int textSize, int color, int x, int y) {
		// Position and text size are passed in 8-bit fixed point; for example, x 10 becomes 2560.
		textPosition.x = x << 8;
		textPosition.y = y << 8;
		textColor.argb = color;
		textRenderer.setText(text.toCharArray(), text.length());
		textRenderer.fillPaint = textColor;
		textRenderer.setTextSize(textSize << 8);
		textRenderer.setPosition(textPosition);
		textRenderer.update(rootView);
		// The result is the right edge of the laid-out text, not its width.
		return textRenderer.getBounds().maxX;
	}
	
	public final void drawMarker(int y1, int y2, int y3, int color) {
		/* Triangle at fixed x positions, y values given in pixels */
		markerPath.count = 0;
		// Resetting count reuses the path's arrays. The x values 1024, 2048 and 1536 are pixels 4,
		// 8 and 6 shifted by 8, and command 2 matches Path's line command. The third add grows the
		// capacity from 3 to 19.
		markerPath.addCommand(1024, y1 << 8, (byte) 2);
		markerPath.addCommand(2048, y2 << 8, (byte) 2);
		markerPath.addCommand(1536, y3 << 8, (byte) 2);
		markerPath.closePath();
		textColor.argb = color;
		markerNode.strokeWidth = 256 + 256;
		markerNode.strokePaint = textColor;
		markerNode.fillPaint = textColor;
		markerNode.path = markerPath;
		rootView.antialias = true;
		markerNode.update(rootView);
	}
	
	/**
	 * Based on the height of the default font, returns the default
	 * fontsize of the device.
	 * 
	 * @return Fontsize that is ideal for the screen.
	 */
	public static short computeFontSize() {
		/* Get the baseline height */
		int height = Font.getFont(0, 0, 0).getHeight();
		
		/* Determine the height */
		if (height <= 13) {
			// Font heights up to 13 give 10, heights of 18 and above give 16, and heights 14 to 17
			// give 13.
			return 10;
		}
		else if (height >= 18) {
			return 16;
		}
		else {
			return 13;
		}
	}
		
	/**
	 * Returns the default line height of text
	 * based on the default fontsize.
	 */
	public static short computeLineHeight(final int fontsize) {
		// Maps 10 to 12, 13 to 14 and 16 to 17. Any other value falls into the same three ranges.
		if (fontsize <= 10) {
			return 12;
		}
		else if (fontsize >= 16) {
			return 17;
		}
		else {
			return 14;
		}
	}
}
