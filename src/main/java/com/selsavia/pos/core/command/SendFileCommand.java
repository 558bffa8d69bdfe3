/*
 * Sends one file's contents to the way station or to a given alias as message type 22000. The
 * whole file is read into memory when the command is built, so process only sends.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.FileHelper;

import java.io.File;

public class SendFileCommand extends BaseCommand {
	private final CommMessage outgoingMessage;

    public SendFileCommand(String fn, String fullFileName, boolean isLast) throws MessagingException {
		// A null alias means the way station is the destination.
		this(fn,fullFileName,isLast, null);
	}
   
    
    /**
     * fn is the local file that is read; fullFileName is only the name placed in the first
     * parameter.
     */
    public SendFileCommand(String fn, String fullFileName, boolean isLast, String pickupAlias) throws MessagingException {
		byte[] bytes = null;
		try {
			bytes = FileHelper.readBytes(new File(fn));
		} catch (Throwable e) {
			// Any read failure, errors included, is rethrown as MessagingException with the
			// original message but without its cause.
			throw new MessagingException(e.getMessage());
		}	
		outgoingMessage = CommManager.createMessage(
							getPOSId(),pickupAlias == null ? getWayStationName() : pickupAlias, 22000, new String[]{
									fullFileName, strings[0], strings[1], java.lang.Boolean.toString(isLast)},bytes);
	}

	public boolean process() throws RecoverableException {
		CommMessage response = CommManager.send(outgoingMessage);
		return response.hasSucceeded();
	}

	private static String strings[] = {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};

	// decodes the obfuscated string constants
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xa;
		}
		return chars;
	}

	private static String fromXorChars(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 14; break;
				case 1: key = 73; break;
				case 2: key = 36; break;
				case 3: key = 1; break;
				default: key = 10; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
