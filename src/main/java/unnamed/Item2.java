package unnamed;

/**
 * Abstracts an entry of a RecordList, with its slot index and its record
 * id.
 */
public abstract class Item2 {
	/**
	 * -1 marks a value that has not been set.
	 */
	public int slot = -1;
	public int recordId = -1;

	/**
	 * 
	 * @return The static text of this item.
	 */
	public abstract String getText();

}
