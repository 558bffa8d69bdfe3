/*
 * Unrecoverable exception for invalid product configuration. It forwards a message plus a product
 * id, parameter array or cause to UnrecoverableException.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where product configuration is invalid
 * 
 */
public class InvalidProductConfigurationException extends UnrecoverableException {

	/**
	 * A String product id binds here at compile time rather than to the Object overload below.
	 * Both make the same super call, so the result does not differ.
	 */
	public InvalidProductConfigurationException(String message, String prodId) {
		super(message, prodId);
	}

    public InvalidProductConfigurationException(String message){
        super(message);
    }

	public InvalidProductConfigurationException(String message, Throwable nestedThrowable) {
		super(message, nestedThrowable);
	}

	public InvalidProductConfigurationException(String message, Object[] parameterValues) {
		super(message, parameterValues);
	}

	/**
	 * Any non-String, non-array, non-Throwable id arrives here. A literal null id fails to compile
	 * as ambiguous unless it is cast.
	 */
	public InvalidProductConfigurationException(String message, Object prodId) {
		super(message, prodId);
	}

	public InvalidProductConfigurationException(String message, Object[] parameterValues,
			Throwable nestedThrowable) {
		super(message, parameterValues, nestedThrowable);
	}

}
