package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import MG.MathGraph;

/** Job 3: the archive menu saves, lists, loads and deletes drawings in five slots. */
public class ArchiveTest {
	/** Opens Archive from the main menu and picks the given row (1 Load, 2 Save, 3 Delete). */
	private static void archive(int row) {
		Phone.key(Phone.STAR, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		pick(row);
	}

	private static void pick(int row) {
		for (int i = 0; i < row; i++)
			Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
	}

	@Test
	public void archiveSavesLoadsAndDeletes() throws Exception {
		Phone.startPastSplash(false);
		GraphCanvas c = MathGraph.graphCanvas;
		// Adds a point moved to (1,2), shows the line, then moves the axes one unit.
		Phone.key(Phone.KEY_0, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.UP, Phone.UP, Phone.RIGHT, Phone.FIRE,
				Phone.KEY_0, Phone.RIGHT, Phone.FIRE);
		Phone.key(Phone.KEY_0, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.KEY_0);
		Object originX = Phone.field(c, "originX");
		archive(2);
		// Moves the axes back, adds a third point at (0,0) and fills the other four slots with that.
		Phone.key(Phone.KEY_0, Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
		for (int i = 0; i < 5; i++)
			archive(2);
		assertEquals("No more saving space - please delete some drawings", ((Alert) Phone.current()).getString());
		Phone.command("OK");

		ListCanvas screen = (ListCanvas) Phone.field(c, "screen");
		archive(1);
		assertEquals("(0,0)(1,2)", screen.getItem(7).lines[5]);
		assertEquals("(0,0)(0,0)(1,2)", screen.getItem(7).lines[1]);
		pick(5);
		assertEquals("(0,0)(1,2)", Phone.points(c));
		assertEquals(1, Phone.field(c, "modeIndex"));
		assertEquals(originX, Phone.field(c, "originX"));

		archive(3);
		pick(5);
		assertEquals("Are You Sure?", ((Alert) Phone.current()).getString());
		Phone.command("Yes");
		EntryStore store = (EntryStore) Phone.field(c, "archive");
		assertEquals(4, store.entryCount);
		assertNull(store.entries[4]);
		assertEquals(5, screen.getItem(8).lines.length);
		assertEquals("(0,0)(0,0)(1,2)", screen.getItem(8).lines[4]);
		assertEquals(0, store.entries[0].slot);
	}
}
