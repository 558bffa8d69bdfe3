/*
 * Unrecoverable exception for JPOS failures. Every constructor only delegates to
 * UnrecoverableException with the same arguments.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering JPOS Exception
 * 
 */
public class I18nJposException extends UnrecoverableException {

	public I18nJposException(String arg0) {
		super(arg0);
	}

	public I18nJposException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	/**
	 * Passing an Object[] selects the array overload instead, and a Throwable selects the cause
	 * overload. Only other single values reach this one.
	 */
	public I18nJposException(String message, Object parameter) {
		super(message,parameter);
	}

	public I18nJposException(String message, Object[] parameterValues) {
		super(message, parameterValues);
	}

	public I18nJposException(String message, Object[] parameterValues,
			Throwable nestedThrowable) {
		super(message, parameterValues, nestedThrowable);
	}
}
