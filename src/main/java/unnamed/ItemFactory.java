package unnamed;

import MG.MathGraph;

/**
 * Factory for making just static text items.
 * 
 */
public final class ItemFactory extends RecordList {
	/**
	 * Creates the factory.
	 * 
	 * @param storeName
	 *            Passed on to the base list.
	 */
	public ItemFactory(final String storeName) {
		super(storeName, MathGraph.MAX_SETUP_RMS_SIZE);
	}

	/**
	 * Creates a new static text item.
	 * 
	 * @param id
	 *            The record id
	 * @param record
	 *            The record text from which to parse the item
	 */
	protected final Item2 parseEntry(final int id, final String record) {
		// Every record becomes a TextItem regardless of its content; id is passed on unchanged.
		return new TextItem(id, record);
	}
}
