package unnamed;

/**
 * Receives the application's numbered events (10001 splash done, 10004-10011 dialogs and SMS).
 */
public interface EventHandler {
	public void HandleEvent(int code, Object source, Object param1, Object param2);
}
