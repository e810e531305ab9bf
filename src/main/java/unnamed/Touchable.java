package unnamed;

/**
 * Told of a new drawing area size; notify asks it to pass the size on to its screen.
 */
public interface Touchable {
	public void onPointer(int x, int y, boolean notify);
}
