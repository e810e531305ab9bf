package unnamed;

import java.util.Date;
import java.util.Vector;

import MG.MathGraph;

/**
 * A drawing: its points, title, mode, plot centre and creation time, as text for storage and SMS.
 */
public final class Snapshot {
	public Point[] points;
	public String title = "";
	public int mode;
	/**
	 * World x and y at the plot centre.
	 */
	public int centerX;
	public int centerY;
	public Date createdAt;

	/**
	 * Copies the points now, so later edits do not change this drawing. createdAt is the build
	 * time.
	 */
	public Snapshot(Vector source) {
		points = new Point[source.size()];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Point((Point) source.elementAt(i));
		}
		createdAt = new Date();
	}

	public Snapshot(Snapshot other) {
		points = new Point[other.points.length];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Point(other.points[i]);
		}
		title = other.title;
		mode = other.mode;
		centerX = other.centerX;
		centerY = other.centerY;
		createdAt = new Date(other.createdAt.getTime());
	}

	/**
	 * Parses the text of serialize().
	 */
	public Snapshot(String data) {
		Tokenizer tokens = new Tokenizer(data, ',');
		// The version field; there is only one version so far.
		tokens.nextToken();
		mode = Integer.parseInt(tokens.nextToken());
		centerX = Integer.parseInt(tokens.nextToken());
		centerY = Integer.parseInt(tokens.nextToken());
		createdAt = new Date(Long.parseLong(tokens.nextToken()));
		int count = Integer.parseInt(tokens.nextToken());
		points = new Point[count];
		for (int i = 0; i < count; i++) {
			int x = Integer.parseInt(tokens.nextToken());
			points[i] = new Point(x, Integer.parseInt(tokens.nextToken()));
		}
		// The title is all the text after the delimiter that follows the last point, so it may be
		// empty or hold any character.
		int at = 0;
		for (int i = 0; i < 6 + 2 * count; i++) {
			at = data.indexOf(',', at) + 1;
		}
		title = data.substring(at);
	}

	/**
	 * @return "version,mode,centreX,centreY,createdAtMillis,count,x1,y1,...,xn,yn,title"; the title
	 *         is last, after a delimiter even when empty.
	 */
	public String serialize() {
		StringBuffer text = new StringBuffer();
		text.append(MathGraph.CURRENT_CODEC_STRING_VERSION).append(',').append(mode).append(',')
				.append(centerX).append(',').append(centerY).append(',').append(createdAt.getTime())
				.append(',').append(points.length).append(',');
		for (int i = 0; i < points.length; i++) {
			text.append(points[i].xCoord).append(',').append(points[i].yCoord).append(',');
		}
		return text.append(title).toString();
	}
}
