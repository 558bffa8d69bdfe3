/*
 * Unrecoverable exception for compression failures. Each constructor forwards its message,
 * parameters and cause unchanged to the matching UnrecoverableException constructor.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where triggered by compression issue
 *
 */
public class CompressionException extends UnrecoverableException {


	public CompressionException(String message) {
		super(message);
	}

	public CompressionException(String message, Object[] parameterValues ) {
		super(message, parameterValues);
	}

	/**
	 * Overloads are chosen by the argument's static type. A Throwable or an Object[] goes to its
	 * own constructor, and any other single object lands here.
	 */
	public CompressionException(String message, Object parameterValue) {
		super(message, parameterValue);
	}

	public CompressionException(String message, Object[] parameterValues, Throwable nestedThrowable) {
		super(message, parameterValues, nestedThrowable);
	}

	public CompressionException(String message, Throwable nestedThrowable)
	{
		super(message, nestedThrowable);
	}

}
