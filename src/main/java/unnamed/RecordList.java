/*
 * Loads each record of a named RecordStore into a fixed-size array of Item2 entries through the
 * subclass's parseEntry, and writes entries back through addEntry, saveEntry and removeEntry. The
 * constructor opens the store, creating it if needed, and loads it, so parseEntry runs before any
 * subclass constructor body. Store errors are caught and dropped, and openStore returns null on
 * failure.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the records of a RecordStore in fixed slots: an entry's slot is its index in entries and
 * its recordId is its record id.
 */
public abstract class RecordList
{
	public RecordStore store;
	public final Item2[] entries;
	public int capacity;
	public int entryCount = 0;
	public String storeName;

	/**
	 * The returned item's slot picks its array index; a slot of -1 drops the record.
	 */
	protected abstract Item2 parseEntry(int id, String record);

	public RecordList(String strName, int cap)
	{
		capacity = cap;
		storeName = strName;
		entries = new Item2[capacity];
		store = openStore(storeName);
		load();
	}
	public static RecordStore openStore(String strName){
		RecordStore tempStore = null;
		try{
			tempStore = RecordStore.openRecordStore(strName, true);
		}
		catch (Exception e){
		}
		return tempStore;
	}

	public final int getRecordCount()
	{
		int num = -1;
		try{
			num = store.getNumRecords();
		}
		catch (Exception e){
		}
		return num;
	}

	public final void load()
	{
		try{
			// Caps the records read at the array size.
			int count = entries.length;
			for (int i = 0; i < capacity; i++){
				entries[i] = null;
			}
			entryCount = 0;
			if (store.getNumRecords() > 0) {
			      RecordEnumeration renum = store.enumerateRecords(null, null, false);
			      while (renum.hasNextElement() && count != 0){
			      	int id = renum.nextRecordId();
			      	Item2 tempItem = parseEntry(id,(new String(store.getRecord(id))));
			      	if (tempItem.slot > -1){
						entries[tempItem.slot] = tempItem;
						entryCount++;
					}	
					count--;
			      }
			}
		}
		catch (Exception e){
		}
	}

	public final void saveEntry(int index)
	{
		if (index > -1){
			if (entries[index] != null){
				Item2 tempItem = entries[index];
				byte[] text = tempItem.getText().getBytes();
				try{
					store.setRecord(tempItem.recordId, text, 0, text.length);
				}
				catch (Exception e){
				}
			}
		}
	}

	public final void addEntry(Item2 item)
	{
		if (item != null){
			if (item.slot > -1){
				byte[] text = item.getText().getBytes();
				try{
					entries[item.slot] = item;
					// If addRecord fails, the slot is cleared and entryCount is left unchanged.
					entries[item.slot].recordId = store.addRecord(text, 0, text.length);
					entryCount++;
				}
				catch (Exception e){
					entries[item.slot] = null;
				}
			}
		}
	}

	public final void removeEntry(int index)
	{
		try{
			store.deleteRecord(entries[index].recordId);
			entries[index].recordId = -1;
			entryCount--;
		}
		catch (Exception e){
		}
		entries[index] = null;

		int i;
		// Shifts following entries down one until the first empty slot, renumbering and rewriting
		// each. Example: entries 0 to 3, removing 1 moves 2 to 1 and 3 to 2, then clears 3.
		for (i = index + 1; (i < capacity) && (entries[i] != null); i++){
			entries[i-1] = entries[i];
			entries[i-1].slot = i - 1;
			saveEntry(i - 1);
		}
		entries[i-1] = null;
	}

	public final boolean isEmpty()
	{
		if (entryCount == 0){
			return true;
		}
		return false;
	}
	public final boolean isFull()
	{
		if (entryCount == capacity){
			return true;
		}
		return false;
	}
	/**
	 * Returns the first empty slot, or -1 when every slot is taken.
	 */
	public final int findFreeSlot(int index)
	{
		int slotid = -1;
		for (int i = 0; i < capacity; i++)
			if (entries[i] == null)
			{
				slotid = i;
				break;
			}
		return slotid;
	}
}
