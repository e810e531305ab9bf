package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;

import org.junit.Test;

/** Job 1: the graph canvas as the running app draws it. */
public class GraphCanvasTest {
	@Test
	public void drawsHeaderAxesPointMarkerBarAndQuickMenu() {
		startPastSplash(false);
		int x = GraphCanvas.originX, y = GraphCanvas.originY, w = BaseCanvas.pageWidth, h = BaseCanvas.pageHeight;
		int[] s = screen();
		assertTrue(count(s, 0xFFFFFF, 0, 18, w, 31) > 20); // "point (0,0)" in white on the band
		assertEquals(0, pixel(s, x, y + 20)); // y axis
		assertEquals(0, pixel(s, x + 8, y - 2)); // tick
		assertEquals(0xEBEBEB, pixel(s, x + 8, y + 20)); // grid
		assertEquals(0xFF, pixel(s, x + 3, y + 3) >> 8 & 0xFF); // green marker beside the point
		assertTrue((pixel(s, x + 3, y + 3) >> 16) < 0xC0);
		assertTrue(count(s, 0x404040, 0, h - 11, w / 2, h) > 20); // "menu"
		assertTrue(count(s, 0x404040, w / 2, h - 11, w, h) > 20); // "quickMenu"

		key(FIRE); // moving the point: red marker over the red point
		s = screen();
		assertEquals(0xFF0000, pixel(s, x - 1, y - 1));
		assertTrue((pixel(s, x + 3, y + 3) >> 8 & 0xFF) < 0xC0);
		assertEquals(0xFF, pixel(s, x + 3, y + 3) >> 16);

		key(FIRE, KEY_0); // quickMenu: highlight and "Move Axes" replace the bar's labels
		s = screen();
		assertEquals(0, count(s, 0x404040, 0, h - 11, w, h));
		assertTrue(count(s, 0x006EB9, 0, h - 26, w, h - 11) > 20);
		int[] name = Arrays.copyOfRange(s, (h - 26) * w, (h - 11) * w);
		key(RIGHT); // "Zoom"
		assertFalse(Arrays.equals(name, Arrays.copyOfRange(screen(), (h - 26) * w, (h - 11) * w)));

		key(LEFT, FIRE); // moving the axes: orange axes, red x and y ranges in place of the name
		s = screen();
		assertEquals(0xFFBA00, pixel(s, x, y + 20));
		assertEquals(0, count(s, 0x006EB9, 0, h - 26, w, h - 11));
		assertTrue(count(s, 0xFF0000, 0, h - 3 * 14 - 12, w, h - 11) > 20);

		key(FIRE, KEY_0, POUND, FIRE, DOWN, DOWN, FIRE); // point menu: Enable/Disable
		s = screen();
		assertEquals(0, count(s, 0xFFFFFF, 0, 18, w, 31));
		assertTrue(count(s, 0xAAAAAA, 0, 18, w, 31) > 20); // grey header for a disabled point
	}
}
