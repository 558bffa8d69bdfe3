package com.selsavia.arch.exception;

import java.util.ArrayList;

/**
 * An exception of this class represents something trying to be changed is
 * invalid
 * 
 */
public class InvalidFieldsException extends BusinessException {

	private ArrayList fields;

	/**
	 * @param message
	 *            Indicates why this exception occurred.
	 * @param fields
	 *            List of fields that are invalid
	 * @param msgKey
	 *            the key that was used to retrieve the message.
	 * @see BaseException
	 */
	public InvalidFieldsException(String message, ArrayList fields, String msgKey) {
		super(message, msgKey);
		this.fields = fields;
	}

	public ArrayList getFields() {
		return fields;
	}
}
