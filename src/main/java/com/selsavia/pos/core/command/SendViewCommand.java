/*
 * Sends a view, or its XML text, to a destination alias as a UTF-8 payload with message type
 * 51100, and keeps the reply payload for the caller.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

public class SendViewCommand extends BaseCommand {
	private final CommMessage outgoingMessage;

	private byte[] payload;
	public SendViewCommand(String destAlias, IView view) throws MessagingException {
		 // A view is reduced to its XML text and then takes the string path.
		 this(destAlias,view.toXML().toString());
	}
	
	public SendViewCommand(String destAlias, String view) throws MessagingException {
		byte[] sBytes = UTF8Converter.stringToUTF8(view);
		outgoingMessage = CommManager.createMessage(getPOSId(), destAlias, 51100, sBytes);
	}

	public boolean process() throws RecoverableException {
		CommMessage res = CommManager.send(outgoingMessage);
		// Stored whether or not the reply succeeded, so getPayload can return error content; it is
		// null until process runs.
		payload = res.getPayload();
		return res.hasSucceeded();
	}

	public byte[] getPayload() {
		return payload;
	}
}
