package unnamed;

/**
 * A node that holds a growable list of child nodes.
 */
public class ChildContainer extends Node {
	public int childCount;
	private Node[] children;

	/*
	 * Class methods
	 */

	/**
	 * Creates an empty container.
	 */
	public ChildContainer() {
		// Starts with room for 4 children; the array doubles whenever it is full: 4, 8, 16.
		children = new Node[4];
	}

	/**
	 * Adds a child node and makes this container its parent.
	 * 
	 * @param shape
	 *            The shape to be drawn in this one's frame.
	 * @param angle
	 *            Not used.
	 */
	public final void addChild(Node shape, int angle) {
		if (-1 > childCount) {
			return;
		}

		if (childCount == children.length) {
			final Node[] appendBuffer = new Node[childCount << 1];
			System.arraycopy(children, 0, appendBuffer, 0, childCount);
			children = appendBuffer;
		}
		// shape must not be null, since it is stored and then dereferenced. The parent is
		// reassigned, but a child added to two containers stays in both arrays.
		children[childCount++] = shape;
		shape.parent = this;
	}

	/**
	 * Updates every child if this container is visible.
	 * 
	 * @param layer
	 *            The object in which the shape will be rendered
	 */
	public void update(Layer layer) {
		// An invisible container skips its whole subtree; the container draws no path of its own.
		if (childCount == 0 || !visible) {
			return;
		}

		for (int i = 0; i < childCount; i++) {
			Node child;
			if ((child = children[i]) != null) {
				child.update(layer);
			}
		}
	}
	
	/**
	 * Accumulates all child bounding boxes and stores them as this node's
	 * bounds.
	 * 
	 * @return Rectangle describing this shape geometry's inclusive bounds
	 */
	public final Rect getBounds() {
		// Uses each child's last stored bounds. Children never measured or updated return null and
		// are left out.
		bounds = new Rect();
		for (int i = 0; i < childCount; i++) {
			Node node;
			if ((node = children[i]) != null) {
				Rect r;
				if ((r = node.getBounds()) != null) {
					bounds.union(r);
				}
			}
		}

		return (bounds);
	}

	/**
	 * Accumulates bounding boxes for all leaves and returns them as this
	 * node's.
	 * 
	 * @param layer
	 *            The drawing layer to be measured
	 * @return The bounding box of all leaves in this subtree
	 */
	public final Rect measure(Layer layer) {
		// This local shadows the field, so the result is not stored; getBounds rebuilds it from
		// the children instead.
		Rect bounds = new Rect();
		for (int i = 0; i < childCount; i++) {
			Node node;
			if ((node = children[i]) != null) {
				Rect r;
				if ((r = node.measure(layer)) != null) {
					bounds.union(r);
				}
			}
		}

		return (bounds);
	}
}
