package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Date;

import org.junit.Test;

import MG.MathGraph;

/** Job 2: the list screens, with their rows, cursor and scroll markers. */
public class ListCanvasTest {
	private static int[] s;

	/** Pixels of colour rgb in row r of the list (the highlight's band). */
	private static int row(int rgb, int r) {
		int top = 17 + BaseCanvas.lineHeight + 3 + r * (BaseCanvas.lineHeight + 1);
		return count(s, rgb, 11, top, BaseCanvas.pageWidth, top + BaseCanvas.lineHeight + 1);
	}

	/** Pixels of colour rgb in the up (0) or down (1) marker. */
	private static int marker(int rgb, int down) {
		int y = down == 0 ? 17 + BaseCanvas.lineHeight + 6 : BaseCanvas.pageHeight - 22;
		return count(s, rgb, 3, y, 9, y + 4);
	}

	@Test
	public void drawsTitleRowsColoursCursorAndMarkers() {
		startPastSplash(false);
		key(KEY_0, RIGHT, RIGHT, FIRE, FIRE); // Add Point
		for (int i = 0; i < 11; i++)
			key(KEY_0, FIRE, FIRE);
		key(POUND, FIRE, DOWN, DOWN, FIRE, POUND); // disable the 13th point, list the points
		s = screen(); // scrolled to the 13th point, on the last row
		assertTrue(row(0xAAAAAA, 10) > 0 && row(0, 10) == 0 && row(0xFFFF55, 10) > 200);
		assertTrue(row(0, 9) > 0 && row(0xFFFF55, 9) == 0);
		assertTrue(marker(0, 0) > 3 && marker(0xAAAAAA, 1) > 3);
		key(DOWN); // wraps to the top
		s = screen();
		assertTrue(marker(0xAAAAAA, 0) > 3 && marker(0, 1) > 3);
		assertTrue(row(0xAAAAAA, 0) > 0 && row(0, 0) == 0 && row(0xFFFF55, 0) > 200); // "return"

		key(STAR); // main menu
		s = screen();
		assertTrue(count(s, 0xFFFFFF, 0, 18, BaseCanvas.pageWidth, 31) > 20); // title
		assertTrue(row(0, 1) > 0 && row(0xFFFF55, 1) == 0);

		GraphCanvas canvas = MathGraph.graphCanvas;
		canvas.HandleEvent(10008, canvas.buildDrawing().serialize(), "Bob", new Date());
		command("Open Inbox");
		s = screen();
		assertTrue(row(0x0000FF, 1) > 0); // unread entry
		assertTrue(row(0x888888, 2) > 0); // its sender, in grey
	}
}
