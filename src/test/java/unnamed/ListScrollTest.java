package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

import MG.MathGraph;

/**
 * The rule under every menu: ListCanvas keeps the cursor's rows drawn as it scrolls and wraps,
 * with one row per item (point list) or two (inbox style, with second rows).
 */
public class ListScrollTest {
	@Test
	public void cursorStaysDrawnThroughScrollAndWrap() {
		startPastSplash(false);
		key(KEY_0, RIGHT, RIGHT, FIRE, FIRE);
		for (int i = 0; i < 14; i++)
			key(KEY_0, FIRE, FIRE); // quickMenu Add Point: 16 points
		key(POUND);
		ListCanvas menus = (ListCanvas) field(MathGraph.graphCanvas, "screen");
		assertEquals(16, menus.getCursor()); // the point list opens on the selected, last point
		walk(menus, 17, false);

		String[] lines = new String[12];
		String[][] cells = new String[2][12];
		for (int i = 1; i < 12; i++)
			lines[i] = cells[0][i] = cells[1][i] = "" + i;
		lines[0] = "return";
		TextStyle inbox = new TextStyle(lines);
		inbox.cells = cells;
		menus.addItem(inbox);
		menus.select(9);
		walk(menus, 12, true);
	}

	/** Presses down through n items and past the end, then up past the start. */
	private static void walk(ListCanvas menus, int n, boolean twoRows) {
		int expected = menus.getCursor();
		for (int i = 0; i <= 2 * n; i++) {
			int top = (Integer) field(menus, "topIndex"), c = menus.getCursor();
			assertEquals(expected, c);
			int row = twoRows && c > 0 ? 2 * (c - top) - (top == 0 ? 1 : 0) : c - top;
			int height = twoRows && c > 0 ? 2 : 1;
			assertTrue(row >= 0 && row + height <= (Integer) field(menus, "drawnRows"));
			key(i < n ? DOWN : UP);
			expected = (expected + (i < n ? 1 : n - 1)) % n;
		}
	}
}
