/*
 * Stand-in for the phone network: the text message the stand-in SMS connection makes and
 * delivers, for the Wireless Messaging API (WMA 1.1) that no package registry serves.
 */
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

/**
 * A text message with a fixed address and timestamp.
 */
final class SmsTextMessage implements TextMessage {

	private final String address;
	private final Date timestamp;
	private String payloadText;

	/**
	 * @param address
	 *            The destination (message to send) or the sender (received message); may be null.
	 * @param timestamp
	 *            The time a received message was sent; null for a message to send.
	 * @param payloadText
	 *            The text; may be null.
	 */
	SmsTextMessage(String address, Date timestamp, String payloadText) {
		this.address = address;
		this.timestamp = timestamp;
		this.payloadText = payloadText;
	}

	public String getAddress() {
		return address;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getPayloadText() {
		return payloadText;
	}

	public void setPayloadText(String data) {
		payloadText = data;
	}
}
