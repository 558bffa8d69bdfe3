package com.selsavia.arch.exception;

/**
 * An exception of this class represents something went wrong, but not because
 * of the application; it was raised from an external condition, such as the
 * end-user trying to perform an invalid action (for example, querying for a
 * data without the needed parameters). Do not use it internally. Use
 * unexpected{} exceptions instead. Business exceptions should be used to notify
 * the end-user of attempt to perform an action that cannot be completed because
 * of an external condition.
 * 
 */
public class BusinessException extends BaseException {

	private String msgKey;

	/**
	 * @param message
	 *            Indicates why this exception occurred.
	 * @param msgKey
	 *            the key that was used to retrieve the message.
	 * @see BaseException
	 */
	public BusinessException(String message, String msgKey) {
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
