package unnamed;

/**
 * Integer and 16.16 fixed point helpers of the renderer.
 */
public final class MathUtil {

	public static int abs(int a) {
		return a < 0 ? -a : a;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	/** Product of two 16.16 values. */
	public static int mul(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	/** Quotient of two 16.16 values. */
	public static int div(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	/** Rounds a 16.16 value to an int. */
	public static int toInt(int a) {
		return (a + 0x8000) >> 16;
	}

	/** Length of a 16.16 vector, in 16.16. */
	public static int len(int dx, int dy) {
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}

	/** Length of an int vector, as an int. */
	public static int distance(int dx, int dy) {
		return len(dx, dy);
	}

	/** A growth of at least need, and at least step. */
	public static int grow(int need, int step) {
		return max(need, step);
	}

	/** v times the 16.16 factor f, rounded. */
	public static int scale(int f, int v) {
		return (int) (((long) f * v + 0x8000) >> 16);
	}
}
