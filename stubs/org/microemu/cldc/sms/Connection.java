/*
 * Stand-in for the phone network, for the Wireless Messaging API (WMA 1.1) that no package
 * registry serves. MicroEmulator's Connector opens protocol "sms" through this class.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * An SMS connection on a pretend phone whose own number is the system property
 * {@value #OWN_NUMBER_PROPERTY} (default {@value #DEFAULT_OWN_NUMBER}).
 * <p>
 * "sms://:PORT" opens a receiving connection on PORT (one per port); "sms://NUMBER" and
 * "sms://NUMBER:PORT" open sending ones. A text message sent to the own number with a port is
 * delivered a moment later to the receiving connection open on that port (and dropped if there is
 * none), with the sender address "sms://OWN_NUMBER:PORT" and the time it was sent. A message to any
 * other number, or without a port, leaves the phone: it is written to standard output as one
 * line "SMS to ADDRESS: TEXT". A message without a number cannot be sent (IOException).
 * <p>
 * MessageConnection is named here directly because MicroEmulator proxies the returned connection
 * over the interfaces its class declares.
 */
public class Connection implements ClosedConnection, MessageConnection {

	/** The system property holding the phone's own number. */
	public static final String OWN_NUMBER_PROPERTY = "sms.own.number";

	/** The own number used when the property is not set. */
	public static final String DEFAULT_OWN_NUMBER = "5550100";

	private static final String SCHEME = "sms://";

	/** How long the network takes to deliver a message to the own number. */
	private static final long DELIVERY_DELAY_MS = 300;

	/** Receiving connections by port; guarded by itself. */
	private static final Map<Integer, Connection> RECEIVERS = new HashMap<Integer, Connection>();

	/** The URL this connection was opened with; null for the instance the Connector makes. */
	private final String url;
	/** The port of a receiving connection; -1 for a sending one. */
	private final int serverPort;
	/** Messages received and not yet taken; guarded by this. */
	private final LinkedList<Message> inbox = new LinkedList<Message>();
	private MessageListener listener;
	private boolean closed;

	/**
	 * Made by MicroEmulator's Connector, which then calls {@link #open(String)}.
	 */
	public Connection() {
		this(null, -1);
	}

	private Connection(String url, int serverPort) {
		this.url = url;
		this.serverPort = serverPort;
	}

	/**
	 * Opens the connection for a full "sms://" URL.
	 * 
	 * @throws IOException
	 *             if a receiving connection is already open on the port.
	 * @throws IllegalArgumentException
	 *             if the URL is not an "sms://" URL or its port is not a number.
	 */
	public javax.microedition.io.Connection open(String name) throws IOException {
		if (!name.startsWith(SCHEME)) {
			throw new IllegalArgumentException("Not an sms URL: " + name);
		}
		final int colon = name.indexOf(':', SCHEME.length());
		if (colon != SCHEME.length()) {
			// A number, with or without a port, is a sending connection. A bad port fails here.
			if (colon >= 0) {
				Integer.parseInt(name.substring(colon + 1));
			}
			return new Connection(name, -1);
		}
		final int port = Integer.parseInt(name.substring(colon + 1));
		final Connection receiver = new Connection(name, port);
		synchronized (RECEIVERS) {
			if (RECEIVERS.containsKey(Integer.valueOf(port))) {
				throw new IOException("SMS port " + port + " is already in use");
			}
			RECEIVERS.put(Integer.valueOf(port), receiver);
		}
		return receiver;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Unsupported message type: " + type);
		}
		return new SmsTextMessage(serverPort < 0 ? url : null, null, null);
	}

	public void send(Message msg) throws IOException, InterruptedIOException {
		synchronized (this) {
			if (closed) {
				throw new IOException("Connection closed");
			}
		}
		if (!(msg instanceof TextMessage)) {
			throw new IOException("Only text messages can be sent");
		}
		final String address = msg.getAddress();
		if (address == null || !address.startsWith(SCHEME)) {
			throw new IOException("No recipient address: " + address);
		}
		final int colon = address.indexOf(':', SCHEME.length());
		final String number = colon < 0 ? address.substring(SCHEME.length()) : address.substring(
				SCHEME.length(), colon);
		if (number.length() == 0) {
			throw new IOException("No recipient number: " + address);
		}
		final String text = ((TextMessage) msg).getPayloadText();
		final String ownNumber = System.getProperty(OWN_NUMBER_PROPERTY, DEFAULT_OWN_NUMBER);
		if (colon < 0 || !number.equals(ownNumber)) {
			System.out.println("SMS to " + address + ": " + text);
			return;
		}
		final int port;
		try {
			port = Integer.parseInt(address.substring(colon + 1));
		} catch (NumberFormatException e) {
			throw new IOException("Bad port: " + address);
		}
		final Connection receiver;
		synchronized (RECEIVERS) {
			receiver = RECEIVERS.get(Integer.valueOf(port));
		}
		if (receiver != null) {
			final Message arriving = new SmsTextMessage(SCHEME + ownNumber + ":" + port, new Date(), text);
			// Like a real network, it arrives a moment after send returns, on the network's thread.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(DELIVERY_DELAY_MS);
					} catch (InterruptedException e) {
						// deliver at once
					}
					receiver.deliver(arriving);
				}
			}.start();
		}
	}

	/**
	 * Queues a message on this receiving connection and tells its listener.
	 */
	private void deliver(Message msg) {
		final MessageListener toTell;
		synchronized (this) {
			if (closed) {
				return;
			}
			inbox.addLast(msg);
			notifyAll();
			toTell = listener;
		}
		if (toTell != null) {
			toTell.notifyIncomingMessage(this);
		}
	}

	public synchronized Message receive() throws IOException, InterruptedIOException {
		checkReceiving();
		while (inbox.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new InterruptedIOException("Interrupted while receiving");
			}
			if (closed) {
				throw new IOException("Connection closed");
			}
		}
		return inbox.removeFirst();
	}

	public synchronized void setMessageListener(MessageListener l) throws IOException {
		checkReceiving();
		listener = l;
	}

	/**
	 * Closes the connection: a receiving one frees its port and ends any blocked receive.
	 * Closing again has no effect.
	 */
	public void close() throws IOException {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
			listener = null;
			notifyAll();
		}
		if (serverPort >= 0) {
			synchronized (RECEIVERS) {
				if (RECEIVERS.get(Integer.valueOf(serverPort)) == this) {
					RECEIVERS.remove(Integer.valueOf(serverPort));
				}
			}
		}
	}

	private void checkReceiving() throws IOException {
		if (closed) {
			throw new IOException("Connection closed");
		}
		if (serverPort < 0) {
			throw new IOException("Not a receiving connection: " + url);
		}
	}
}
