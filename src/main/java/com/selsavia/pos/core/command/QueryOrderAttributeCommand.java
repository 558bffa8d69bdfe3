/*
 * Queries an order's attributes by sending a kind 1018 request with the order key to a
 * caller-chosen queue and keeping the reply for the caller.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

public class QueryOrderAttributeCommand extends BaseCommand {

	private final String queueAlias;
	private final CommMessage outgoingMsg;
	private CommMessage incomingMessage;
	
	public QueryOrderAttributeCommand(String queueAlias, String orderKey) throws MessagingException {
		this.queueAlias = queueAlias;
		outgoingMsg = CommManager.createMessage(getPOSId(), commandName ,
				1018, new String[] {orderKey});
	}

	@Override
	public boolean process() throws RecoverableException {
		
		// There is no retry or exception handling here, so messaging errors reach the caller, and
		// a repeated call replaces the earlier reply.
		incomingMessage = CommManager.sendToFirstAvailableMember(outgoingMsg, queueAlias);
		return incomingMessage.hasSucceeded();
	}
	
	/**
	 * Returns null until process has been called; afterwards the caller reads reply parameters
	 * from this message.
	 */
	public CommMessage getIncomingMessage() {
		return incomingMessage;
	}
	
	private static String commandName = decode(toChars(""));

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x69;
		}
		return chars;
	}

	// XOR-decodes the command name
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 23;
				break;
			case 1:
				key = 94;
				break;
			case 2:
				key = 113;
				break;
			case 3:
				key = 106;
				break;
			default:
				key = 105;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
