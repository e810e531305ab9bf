/*
 * Fills the inbox's five slots with one-point drawings and checks the row order, the sender and
 * time cells, and the row colours. It then checks that a sixth arrival is refused while the count
 * stays at five, and that loading and deleting entries update the colours and numbering.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import MG.MathGraph;

/** The inbox's rules: five slots, newest first, unread rows blue, read ones black. */
public class InboxTest {
	private static final int GREY = 0xFF888888, BLUE = 0xFF0000FF, BLACK = 0xFF000000;

	/** Drawing i, one point (i,i), arrives from number 555000i as SmsReceiver posts it. */
	private static void receive(int i) {
		// The caption of each row names its point, and the sender cell shows the name carried in
		// the text followed by the number.
		MathGraph.graphCanvas.HandleEvent(10008, "1,0,0,0,0,1," + i + "," + i + ",Bo", "555000" + i,
				new Date(109, 2, 5, 0, 7)); // 5 March 2009, 0:07
	}

	@Test
	public void fiveDrawingsNewestFirstUnreadBlueSixthRefused() {
		Phone.startPastSplash(false);
		TextItem.dateFormat = 2; // setup: YYYY.MM.DD, 12 hours
		TextItem.timeFormat = 1;
		for (int i = 1; i <= 5; i++)
			receive(i);
		Phone.await("There are 5 new drawings in your inbox.");
		Phone.command("Open Inbox");
		TextStyle inbox = ((ListCanvas) Phone.current()).getItem(4);
		assertArrayEquals(new String[] { "return", "1) (5,5)", "2) (4,4)", "3) (3,3)", "4) (2,2)",
				"5) (1,1)" }, inbox.lines);
		assertEquals("    Bo (5550005)", inbox.cells[0][1]);
		// The 12-hour format turns the 0:07 receive time into 12:07.
		assertEquals("    2009.3.5 12:07", inbox.cells[1][1]);
		assertArrayEquals(new int[] { GREY, BLUE, BLUE, BLUE, BLUE, BLUE }, inbox.rowColors);

		Phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE); // loads (4,4)
		receive(6);
		Phone.await("A new drawing sent by Bo (5550006) was discarded - Delete items from the inbox!");
		assertEquals(5, ((EntryStore) Phone.field(MathGraph.graphCanvas, "inbox")).entryCount);
		Phone.command("OK");
		inbox = ((ListCanvas) Phone.smsCenter(1)).getItem(4);
		assertEquals("2) (4,4)", inbox.lines[2]);
		// Loading the second row made it read, so it turned from blue to black; the refused
		// drawing left the list unchanged.
		assertArrayEquals(new int[] { GREY, BLUE, BLACK, BLUE, BLUE, BLUE }, inbox.rowColors);

		Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.POUND, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.command("Yes"); // deletes (3,3)
		// Deleting the third row moves the later entries up and renumbers them, and their colours
		// move with them.
		assertArrayEquals(new String[] { "return", "1) (5,5)", "2) (4,4)", "3) (2,2)", "4) (1,1)" },
				inbox.lines);
		assertArrayEquals(new int[] { GREY, BLUE, BLACK, BLUE, BLUE }, inbox.rowColors);
	}
}
