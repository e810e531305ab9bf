package unnamed;

/**
 * The root container, whose paints are the defaults the nodes inherit: none.
 */
public final class DefaultTextStyle extends ChildContainer {
	public DefaultTextStyle() {
		fillPaint = Color.NONE;
		strokePaint = Color.NONE;
	}
}
