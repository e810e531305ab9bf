package unnamed;

public final class Point
{
	public int xCoord;
	public int yCoord;
	private String label;
	boolean enabled;

	public Point(int x, int y)
	{
		label = "";
		xCoord = x;
		yCoord = y;
		enabled = true;
	}

	public Point (Point p){
		label = p.label;
		xCoord = p.xCoord;
		yCoord = p.yCoord;
		enabled = p.enabled;
	}

	/**
	 * nextInt() % n is negative for negative draws, so coordinates range over -(n-1) to n-1. A
	 * range truncated to 0 throws ArithmeticException.
	 */
	Point(String c)	//constructor to generate a random point
	{
		if (c.equalsIgnoreCase("random"))
		{
			xCoord = GraphCanvas.random.nextInt() % (int)(((GraphCanvas.plotWidth / GraphCanvas.xScale) + GraphCanvas.originX));
			yCoord = GraphCanvas.random.nextInt() % (int)(GraphCanvas.originY - (GraphCanvas.plotHeight / GraphCanvas.yScale));
			enabled = true;

			label = "";
		}
		else
		{
			label = c;
			xCoord = 123456789;
			yCoord = 123456789;
			enabled = false;
		}
	}

	/**
	 * Label and enabled must also match, so Point(3,4) equals a random point at (3,4) but not a
	 * labelled one.
	 */
	public final boolean sameAs(Point m)
	{
		if (xCoord == m.xCoord &&
			yCoord == m.yCoord &&
			label.equalsIgnoreCase(m.label) &&
			enabled == m.enabled)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
