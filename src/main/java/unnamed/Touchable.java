package unnamed;

/**
 * Told of a new drawing area size; notifyScreen asks it to pass the size on to its screen.
 */
public interface Touchable {
	public void onSizeChanged(int width, int height, boolean notifyScreen);
}
