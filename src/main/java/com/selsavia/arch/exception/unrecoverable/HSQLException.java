/*
 * Unrecoverable exception for HSQL failures. It mirrors the UnrecoverableException constructors
 * one for one, adding no state of its own.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering HSQLException
 * 
 */
public class HSQLException extends UnrecoverableException {

	public HSQLException(String arg0) {
		super(arg0);
	}

	public HSQLException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	/**
	 * A String or other non-array object chooses this overload. A bare null second argument does
	 * not compile, because the Object[] and Throwable overloads tie.
	 */
	public HSQLException(String message, Object parameter) {
		super(message,parameter);
	}

	public HSQLException(String message, Object[] parameterValues) {
		super(message, parameterValues);
	}

	public HSQLException(String message, Object[] parameterValues,
			Throwable nestedThrowable) {
		super(message, parameterValues, nestedThrowable);
	}
}
