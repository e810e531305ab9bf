package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A line of text drawn in its fill paint into the layer's pixels.
 */
public final class TextLayer extends Node {
	private char[] text;
	private int length;
	/** Left x and baseline y, 24.8. */
	private Point2 position;

	public final void setText(char[] text, int length) {
		this.text = text;
		this.length = length;
	}

	public final void setPosition(Point2 position) {
		this.position = position;
	}

	/**
	 * Draws the text with the inherited font and size, and keeps its box in pixels.
	 */
	public final void update(Layer layer) {
		/* The whole tree is drawn once before any text is set */
		if (text == null) {
			return;
		}
		Font font = getInheritedFont().getFont(getInheritedTextSize() >> 8);
		int x0 = position.x >> 8;
		int y0 = (position.y >> 8) - font.getBaselinePosition();
		int w = font.charsWidth(text, 0, length);
		int h = font.getHeight();
		bounds = new Rect(x0, y0, x0 + w, y0 + h);
		if (w <= 0) {
			return;
		}
		Image image = Image.createImage(w, h);
		Graphics g = image.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);
		g.setColor(0);
		g.setFont(font);
		g.drawChars(text, 0, length, 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] glyphs = new int[w * h];
		image.getRGB(glyphs, 0, w, 0, 0, w, h);

		/* A colour without alpha is opaque */
		int argb = fillPaint.argb;
		int alpha = argb >>> 24;
		if (alpha == 0) {
			alpha = 255;
		}
		int[] pixels = layer.rasterizer.getPixels();
		int scan = layer.width;
		for (int j = 0; j < h; j++) {
			int y = y0 + j;
			if (y < 0 || y >= layer.height) {
				continue;
			}
			for (int i = 0; i < w; i++) {
				int x = x0 + i;
				int level = (255 - (glyphs[j * w + i] & 0xff)) * alpha / 255;
				if (x < 0 || x >= scan || level == 0) {
					continue;
				}
				int index = y * scan + x;
				int dest = pixels[index];
				if (level == 255) {
					pixels[index] = argb | 0xff000000;
				} else if (dest == 0) {
					pixels[index] = (level << 24) | (argb & 0xffffff);
				} else {
					pixels[index] = 0xff000000 | blend(dest, argb, level, 16) | blend(dest, argb, level, 8) | blend(dest, argb, level, 0);
				}
			}
		}
	}

	/** One channel of src laid over dest at level. */
	private static int blend(int dest, int src, int level, int shift) {
		int d = (dest >> shift) & 0xff;
		return (d + (level * (((src >> shift) & 0xff) - d) + 128 >> 8)) << shift;
	}
}
