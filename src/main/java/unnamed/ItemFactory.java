package unnamed;

/**
 * Factory for making just static text items.
 * 
 */
public final class ItemFactory extends RecordList {
	/**
	 * Creates the factory.
	 * 
	 * @param container
	 *            Passed on to the base list.
	 */
	public ItemFactory(final String container) {
		super(container, 1);
	}

	/**
	 * Creates a new static text item.
	 * 
	 * @param position
	 *            The cursor for the parser's origin
	 * @param text
	 *            A fragment of text from which to parse the item
	 */
	protected final Item2 parseEntry(final int position, final String text) {
		// Every fragment becomes a TextItem regardless of its content; position is passed on
		// unchanged.
		return new TextItem(position, text);
	}
}
