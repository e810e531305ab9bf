/*
 * Stand-in for the Wireless Messaging API (WMA 1.1, JSR 120), which no package registry serves.
 * Only the members this application calls are declared.
 */
package javax.wireless.messaging;

/**
 * Told when a message arrives on a receiving connection. The message itself is then fetched with
 * {@link MessageConnection#receive()}; this method should return quickly.
 */
public interface MessageListener {

	/**
	 * Called when an incoming message has arrived and is ready to be received.
	 * 
	 * @param conn
	 *            The connection on which the message arrived.
	 */
	void notifyIncomingMessage(MessageConnection conn);
}
