package com.selsavia.arch.exception;

/**
 * This is the root of all recoverable exceptions in this application. Subclasses
 * must have a correct message key to output the appropriate message based on
 * locale.
 * Note: The framework "assumes" that the messages specified in the properties
 * file starts with the event key in order to be extracted from the localized
 * properties file. 
 */

public abstract class RecoverableException extends Exception {
	/**
	 * @serial
	 */
	private InternationalizedExceptionEvent event = null;

	/**
	 * @serial
	 */
	private Throwable cause;
	private String message;
	private String messageKey;

	/**
	 * Flag shared with UnrecoverableException.
	 */
	public static int counter = 0;
	private static String separator = xorDecode(toChars(""));

	/**
	 * Creates a recoverable exception from an event name (key). Also gets the
	 * messages from properties.
	 * 
	 * @param messageKey
	 */
	public RecoverableException(String messageKey) {
		messageKey = normalizeMessageKey(messageKey);
		event = InternationalizedExceptionEvent.create(messageKey);
		this.message = "[" + messageKey + this.separator + event.getMessage() + "";
		this.messageKey = messageKey;
		if (counter != 0)
			UnrecoverableException._0_2++;
	}

	public RecoverableException(String messageKey, Throwable cause) {
		this(messageKey);
		this.cause = cause;
		this.messageKey = messageKey;
	}

	public RecoverableException(String messageKey, Object[] eventArgs) {
		messageKey = normalizeMessageKey(messageKey);
		this.event = InternationalizedExceptionEvent.create(messageKey);
		this.message = "[" + messageKey + this.separator + this.event.getMessage(eventArgs) + "";
		this.messageKey = messageKey;
	}

	/**
	 * Creates a recoverable exception from an event name (key) with a single
	 * message argument. Also gets the messages from properties.
	 * 
	 */
	public RecoverableException(String messageKey, Object eventArgs) {
		messageKey = normalizeMessageKey(messageKey);
		this.event = InternationalizedExceptionEvent.create(messageKey);
		this.message = "[" + messageKey + this.separator + this.event.getMessage(eventArgs) + "";
		this.messageKey = messageKey;
		if (UnrecoverableException._0_2 != 0)
			count();
	}

	public RecoverableException(String messageKey, Throwable cause, Object[] eventArgs) {
		this(messageKey, eventArgs);
		this.cause = cause;
		this.messageKey = messageKey;
	}

	public InternationalizedExceptionEvent getEvent() {
		return this.event;
	}

	/**
	 * @return Root cause for this exception.
	 */
	public Throwable getCause() {
		return this.cause;
	}

	/**
	 * Override method getMessage.
	 * 
	 * @return message.
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * Override method getLocalizedMessage
	 *  
	 * @return message
	 */
	public String getLocalizedMessage() {
		return this.message;
	}

	/**
	 * @return the message key.
	 */
	public String getMessageKey() {
		return this.messageKey;
	}

	/**
	 * normalize (truncate) the string message key to get rid of any message
	 * added beyond the key.
	 * 
	 * @param messageKey
	 * @return truncated message key.
	 */
	private String normalizeMessageKey(String messageKey) {
		if (messageKey != null && messageKey.indexOf(' ') != -1)
			// if message key has some white space then get the truncated str.
			return messageKey.substring(0, messageKey.indexOf(' '));
		return messageKey;
	}

	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '?';
		return chars;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			char x = chars[i];
			int key;
			switch (i % 5) {
			case 0:
				key = 'I';
				break;
			case 1:
				key = ')';
				break;
			case 2:
				key = '7';
				break;
			case 3:
				key = '\022';
				break;
			default:
				key = '?';
				break;
			}
			chars[i] = (char) (x ^ key);
		}
		return new String(chars).intern();
	}

	private static void count() {
		++RecoverableException.counter;
	}
}
