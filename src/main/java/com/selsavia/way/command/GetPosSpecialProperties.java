package com.selsavia.way.command;

import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gets POS special properties.
 */
public class GetPosSpecialProperties extends AbstractActionCommandWay {

	/** POS logger instance. */
	private static final Log LOG = LogFactory
			.getLog(PosUpdateDateTime.class);

	/** Message to send. */
	private final CommMessage outgoingMsg;

	/** Property index */
	public static final int PROPERTY_SW_SCR_LOCK = 0;

	/** Operation timeout. */
	public static final int CONNECTION_TIMEOUT = 1000;

	/** Result. */
	private String[] properties = null;

	/** Encoded string table. */
	private static final String[] STRINGS = { unmask(toChars("")),
			unmask(toChars("")), unmask(toChars("")), unmask(toChars("")) };

	/**
	 * Constructor. Creates the outgoing message.
	 * 
	 * @throws MessagingException
	 *             If creating message fails.
	 */
	public GetPosSpecialProperties(final String posId) throws MessagingException {
		outgoingMsg = CommManager.createMessage(this.getWayId(), posId,
				19021);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean process() {
		try {
			// Sending message to POS.
			this.properties = null;
			CommMessage msg = null;
			boolean gotResponse = false;

			// Try up to 3 times.
			int counter = 1;
			do {
				try {
					// Send with timeout.
					msg = CommManager.send(this.outgoingMsg,
							CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);

					// Operation succeeded.
					if (msg.hasSucceeded()) {
						gotResponse = true;
						break;
					}

					// Final attempt.
					if (counter >= 3) {
						LOG.warn(STRINGS[2]
								+ this.outgoingMsg.getDestinationId()
								+ STRINGS[3]);
					}
				} catch (MessagingException e) {
					LOG
							.warn(""
									+ this.outgoingMsg.getDestinationId()
									+ STRINGS[0]);

					// Last iteration.
					if (counter >= 3) {
						throw e;
					}
				}
			} while (++counter <= 3);

			// Operation succeeded.
			if (msg.hasSucceeded()) {
				this.properties = msg.getParameters();
				return true;
			} else {
				return false;
			}

		} catch (Throwable e) {
			LOG.error(STRINGS[1], e);
			return false;
		}
	}

	/**
	 * Retrieves a POS special property.
	 * 
	 * @param index
	 *            Property index to be retrieved.
	 * @return Property value or <code>null</code> if property does not exist.
	 */
	public String getProperty(final int index) {
		if (this.properties != null && this.properties.length > index) {
			return this.properties[index];
		}

		return null;
	}

	/**
	 * Converts an encoded string table entry to its characters.
	 */
	private static char[] toChars(final String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x42;
		}
		return chars;
	}

	/**
	 * Decodes the given characters with a rotating XOR key.
	 */
	private static String unmask(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 91;
				break;
			case 1:
				key = 93;
				break;
			case 2:
				key = 11;
				break;
			case 3:
				key = 63;
				break;
			default:
				key = 66;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
