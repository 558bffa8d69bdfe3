package com.selsavia.arch.exception;

/**
 * This is the base class for the application's exceptions that carry a root
 * cause.
 */
public class BaseException extends Exception {

	private Throwable rootCause;

	/**
	 * Constructor for BaseException.
	 * 
	 */
	public BaseException() {
		super();
	}

	/**
	 * Constructor for Exception.
	 * 
	 * @param msg
	 *            The exception message.
	 */
	public BaseException(String msg) {
		super(msg);
	}

	/**
	 * Constructor for Exception, using cause. This is useful when you catch an
	 * exception that happens, for example, on the API, and now you want to send
	 * the same error to the UI, with the same root cause.
	 * 
	 * @param msg
	 *            The exception message.
	 * @param cause
	 *            The root cause exception.
	 */
	public BaseException(String msg, Throwable cause) {
		super(msg, cause);
		rootCause = cause;
	}

	public BaseException(Throwable cause) {
		super(cause.getLocalizedMessage(), cause);
		rootCause = cause;
	}

	/**
	 * Returns the rootCause.
	 * 
	 * @return the rootCause.
	 */
	public final Throwable getRootCause() {
		return rootCause;
	}

	/**
	 * Sets the rootCause.
	 * 
	 * @param rootCause
	 *            The rootCause to set.
	 */
	public void setRootCause(Throwable rootCause) {
		this.rootCause = rootCause;
	}

}
