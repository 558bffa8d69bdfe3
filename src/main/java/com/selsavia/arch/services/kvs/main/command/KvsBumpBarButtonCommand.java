/*
 * Builds one outgoing message when constructed and sends it on process(), which returns whether
 * the send succeeded. The convenience constructors wrap their extra arguments into a parameter
 * array and pass it to the array constructor. The public static flag is shared state:
 * KvsPrintPressedCommand reads it to decide whether to record the replying printer.
 */
package com.selsavia.arch.services.kvs.main.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

public class KvsBumpBarButtonCommand implements ActionCommandInterface {

	private final CommMessage outgoingMessage;

	public KvsBumpBarButtonCommand(String senderId, String receipientId, int messageType)
			throws MessagingException {
		this(null, senderId, receipientId, messageType);
	}

	public KvsBumpBarButtonCommand(String senderId, String recipientId, int messageType,
			String arg) throws MessagingException {
		this(new String[] { arg }, senderId, recipientId, messageType);
	}

	public KvsBumpBarButtonCommand(String senderId, String recipientId, int messageType,
			int index) throws MessagingException {
		// The index travels as its decimal text, so 3 is sent as the parameter "3".
		this(new String[] { Integer.toString(index) }, senderId, recipientId, messageType);
	}

	public KvsBumpBarButtonCommand(String senderId, String recipientId, int messageType,
			String arg1, String arg2) throws MessagingException {
		this(new String[] { arg1, arg2 }, senderId, recipientId, messageType);
	}

	public KvsBumpBarButtonCommand(String[] params, String senderId, String recipientId,
			int messageType) throws MessagingException {
		// A null array, as passed by the three-argument constructor, selects the createMessage
		// overload without parameters. An empty array still goes to the parameterised overload.
		if (params == null) {
			outgoingMessage = CommManager.createMessage(senderId, recipientId, messageType);
		} else {
			outgoingMessage = CommManager.createMessage(senderId, recipientId, messageType,
					params);
		}
	}

	@Override
	public boolean process() throws RecoverableException {
		// The message is built only once, so calling process() again resends the same message.
		return CommManager.send(outgoingMessage).hasSucceeded();
	}

	public static boolean flag = false;
}
