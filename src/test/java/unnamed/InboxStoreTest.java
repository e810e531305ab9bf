/*
 * Delivers a drawing on an emptied file store and restarts the MIDlet in its own class loader, so
 * the reloaded inbox entry is read by reflection only. It then opens the entry through the menus
 * and checks that it is now read and that its stored record begins with two zero fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import MG.MathGraph;

/** Job 5: the inbox keeps received drawings with title, time and unread flag. */
public class InboxStoreTest {
	@Test
	public void receivedDrawingSurvivesRestartAndLoadingMarksItRead() throws Exception {
		Phone.startPastSplash(true);
		// A fixed instant, so that createdAt read back after the restart can be compared with it
		// for equality.
		Date at = new Date(1700000000000L);
		MathGraph.graphCanvas.HandleEvent(10008, MathGraph.graphCanvas.buildDrawing().serialize(), "5550100", at);
		Phone.restart();
		Phone.key(Phone.FIRE);
		Object canvas = Phone.current();
		Object inbox = Phone.field(canvas, "inbox");
		Object entry = ((Object[]) Phone.field(inbox, "entries"))[0];
		Object snapshot = Phone.field(entry, "snapshot");
		assertEquals("Ann Lee (5550100)", Phone.field(snapshot, "title"));
		assertEquals(at, Phone.field(snapshot, "createdAt"));
		assertEquals(true, Phone.field(entry, "unread"));

		// SMS Center, Inbox, the first message
		Phone.key(Phone.STAR, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertEquals(canvas, Phone.current());
		assertEquals(false, Phone.field(entry, "unread"));
		RecordStore store = (RecordStore) Phone.field(inbox, "store");
		assertEquals("0,0,", new String(store.getRecord((Integer) Phone.field(entry, "recordId"))).substring(0, 4));
	}
}
