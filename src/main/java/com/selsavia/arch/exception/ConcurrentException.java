package com.selsavia.arch.exception;

public class ConcurrentException extends UnexpectedException {

	private String msgKey;


	/**
	 * @param message
	 * @param rootCause
	 * 
	 * @see BaseException
	 */
	public ConcurrentException(String message, Throwable rootCause) {
		super(message, rootCause);
		setRootCause(rootCause);
	}

	/**
	 * @param message
	 *            Indicates why this exception occurred.
	 * @param msgKey
	 *            the key that was used to retrieve the message.
	 * @see BaseException
	 */
	public ConcurrentException(String message, String msgKey) {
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
