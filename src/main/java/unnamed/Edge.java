package unnamed;

/**
 * A polygon edge running down from (xTop, yTop) to (xBottom, yBottom), in whole output units.
 */
final class Edge {
	int xTop;
	int yTop;
	int xBottom;
	int yBottom;
	/** +1 for an edge drawn downward, -1 upward. */
	int winding;
	/** x change per row, 16.16. */
	int slope;
	/** x on the current row, 16.16. */
	int xFixed;
	/** x on the current row, rounded. */
	int xRow;
	Edge next;
	Edge nextInRow;
}
