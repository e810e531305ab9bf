package unnamed;

/**
 * Splits a string into the values between a delimiter character.
 */
public final class Tokenizer {
	private String input = null;
	private char delimiter = ',';
	private int tokenStart = 0;
	/**
	 * Starting at -1 makes the first token begin at index 0.
	 */
	private int tokenEnd = -1;

	public Tokenizer(String text, char delimiterCharacter) {
		input = text;
		delimiter = delimiterCharacter;
	}

	/**
	 * Returns the next value and advances past its delimiter.
	 * 
	 * @return Substring of the next delimiter confined string.
	 */
	public final String nextToken() {
		int length = input.length();
		tokenStart = tokenEnd + 1;

		if (tokenStart >= length) {
			throw new IndexOutOfBoundsException(
					"No more values left - \"iStart\" parameter is out of bound");
		}

		// For example, "a,,b" gives "a", "", "b". A trailing delimiter yields no empty last token,
		// and an empty input throws on the first call.
		tokenEnd = input.indexOf(delimiter, tokenStart);

		if (tokenEnd == -1) {
			tokenEnd = length;
		}
		return input.substring(tokenStart, tokenEnd);
	}
}
