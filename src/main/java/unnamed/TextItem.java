package unnamed;

/**
 * The setup record: full name, date format, time format and enhanced-graphics flag.
 */
public final class TextItem extends Item2 {
	/**
	 * Full name, date format index (0-2) and time format index (0-1). Class fields, as there is
	 * only one setup and the canvas reads them without the record.
	 */
	public static String text = "";
	public static short style = 0;
	public static short height = 0;
	/**
	 * Enhanced graphics flag, 1 or 0.
	 */
	public short width = 0;

	public TextItem() {
	}

	/**
	 * Parses a record written by getText.
	 * 
	 * @param recordId
	 *            The record id, kept as end.
	 * @param record
	 *            "slot,style,height,width,name"; the name is last, so it may hold any character.
	 */
	public TextItem(int recordId, String record) {
		Tokenizer tokens = new Tokenizer(record, ',');
		start = Integer.parseInt(tokens.nextToken());
		style = (short) Integer.parseInt(tokens.nextToken());
		height = (short) Integer.parseInt(tokens.nextToken());
		width = (short) Integer.parseInt(tokens.nextToken());
		int at = 0;
		for (int i = 0; i < 4; i++) {
			at = record.indexOf(',', at) + 1;
		}
		text = record.substring(at);
		end = recordId;
	}

	/**
	 * @return The record text: "slot,style,height,width,name".
	 */
	public String getText() {
		return new StringBuffer().append(start).append(',').append(style).append(',').append(height)
				.append(',').append(width).append(',').append(text).toString();
	}
}
