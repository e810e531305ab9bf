package unnamed;

/**
 * A stored drawing: its snapshot and its unread flag.
 */
public final class RecordItem extends Item2 {
	public Snapshot snapshot;
	/**
	 * True while the drawing is unread.
	 */
	public boolean active;

	/**
	 * A new entry starts unread.
	 */
	public RecordItem(Snapshot drawing) {
		snapshot = drawing;
		active = true;
	}

	/**
	 * Parses a record written by getText.
	 * 
	 * @param recordId
	 *            The record id, kept as end.
	 * @param record
	 *            "slot,unread,snapshot" where unread is 1 or 0 and snapshot is Snapshot.serialize().
	 */
	public RecordItem(int recordId, String record) {
		Tokenizer tokens = new Tokenizer(record, ',');
		String slot = tokens.nextToken();
		String flag = tokens.nextToken();
		start = Integer.parseInt(slot);
		active = flag.equals("1");
		end = recordId;
		snapshot = new Snapshot(record.substring(slot.length() + flag.length() + 2));
	}

	/**
	 * @return The record text: "slot,unread,snapshot".
	 */
	public String getText() {
		return new StringBuffer().append(start).append(',').append(active ? 1 : 0).append(',')
				.append(snapshot.serialize()).toString();
	}
}
