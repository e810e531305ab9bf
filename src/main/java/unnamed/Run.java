package unnamed;

/**
 * A span of subpixel columns [start, end) with how many subrows covered it.
 */
final class Run {
	int start;
	int end;
	int coverage;
	Run next;
}
