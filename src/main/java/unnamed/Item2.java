package unnamed;

/**
 * Abstracts an item of a static text buffer, with its start and end
 * positions.
 */
public abstract class Item2 {
	/**
	 * -1 marks a position that has not been set.
	 */
	public int start = -1;
	public int end = -1;

	/**
	 * 
	 * @return The static text of this item.
	 */
	public abstract String getText();

}
