package com.selsavia.arch.exception;

/**
 * Signals that the application does not have permissions to do this account.
 * 
 * @see BaseException
 */
public class AccessException extends BaseException {

	private String msgKey;

	/**
	 * @param message
	 *            Indicates why this exception occurred.
	 * @param msgKey
	 *            the key that was used to retrieve the message.
	 * @see BaseException
	 */
	public AccessException(String message, String msgKey) {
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
