package unnamed;

/**
 * A stored drawing: its snapshot and its unread flag.
 */
public final class RecordItem extends Item2 {
	public Snapshot snapshot;
	/**
	 * True while the drawing is unread.
	 */
	public boolean unread;

	/**
	 * A new entry starts unread.
	 */
	public RecordItem(Snapshot drawing) {
		snapshot = drawing;
		unread = true;
	}

	/**
	 * Parses a record written by getText.
	 * 
	 * @param recordId
	 *            The record id, kept as recordId.
	 * @param record
	 *            "slot,unread,snapshot" where unread is 1 or 0 and snapshot is Snapshot.serialize().
	 */
	public RecordItem(int id, String record) {
		Tokenizer tokens = new Tokenizer(record, ',');
		String slotText = tokens.nextToken();
		String unreadText = tokens.nextToken();
		slot = Integer.parseInt(slotText);
		unread = unreadText.equals("1");
		recordId = id;
		snapshot = new Snapshot(record.substring(slotText.length() + unreadText.length() + 2));
	}

	/**
	 * @return The record text: "slot,unread,snapshot".
	 */
	public String getText() {
		return new StringBuffer().append(slot).append(',').append(unread ? 1 : 0).append(',')
				.append(snapshot.serialize()).toString();
	}
}
