package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

import MG.MathGraph;

/** Job 2: the graph canvas's keys: points, the quickMenu's axes and zoom, 7, # and *. */
public class CanvasKeysTest {
	@Test
	public void keysMovePointsAxesZoomAndOpenMenus() {
		startPastSplash(false);
		GraphCanvas g = MathGraph.graphCanvas;
		Point first = (Point) field(g, "selectedPoint");
		key(FIRE, RIGHT, RIGHT, UP, FIRE);
		assertEquals(2, first.xCoord);
		assertEquals(1, first.yCoord);
		key(KEY_0, RIGHT, RIGHT, FIRE, LEFT, FIRE); // quickMenu Add Point, moved to (-1,0)
		Point second = (Point) field(g, "selectedPoint");
		assertEquals(-1, second.xCoord);
		key(LEFT); // the selection wraps from the first sorted point to the last
		assertSame(first, field(g, "selectedPoint"));
		key(RIGHT);
		assertSame(second, field(g, "selectedPoint"));

		int x = GraphCanvas.originX, y = GraphCanvas.originY;
		double scale = GraphCanvas.xScale;
		key(SOFT_RIGHT, LEFT, LEFT, FIRE, LEFT, DOWN); // Move Axes
		assertEquals(x + (int) scale, GraphCanvas.originX);
		assertEquals(y - (int) scale, GraphCanvas.originY);
		key(KEY_7);
		assertEquals(x, GraphCanvas.originX);
		assertEquals(y, GraphCanvas.originY);
		key(FIRE, RIGHT, FIRE, UP); // Zoom
		assertEquals(2 * scale, GraphCanvas.xScale, 0);
		key(DOWN);
		assertEquals(scale, GraphCanvas.xScale, 0);

		key(FIRE, RIGHT, RIGHT, FIRE); // Show Linear
		Object line = field(g, "currentFunction");
		key(KEY_7);
		assertNotSame(line, field(g, "currentFunction"));
		assertEquals(1, ((CurveFunction) field(g, "currentFunction")).kind);

		ListCanvas menus = (ListCanvas) field(g, "screen");
		int[][] keysAndScreens = { { POUND, 1 }, { STAR, 2 }, { SOFT_LEFT, 2 } };
		for (int[] k : keysAndScreens) {
			key(k[0]);
			assertSame(menus, current());
			assertEquals(k[1], menus.getSelected());
			key(k[0]); // the same key goes back
			assertSame(g, current());
		}
	}
}
