package com.selsavia.arch.exception;

public class AppletException extends UnexpectedException {

	private String msgKey;
	private String forward;

	public AppletException(String message, Throwable rootCause) {
		super(message, rootCause);
		setRootCause(rootCause);
	}

	public AppletException(String message, Throwable rootCause, String forward) {
		super(message, rootCause);
		setRootCause(rootCause);
		setForward(forward);
	}

	/**
	 * @param message
	 *            Indicates why this exception occurred.
	 * @param msgKey
	 *            the key that was used to retrieve the message.
	 * @see BaseException
	 */
	public AppletException(String message, String msgKey) {
		super(message);
		this.msgKey = msgKey;
	}

	public void setForward(String forward) {
		this.forward = forward;
	}

	public String getForward() {
		return this.forward;
	}

	/**
	 * @return the msgKey
	 */
	public String getMessageKey() {
		return msgKey;
	}
}
