package unnamed;

/**
 * Receives the key codes that a menu screen does not handle itself.
 */
public interface EventListener {
	public void onAction(int code);
}
