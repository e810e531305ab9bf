package unnamed;

/**
 * A growable buffer of key / value integer pairs, stored as a series of
 * entries. Each entry records its start offset and its length in the shared
 * key and value arrays.
 */
final class PairBuffer {
	public int size;
	public int[] keys = new int[1024];
	public int[] values = new int[1024];
	/**
	 * count is the number of entries in starts and lengths; size is the number of key and value
	 * slots in use, reserved ones included, so it can exceed the sum of the lengths.
	 */
	public int count;
	public int[] starts = new int[128];
	public int[] lengths = new int[128];

	/**
	 * Creates an empty buffer with the default capacity.
	 */
	public PairBuffer() {
		size = 0;
		count = 0;
	}

	/**
	 * Empties the buffer and drops oversized arrays so they can be
	 * reallocated at their default capacity.
	 */
	public final void clear() {
		// Arrays that grew more than 64 slots past their default size are replaced; smaller growth
		// is kept for reuse.
		if (keys.length - 1024 > 64) {
			keys = new int[1024];
			values = new int[1024];
		}
		if (keys.length - 128 > 16) {
			starts = new int[128];
			lengths = new int[128];
		}
		size = 0;
		count = 0;
	}

	/**
	 * Add an array of key / value pairs and automatically increase the buffer
	 * if necesary.
	 * 
	 * @param k
	 *            The key array to be copied
	 * @param v
	 *            The value array to be copied
	 * @param length
	 *            The number of array items to be copied into the buffer
	 */
	public final void add(int[] k, final int[] v, final int length) {
		// With reserve equal to length, the entry occupies exactly the copied items.
		addRange(k, v, length, length);
	}

	/**
	 * Add an array of key / value pairs and automatically increase the buffer
	 * if necesary.
	 * 
	 * @param k
	 *            The key array to be copied
	 * @param v
	 *            The value array to be copied
	 * @param length
	 *            The number of array items to be copied into the buffer
	 * @param reserve
	 *            The number of array items to reserve in the buffer
	 */
	public final void addRange(final int[] k, final int[] v, final int length,
			final int reserve) {
		final int index = count;
		if (count + 1 > starts.length) {
			int growth = MathUtil.grow(1, 16);
			final int[] startBuffer = new int[count + growth];
			System.arraycopy(starts, 0, startBuffer, 0, count);
			starts = startBuffer;

			final int[] lengthBuffer = new int[count + growth];
			System.arraycopy(lengths, 0, lengthBuffer, 0, count);
			lengths = lengthBuffer;
		}
		// The entry begins at the current end of the used slots. size then advances by reserve,
		// not by length, so any slots after the copied items stay free for setLastEntry.
		starts[index] = size;
		lengths[index] = length;
		count++;
		// Capacity is ensured before size moves, because ensureCapacity copies only the first size
		// items.
		ensureCapacity(reserve);
		size += reserve;
		System.arraycopy(k, 0, keys, starts[index], lengths[index]);
		System.arraycopy(v, 0, values, starts[index], lengths[index]);
	}

	/**
	 * Overwrite the last entry at the point specified by "offset"
	 * 
	 * @param offset
	 *            The element number to overwrite
	 * @param key
	 *            New key to write
	 * @param value
	 *            New value to write
	 */
	public final void setLastEntry(final int offset, final int key,
			final int value) {
		// Requires at least one entry. offset counts from the start of the last entry and is not
		// checked against its reserve.
		final int index = count - 1;
		final int position = offset + starts[index];
		keys[position] = key;
		values[position] = value;
	}

	/**
	 * Expand the internal arrays in order to handle elements the user expects
	 * to add.
	 * 
	 * @param resize
	 *            The desired number of elements the user expects to add
	 */
	final void ensureCapacity(final int resize) {
		if (size + resize > keys.length) {
			int growth = MathUtil.grow(resize, 64);
			final int[] keyBuffer = new int[size + growth];
			System.arraycopy(keys, 0, keyBuffer, 0, size);
			keys = keyBuffer;

			final int[] valueBuffer = new int[size + growth];
			System.arraycopy(values, 0, valueBuffer, 0, size);
			values = valueBuffer;
		}
	}
}
