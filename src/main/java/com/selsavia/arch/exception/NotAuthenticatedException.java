package com.selsavia.arch.exception;

/**
 * Signals that user implicated by this operation does not have access to the
 * resource
 * 
 */
public class NotAuthenticatedException extends BaseException {

	private String msgKey;

	/**
	 * @param message
	 *            Indicates why this exception occurred.
	 * @param msgKey
	 *            the key that was used to retrieve the message.
	 * @see BaseException
	 */
	public NotAuthenticatedException(String message, String msgKey) {
		super(message);
		this.msgKey = msgKey;
	}

	/**
	 * @return the msgKey
	 */
	public String getMessageKey() {
		return msgKey;
	}
}
