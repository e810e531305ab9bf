package unnamed;

import MG.MathGraph;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends an SMS on its own thread, either an invitation to download the
 * application or a serialized snapshot, and reports the result to an event
 * handler.
 */
public final class SmsSender implements Runnable {

	public int mode = 0;
	public String address;
	public String inviter = null;
	public MessageConnection connection = null;
	private String url;
	private int port;
	public Snapshot drawing;
	private EventHandler handler = null;
	public String appName;

	/**
	 * Initializes application specific read/write properties.
	 * 
	 * @param handler
	 *            The handler that is told whether the SMS was sent.
	 */
	public SmsSender(EventHandler handler) {
		this.handler = handler;
		port = MathGraph.SMS_PORT;
	}

	/**
	 * Sends an invitation when mode is 1, or the serialized snapshot when mode
	 * is 2, then resets the mode.
	 */
	public final void run() {
		// Mode 1 sends to the bare address. Mode 2 adds the port so the message reaches an
		// SmsReceiver listening there. Other modes send nothing.
		switch (mode) {
		case 1: {
			url = "sms://" + address;
			try {
				// Any earlier connection is closed before a new one is opened for this address.
				if (connection != null) {
					connection.close();
				}
				connection = (MessageConnection) Connector.open(url);
				final TextMessage msg = (TextMessage) connection
						.newMessage(MessageConnection.TEXT_MESSAGE);
				// appName must be non-null; otherwise toLowerCase throws and the failure event is
				// reported.
				msg.setPayloadText(inviter + " invites you to download "
						+ appName + " at " + "http://downloads.example/"
						+ appName.toLowerCase() + ".jad");
				connection.send(msg);
				handler.HandleEvent(10010, null, null, null);
			} catch (Exception e) {
				// Any failure in either mode, including opening the connection, reports the same
				// event.
				handler
						.HandleEvent(10011, null, null,
								null);
			}
		}
			break;
		case 2: {
			url = "sms://" + address + ":" + port;
			final String message = drawing.serialize();
			try {
				if (connection != null) {
					connection.close();
				}
				connection = (MessageConnection) Connector.open(url);
				final TextMessage msg = (TextMessage) connection
						.newMessage(MessageConnection.TEXT_MESSAGE);
				msg.setPayloadText(message);
				connection.send(msg);
				handler.HandleEvent(10009, null, null, null);
			} catch (Exception e) {
				handler
						.HandleEvent(10011, null, null,
								null);
			}
		}
			break;
		default:
			break;
		}

		// Reset so that running again without a new mode sends nothing.
		mode = 0;
	}

}
