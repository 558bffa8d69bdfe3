/*
 * Unrecoverable exception for failed transaction updates. It forwards a message with a transaction
 * id, parameter array or cause to UnrecoverableException.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where transaction update issue happened
 * 
 */
public class TransactionUpdateException extends UnrecoverableException {

	/**
	 * A String transaction id binds to this overload and any other object to the Object one. Both
	 * call the same superclass constructor.
	 */
	public TransactionUpdateException(String message, String txnId) {
		super(message, txnId);
	}

    public TransactionUpdateException(String message){
        super(message);
    }

	public TransactionUpdateException(String message, Throwable nestedThrowable) {
		super(message, nestedThrowable);
	}

	public TransactionUpdateException(String message, Object[] parameterValues) {
		super(message, parameterValues);
	}

	public TransactionUpdateException(String message, Object txnId) {
		super(message, txnId);
	}

	/**
	 * The only overload that keeps both a parameter array and a nested cause.
	 */
	public TransactionUpdateException(String message, Object[] parameterValues,
			Throwable nestedThrowable) {
		super(message, parameterValues, nestedThrowable);
	}

}
