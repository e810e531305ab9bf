package unnamed;

import MG.MathGraph;

import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Initializes a SMS receiving port and listens for messsages.
 */
public final class SmsReceiver implements Runnable, MessageListener {
	private MessageConnection connection;
	/**
	 * Static, so clearing it stops every receiver, each after its next wake-up.
	 */
	public static volatile boolean running = true;
	private int pendingCount;
	private EventHandler handler = null;
	private int port;

	/**
	 * Stores the handler and starts the listening thread.
	 * 
	 * @param handler
	 *            The handler that will parse the received SMS's contents.
	 */
	public SmsReceiver(final EventHandler handler) {
		this.handler = handler;
		port = MathGraph.SMS_PORT;
		// The thread starts inside the constructor, after handler and port are set, because run
		// reads both.
		new Thread(this).start();
	}

	/**
	 * Method called when a message is received.
	 * 
	 * @param conn
	 *            The connection on which the message arrived.
	 */
	public final void notifyIncomingMessage(final MessageConnection conn) {
		signal();
	}

	/**
	 * Counts a pending message and wakes the receiving thread.
	 */
	private synchronized void signal() {
		// Counting gives each message that arrives while the thread is busy its own receive.
		pendingCount++;
		this.notify();
	}

	/**
	 * Closes the connection, if one was opened.
	 */
	public final void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Processes returned SMS message on separate thread.
	 */
	public final void run() {
		try {
			connection = (MessageConnection) Connector.open("sms://:" + port);
			connection.setMessageListener(this);
		} catch (Exception e) {
		}

		while (running) {
			Message msg = null;
			final String address;

			synchronized (this) {
				if (pendingCount == 0) {
					try {
						wait();
					} catch (InterruptedException e) {
						// Ignore
					}
				}
				// One receive is made per counted notification.
				pendingCount--;
			}

			try {
				msg = connection.receive();
			} catch (IOException e) {
			}

			if (msg != null) {
				// The address must contain ':' after index 6; otherwise substring is given -1 and
				// throws.
				address = msg.getAddress();
				// sender number between "sms://" and the port separator
				final String senderNumber = address.substring(6,
						address.indexOf(':', 6));
				final Date timeStamp = msg.getTimestamp();
				// Non-text messages are received and then dropped.
				if (msg instanceof TextMessage) {
					final String payload = ((TextMessage) msg).getPayloadText();
					handler.HandleEvent(10008, payload, senderNumber,
							timeStamp);
				}
			}
		}
	}
}
