package unnamed;

/**
 * A record list of stored drawings (RecordItem entries).
 */
public final class EntryStore extends RecordList {
	public EntryStore(String name, int capacity) {
		super(name, capacity);
	}

	protected final Item2 parseEntry(int id, String record) {
		return new RecordItem(id, record);
	}
}
