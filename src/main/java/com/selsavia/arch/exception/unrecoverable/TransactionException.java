/*
 * Unrecoverable exception for transaction processing failures. It passes a message with one
 * parameter, a parameter array or a cause to UnrecoverableException.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where triggered by transaction processing issue 
 * 
 */
public class TransactionException extends UnrecoverableException {

	public TransactionException(String message) {
		super(message);
	}
	
	public TransactionException(String message, Object[] parameterValues ) {
		super(message, parameterValues);
	}
	
	/**
	 * Any single non-array, non-Throwable value lands here. A literal null second argument is
	 * ambiguous between the array and Throwable overloads.
	 */
	public TransactionException(String message, Object parameterValue) {
		super(message, parameterValue);
	}
	
	public TransactionException(String message, Throwable nestedThrowable)
	{
		super(message, nestedThrowable);
	}

}
