/*
 * Sends a caller-supplied byte payload to the way station as message type 17040 and returns
 * whether it was accepted. Failures are logged, never thrown.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SaveOutageCommand extends BaseCommand {
	private final CommMessage outgoingMessage;
	/**
	 * An instance field, set at construction after the static table is filled, so strings[0] is
	 * already available.
	 */
	private Log log = LogFactory.getLog(strings[0]);

	public SaveOutageCommand(byte[] payload) throws MessagingException {
		// The way station name is looked up once, when the command is built, not when process
		// runs.
		outgoingMessage = CommManager.createMessage(
				getPOSId(), getWayStationName(),
				17040, payload);
	}

	public boolean process() throws RecoverableException {
		CommMessage res = null;
		try {
			res = CommManager.send(outgoingMessage);
			if (res.hasSucceeded()) {
				return true;
			}
			// Reached only on a failed reply; thrown errors go to the catch below and are logged
			// with their stack trace.
			log.error(strings[2]);
		} catch (Throwable e) {
			log.error(strings[1], e);
		}
		return false;
	}
	
	private static String strings[] = {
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
				case 0: key = 68; break;
				case 1: key = 34; break;
				case 2: key = 40; break;
				case 3: key = 85; break;
				default: key = 118; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
