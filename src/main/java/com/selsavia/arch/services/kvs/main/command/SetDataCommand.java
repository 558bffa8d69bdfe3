/*
 * Holds the sender, the receiver and a parameter array whose first entry is the type. On process()
 * it builds a fresh type 18000 message, sends it and returns whether the send succeeded. The first
 * constructor adds a value sent as a UTF-8 payload. The second appends extra strings after type1
 * and sends no payload.
 */
package com.selsavia.arch.services.kvs.main.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

public class SetDataCommand implements ActionCommandInterface {

	private final String sender;
	private final String receiver;
	private final String value;
	private final String[] type;

	public SetDataCommand(String sender, String type, String value, String receiver) {
		this.type = new String[1];
		this.type[0] = type;
		this.value = value;
		this.receiver = receiver;
		this.sender = sender;
	}

	public SetDataCommand(String sender, String type1, String[] type2, String receiver) {
		// For example, type1 "A" with type2 {"B","C"} gives {"A","B","C"}. A null type2 throws
		// NullPointerException here.
		this.type = new String[type2.length + 1];
		this.type[0] = type1;
		System.arraycopy(type2, 0, this.type, 1, type2.length);
		this.receiver = receiver;
		this.sender = sender;
		this.value = null;
	}
	
	public boolean process() throws RecoverableException {
		CommMessage message = null;
		// A null value selects the overload without a payload. This applies to the second
		// constructor, and also to the first one when it is given a null value.
		if (this.value == null) {
			message = CommManager.createMessage(sender, receiver,
					18000, type);
		} else {
			message = CommManager.createMessage(sender, receiver,
					18000, type, UTF8Converter.stringToUTF8(value));
		}
		return CommManager.send(message).hasSucceeded();
	}
}
