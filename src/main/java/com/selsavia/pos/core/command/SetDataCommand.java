/*
 * Broadcasts one message of type 18000 to every member of an alias and succeeds only if every
 * reply does.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

public class SetDataCommand extends BaseCommand {
	private final CommMessage outgoingMessage;

	public SetDataCommand(String width, String height, String alias) throws MessagingException {
		outgoingMessage = CommManager.createMessage(getPOSId(), alias, 18000,
			new String[] {String.valueOf(width)}, UTF8Converter.stringToUTF8(height));
	}

	public boolean process() throws RecoverableException {
		CommMessage[] commResults = CommManager.sendToAllMembers(outgoingMessage);
		boolean success = true;
		// Stops at the first failed reply; an empty result array yields true.
		for (int i = 0; i < commResults.length; i++) {
			if (!commResults[i].hasSucceeded()) {
				success = false;
				break;
			}
		}
		return success;
	}
}
