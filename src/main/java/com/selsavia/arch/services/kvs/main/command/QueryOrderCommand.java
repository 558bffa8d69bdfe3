/*
 * Sends a type 1011 request whose only parameter is the order id. When the reply succeeds, its
 * UTF-8 payload is decoded into the XML returned by getReceivedXMLOrderView. Call process() first,
 * because the XML stays null until a successful reply arrives.
 */
package com.selsavia.arch.services.kvs.main.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

public class QueryOrderCommand implements ActionCommandInterface {
	
	private final CommMessage outgoingMsg;
	private String receivedXml = null;
	
	public QueryOrderCommand(final String senderId, final String recipientId, final String orderId) throws MessagingException{
		outgoingMsg = CommManager.createMessage(senderId, recipientId, 1011, new String[] { orderId });
	}

	public boolean process() throws RecoverableException {
		final CommMessage recievedMsg = CommManager.send(outgoingMsg);
		if(recievedMsg.hasSucceeded()){
			receivedXml = UTF8Converter.utf8ToString(recievedMsg.getPayload());
			return true;
		} else{
			// A failed reply leaves XML from any earlier successful call in place.
			return false;
		}
	}

	public String getReceivedXMLOrderView() {
		return receivedXml;
	}

}
