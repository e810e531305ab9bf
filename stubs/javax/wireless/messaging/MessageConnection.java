/*
 * Stand-in for the Wireless Messaging API (WMA 1.1, JSR 120), which no package registry serves.
 * Only the members this application calls are declared.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * A connection that sends and receives messages, opened through
 * {@link javax.microedition.io.Connector}: "sms://:PORT" opens a receiving (server) connection,
 * "sms://NUMBER" and "sms://NUMBER:PORT" sending (client) ones.
 */
public interface MessageConnection extends Connection {

	/** The message type of a {@link TextMessage}, for {@link #newMessage(String)}. */
	String TEXT_MESSAGE = "text";

	/**
	 * Makes a new message of the given type. On a client connection its address is the
	 * connection's URL; on a server connection no address is set.
	 * 
	 * @throws IllegalArgumentException
	 *             if the type is not supported.
	 */
	Message newMessage(String type);

	/**
	 * Sends a message to the address it holds.
	 * 
	 * @throws IOException
	 *             if the message cannot be sent or the connection is closed.
	 */
	void send(Message msg) throws IOException, InterruptedIOException;

	/**
	 * Returns the next incoming message on a server connection, blocking until one arrives.
	 * 
	 * @throws IOException
	 *             if this is a client connection or the connection is (or gets) closed.
	 */
	Message receive() throws IOException, InterruptedIOException;

	/**
	 * Registers the listener told of incoming messages on a server connection; null removes it.
	 * 
	 * @throws IOException
	 *             if this is a client connection or the connection is closed.
	 */
	void setMessageListener(MessageListener l) throws IOException;
}
