package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.Test;

import MG.MathGraph;

/** Job 4: the point list opens the point menu, whose rows act on the chosen point. */
public class PointMenuTest {
	@Test
	public void pointMenuGoesToTogglesDeletesAndDuplicates() {
		startPastSplash(false);
		GraphCanvas g = MathGraph.graphCanvas;
		Vector points = (Vector) field(g, "points");
		Point first = (Point) points.elementAt(0);
		key(POUND, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE, RIGHT, FIRE); // Duplicate, moved to (1,0)
		assertSame(g, current());
		Point copy = (Point) points.elementAt(1);
		assertEquals(1, copy.xCoord);
		assertSame(copy, field(g, "selectedPoint"));

		key(POUND, UP, FIRE, DOWN, FIRE); // Go To Point on row 1
		assertSame(g, current());
		assertSame(first, field(g, "selectedPoint"));
		key(RIGHT); // the sorted index went with it
		assertSame(copy, field(g, "selectedPoint"));
		key(FIRE, LEFT, FIRE, POUND); // the copy moved back to (0,0) shows so in the list
		assertEquals("(0,0)", ((ListCanvas) field(g, "screen")).getItem(1).lines[2]);
		key(POUND);

		key(POUND, UP, FIRE, DOWN, DOWN, FIRE); // Enable/Disable on row 1
		assertFalse(first.enabled);
		key(POUND);
		assertTrue(darkestRed(1) >= 0xAA); // grey
		assertTrue(darkestRed(2) < 0x40); // black

		key(FIRE, DOWN, DOWN, DOWN, FIRE); // Delete Point on row 1, where the list opened
		assertSame(g, current());
		assertEquals(1, points.size());
		assertSame(copy, field(g, "selectedPoint"));

		key(KEY_0, RIGHT, RIGHT, FIRE, RIGHT, RIGHT, UP, FIRE); // Add Point (2,1)
		key(POUND, UP, FIRE, POUND, FIRE, RIGHT, FIRE); // the copy, picked in the list, moved to (1,0)
		assertEquals("(1,0)(2,1)", points(g));

		key(POUND, FIRE, DOWN, DOWN, DOWN, FIRE, POUND, FIRE, DOWN, DOWN, DOWN, FIRE); // no points left
		key(POUND); // the empty point list
		ListCanvas list = (ListCanvas) field(g, "screen");
		assertSame(list, current());
		assertEquals(2, list.getItem(1).lines.length);
		key(DOWN, FIRE);
		assertSame(g, current());
		key(STAR, DOWN, DOWN, FIRE, POUND); // the point menu, from the messages menu
		key(DOWN, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE); // Enable/Disable, Delete, Duplicate: no point to act on
		assertEquals(0, field(g, "pointCount"));
		assertTrue(points.isEmpty());
		key(POUND);
		assertSame(g, current());
	}

	/** The darkest red level in list row r: text is drawn over white or the yellow cursor bar. */
	private static int darkestRed(int r) {
		int[] rgb = screen();
		int w = current().getWidth(), min = 255;
		int y0 = 17 + BaseCanvas.lineHeight + 1 + 2 + r * (BaseCanvas.lineHeight + 1);
		for (int i = y0 * w; i < (y0 + BaseCanvas.lineHeight) * w; i++)
			if (i % w > 11)
				min = Math.min(min, rgb[i] >> 16 & 0xFF);
		return min;
	}
}
