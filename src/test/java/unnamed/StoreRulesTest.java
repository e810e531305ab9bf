/*
 * Tests that an EntryStore keeps its slots packed after a delete, and that the packing survives
 * reopening the store by name. They also check that a Snapshot round-trips through its text form
 * inside a RecordItem.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

/** Slots of a record list, and the text form of a drawing. */
public class StoreRulesTest {
	@Test
	public void slotsMoveDownOnDeleteAndKeepAfterReload() {
		Phone.start();
		EntryStore store = new EntryStore("rules_db", 3);
		for (int i = 0; i < 3; i++) {
			RecordItem item = new RecordItem(new Snapshot(new Vector()));
			item.snapshot.mode = i;
			item.slot = i;
			store.addEntry(item);
		}
		// All three slots of a capacity-3 store are filled, so no free slot is found.
		assertEquals(-1, store.findFreeSlot(0));
		store.removeEntry(0);
		// Deleting slot 0 moves the later entries down, leaving slot 2 as the free one.
		assertEquals(2, store.findFreeSlot(0));
		EntryStore reloaded = new EntryStore("rules_db", 3);
		assertEquals(2, reloaded.entryCount);
		for (int i = 0; i < 2; i++) {
			assertEquals(i, reloaded.entries[i].slot);
			// Modes 1 and 2 show these are the entries that were in slots 1 and 2 before the
			// delete.
			assertEquals(i + 1, ((RecordItem) reloaded.entries[i]).snapshot.mode);
		}
		assertNull(reloaded.entries[2]);
	}

	@Test
	public void snapshotTextKeepsTitleDateAndPoints() {
		Vector points = new Vector();
		points.addElement(new Point(-1, 20));
		points.addElement(new Point(3, -4));
		Snapshot sent = new Snapshot(points);
		sent.title = "Bo, Li (5550100)";
		sent.mode = 2;
		sent.centerX = -3;
		sent.centerY = 7;
		sent.createdAt = new Date(1234567890123L);
		// The leading "3,1," is read as slot 3 and unread, as the next two assertions check.
		RecordItem item = new RecordItem(9, "3,1," + sent.serialize());
		Snapshot got = item.snapshot;
		assertEquals(3, item.slot);
		assertEquals(true, item.unread);
		assertEquals("3,1," + sent.serialize(), item.getText());
		assertEquals(sent.title, got.title);
		assertEquals(sent.createdAt, got.createdAt);
		assertEquals(-1, got.points[0].xCoord);
		assertEquals(-4, got.points[1].yCoord);
		assertEquals(2, got.mode);
		assertEquals(-3, got.centerX);
		assertEquals(7, got.centerY);
		// An untitled snapshot comes back with an empty title, not null.
		assertEquals("", new Snapshot(new Snapshot(new Vector()).serialize()).title);
	}
}
