package unnamed;

/**
 * A leaf which is only drawn while it is marked as visible.
 */
public final class VisibleNode extends Node {
	/**
	 * Render this geometry if it has been designated as visible
	 * 
	 * @param layer
	 *            The layer into which the leaf is drawn
	 */
	public final void update(Layer layer) {
		// Node.update itself does not check visible, so the flag is tested here.
		if (visible) {
			super.update(layer);
		}
	}
}
