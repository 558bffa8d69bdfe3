package com.selsavia.way.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements a command that applies an update in POS terminal.
 */
public class ApplyUpdateCommand implements ActionCommandInterface {

	/** POS logger instance. */
	private static final Log LOG = LogFactory.getLog(ApplyUpdateCommand.class.getName());

	/** Outgoing communication message. */
	private final CommMessage outgoingMessage;

	/** Command result message. */
	private String resultMessage = "";

	/** Default send timeout. */
	private static final int TIMEOUT = 5 * 1000;

	/** Extended timeout. */
	private static final int EXTENDED_TIMEOUT = 10 * 1000;

	/** Used to indicate if the extended timeout should be applied. */
	private boolean useExtendedTimeout = false;

	/** Encoded string table. */
	private static final String[] STRINGS = { unmask(toChars("")),
			unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
			unmask(toChars("")), unmask(toChars("")), unmask(toChars("")) };

	/**
	 * Constructor. Creates the outgoing message necessary to apply the given
	 * updates.
	 * 
	 * @param wayId
	 *            POS way id.
	 * @param destId
	 *            Destination id (POS terminal).
	 * @param filesId
	 *            List of files that should be applied.
	 * @param dbpath
	 *            Path of database files.
	 * @param csvpath
	 *            Path of CSV files.
	 * @throws MessagingException
	 *             If any error occurs.
	 */
	public ApplyUpdateCommand(final String wayId, final String destId,
			final List filesId, final String dbpath, final String csvpath)
			throws MessagingException {
		StringBuffer param = new StringBuffer();

		Iterator it = filesId.iterator();
		while (it.hasNext()) {
			param.append((String) it.next());
			if (it.hasNext()) {
				param.append('|');
			}
		}

		// Creates the outgoing message.
		this.outgoingMessage = CommManager.createMessage(wayId, destId,
				19000, new String[] { dbpath,
						param.toString(), csvpath });
	}

	/**
	 * Constructor. Same as above, optionally using the extended timeout when
	 * sending the message.
	 */
	public ApplyUpdateCommand(final String wayId, final String destId,
			final List filesId, final String dbpath, final String csvpath,
			final boolean extendedTimeout) throws MessagingException {
		this.useExtendedTimeout = extendedTimeout;

		StringBuffer param = new StringBuffer();

		Iterator it = filesId.iterator();
		while (it.hasNext()) {
			param.append((String) it.next());
			if (it.hasNext()) {
				param.append('|');
			}
		}

		// Creates the outgoing message.
		this.outgoingMessage = CommManager.createMessage(wayId, destId,
				19000, new String[] { dbpath,
						param.toString(), csvpath });
	}

        /**
         * Constructor. Creates the outgoing message with no parameters.
         * @param wayId Way id of origin.
         * @param destId Way id of destination.
         * @throws MessagingException if something goes wrong.
         */
        public ApplyUpdateCommand(final String wayId, final String destId)
                throws MessagingException {

                // Creates the outgoing message.
                this.outgoingMessage = CommManager.createMessage(wayId, destId,
                        19001);
        }

	/**
	 * {@inheritDoc}
	 */
	public boolean process() throws RecoverableException {
		boolean success = true;

		try {

			CommMessage incomingMessage = null;

			// Send with timeout.
			if (this.useExtendedTimeout) {
				incomingMessage = CommManager.send(outgoingMessage,
						EXTENDED_TIMEOUT, EXTENDED_TIMEOUT);
			} else {
				incomingMessage = CommManager.send(outgoingMessage, TIMEOUT,
						TIMEOUT);
			}

			// Operation succeeded.
			if (incomingMessage.hasSucceeded()) {
				if (incomingMessage.getPayload() != null) {
					resultMessage = UTF8Converter.utf8ToString(incomingMessage
							.getPayload());
				} else {
					resultMessage = null;
				}
			} else {
				success = false;
				LOG.error(STRINGS[4]
						+ outgoingMessage.getDestinationId() + "");
				resultMessage = STRINGS[6];
			}
		} catch (MessagingException e) {
			LOG.warn(STRINGS[1] + outgoingMessage.getDestinationId()
					+ STRINGS[3] + e);
			success = false;
			resultMessage = STRINGS[0];
		} catch (Throwable e) {
			LOG.error(STRINGS[2] + outgoingMessage.getDestinationId()
					+ STRINGS[5], e);
			success = false;
			resultMessage = STRINGS[6];
		}

		// Operation successful.
		return success;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getResultMessage() {
		return resultMessage;
	}

	/**
	 * Converts an encoded string table entry to its characters.
	 */
	private static char[] toChars(final String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x21;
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
				key = 6;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 7;
				break;
			default:
				key = 33;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
