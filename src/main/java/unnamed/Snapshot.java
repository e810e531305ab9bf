package unnamed;

import java.util.Date;
import java.util.Vector;

import MG.MathGraph;

/**
 * A drawing: its points, title, mode, plot centre and creation time, as text for storage and SMS.
 */
public final class Snapshot {
	public Point[] items;
	public String title = "";
	public int mode;
	/**
	 * World x and y at the plot centre.
	 */
	public int bestScore;
	public int level;
	public Date createdAt;

	/**
	 * Copies the points now, so later edits do not change this drawing. createdAt is the build
	 * time.
	 */
	public Snapshot(Vector points) {
		items = new Point[points.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = new Point((Point) points.elementAt(i));
		}
		createdAt = new Date();
	}

	public Snapshot(Snapshot other) {
		items = new Point[other.items.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new Point(other.items[i]);
		}
		title = other.title;
		mode = other.mode;
		bestScore = other.bestScore;
		level = other.level;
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
		bestScore = Integer.parseInt(tokens.nextToken());
		level = Integer.parseInt(tokens.nextToken());
		createdAt = new Date(Long.parseLong(tokens.nextToken()));
		int count = Integer.parseInt(tokens.nextToken());
		items = new Point[count];
		for (int i = 0; i < count; i++) {
			int x = Integer.parseInt(tokens.nextToken());
			items[i] = new Point(x, Integer.parseInt(tokens.nextToken()));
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
				.append(bestScore).append(',').append(level).append(',').append(createdAt.getTime())
				.append(',').append(items.length).append(',');
		for (int i = 0; i < items.length; i++) {
			text.append(items[i].xCoord).append(',').append(items[i].yCoord).append(',');
		}
		return text.append(title).toString();
	}
}
