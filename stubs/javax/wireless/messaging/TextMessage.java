/*
 * Stand-in for the Wireless Messaging API (WMA 1.1, JSR 120), which no package registry serves.
 * Only the members this application calls are declared.
 */
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {

	/**
	 * Returns the payload text, or null if none is set.
	 */
	String getPayloadText();

	/**
	 * Sets the payload text; null clears it.
	 */
	void setPayloadText(String data);
}
