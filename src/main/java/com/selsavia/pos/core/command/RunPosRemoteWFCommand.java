/*
 * Sends a command line to a remote station as message type 23000 and reports whether the send
 * succeeded. The constructors only assemble the message, optionally with parameters and an
 * explicit sender id; the two without a sender use getPOSId(). process sends it once and logs the
 * payload, the destination and the outcome.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RunPosRemoteWFCommand extends BaseCommand {
	private final CommMessage outgoingMessage;

	/**
	 * Built by calling the helpers directly rather than reading strings, because static fields
	 * initialize in source order and the strings array below is still null at this point.
	 */
	private static final Log LOG = LogFactory.getLog(fromXorChars(toXorChars("")));

	public RunPosRemoteWFCommand(String wfImageAndCommandLineAsString,
			String pickupAlias) throws MessagingException {

		this(getPOSId(), wfImageAndCommandLineAsString, pickupAlias);
	}

	public RunPosRemoteWFCommand(String wfImageAndCommandLineAsString,
			String[] persistedParamtes, String pickupAlias)
			throws MessagingException {

		this(getPOSId(), wfImageAndCommandLineAsString, persistedParamtes,
				pickupAlias);
	}

	public RunPosRemoteWFCommand(String fromPOSId,
			String wfImageAndCommandLineAsString, String pickupAlias)
			throws MessagingException {

		// The command line travels as payload bytes in the platform default charset, and
		// pickupAlias is the destination.
		outgoingMessage = CommManager.createMessage(fromPOSId, pickupAlias,
				23000,
				wfImageAndCommandLineAsString.getBytes());
	}

	public RunPosRemoteWFCommand(String fromPOSId,
			String wfImageAndCommandLineAsString, String[] persistedParamtes,
			String pickupAlias) throws MessagingException {

		// Same as the constructor above, with the persisted parameters carried as message
		// parameters.
		outgoingMessage = CommManager.createMessage(fromPOSId, pickupAlias,
				23000, persistedParamtes,
				wfImageAndCommandLineAsString.getBytes());
	}

	public boolean process() throws RecoverableException {
		boolean isSkingPickupDone;

		CommMessage commMsgResponse = CommManager.send(outgoingMessage);

		isSkingPickupDone = commMsgResponse.hasSucceeded();

		// Logged for success and failure alike; strings[3] or strings[2] marks the outcome.
		LOG.info(strings[4]
				+ new String(outgoingMessage.getPayload()) + strings[1]
				+ outgoingMessage.getDestinationId() + strings[0]
				+ (isSkingPickupDone ? strings[3] : strings[2]));

		return isSkingPickupDone;
	}

	private static String strings[] = {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};

	// decodes the obfuscated string constants
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x76;
		}
		return chars;
	}

	private static String fromXorChars(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 49; break;
				case 1: key = 95; break;
				case 2: key = 75; break;
				case 3: key = 105; break;
				default: key = 118; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
