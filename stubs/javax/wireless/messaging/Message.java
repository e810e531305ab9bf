/*
 * Stand-in for the Wireless Messaging API (WMA 1.1, JSR 120), which no package registry serves.
 * Only the members this application calls are declared.
 */
package javax.wireless.messaging;

import java.util.Date;

/**
 * A message sent or received through a {@link MessageConnection}.
 */
public interface Message {

	/**
	 * Returns the address: the destination of a message to be sent, or the sender of a received
	 * one, as an URL such as "sms://5550100:5328". May be null when no address is set.
	 */
	String getAddress();

	/**
	 * Returns the time a received message was sent, or null if it is not known (as for a message
	 * that has not been sent).
	 */
	Date getTimestamp();
}
