package unnamed;

/**
 * The setup record: full name, date format, time format and enhanced-graphics flag.
 */
public final class TextItem extends Item2 {
	/**
	 * Full name, date format index (0-2) and time format index (0-1). Class fields, as there is
	 * only one setup and the canvas reads them without the record.
	 */
	public static String fullName = "";
	public static short dateFormat = 0;
	public static short timeFormat = 0;
	/**
	 * Enhanced graphics flag, 1 or 0.
	 */
	public short enhancedGraphics = 0;

	public TextItem() {
	}

	/**
	 * Parses a record written by getText.
	 * 
	 * @param recordId
	 *            The record id, kept as recordId.
	 * @param record
	 *            "slot,dateFormat,timeFormat,enhancedGraphics,name"; the name is last, so it may hold any character.
	 */
	public TextItem(int id, String record) {
		Tokenizer tokens = new Tokenizer(record, ',');
		slot = Integer.parseInt(tokens.nextToken());
		dateFormat = (short) Integer.parseInt(tokens.nextToken());
		timeFormat = (short) Integer.parseInt(tokens.nextToken());
		enhancedGraphics = (short) Integer.parseInt(tokens.nextToken());
		int at = 0;
		for (int i = 0; i < 4; i++) {
			at = record.indexOf(',', at) + 1;
		}
		fullName = record.substring(at);
		recordId = id;
	}

	/**
	 * @return The record text: "slot,dateFormat,timeFormat,enhancedGraphics,name".
	 */
	public String getText() {
		return new StringBuffer().append(slot).append(',').append(dateFormat).append(',').append(timeFormat)
				.append(',').append(enhancedGraphics).append(',').append(fullName).toString();
	}
}
