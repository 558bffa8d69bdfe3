package com.selsavia.arch.messaging.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

/**
 *
 * The purpose of this command is to request speed of service (SOS) data.
 * The reply payload is kept as XML.
 *
 */

public class RequestSpeedOfServiceCommand implements ActionCommandInterface {
	/**
	 * Values for reportType. They are sent as decimal text in the first payload field.
	 */
	public static final int TYPE_STANDARD_REPORT = 1;
	public static final int TYPE_TANDEM_REPORT = 2;
	public static final int TYPE_AUDIT_REPORT = 3;
	private StringBuffer xmlSpeedOfService;
	private final CommMessage outgoingMessage;
	
	public RequestSpeedOfServiceCommand(String senderId, String destinationId, int reportType, String reportData) throws MessagingException {
		outgoingMessage = CommManager.createMessage(senderId, destinationId, 1008, new String[] {
			Integer.toString(reportType), // Report type. One of three exposed by this interface.
			reportData});    // Report type data.
	}
	/**
	 * On success the reply payload is decoded as UTF-8 and kept. On failure false is returned and
	 * the earlier XML is left as it was; it is null before any success.
	 */
	public boolean process() throws RecoverableException {
		CommMessage incomingMessage = CommManager.send(outgoingMessage);
		if (incomingMessage.hasSucceeded()){
			xmlSpeedOfService = new StringBuffer(UTF8Converter.utf8ToString(incomingMessage.getPayload()));
			return true;
		}
		return false;
	}
	public StringBuffer getXmlSpeedOfService() {
		return xmlSpeedOfService;
	}
}
