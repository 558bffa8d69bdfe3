/*
 * Unrecoverable exception used to wrap other failures. It forwards a message with one parameter, a
 * parameter array or a cause to UnrecoverableException.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering wrapper exceptions
 *
 */
public class WrapperException extends UnrecoverableException {

	public WrapperException(String arg0) {
		super(arg0);
	}

	public WrapperException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	/**
	 * Chosen for a single value that is neither an array nor a Throwable. Those two types select
	 * their own overloads.
	 */
	public WrapperException(String message, Object parameter) {
		super(message,parameter);
	}

	public WrapperException(String message, Object[] parameterValues) {
		super(message, parameterValues);
	}

	public WrapperException(String message, Object[] parameterValues,
			Throwable nestedThrowable) {
		super(message, parameterValues, nestedThrowable);
	}
}
