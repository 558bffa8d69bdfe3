/*
 * Unrecoverable exception for a missing product. It forwards a message with a product id,
 * parameters or cause to UnrecoverableException.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where product not found
 * 
 */
public class ProductNotFoundException extends UnrecoverableException {

	/**
	 * A String id resolves here, and other objects resolve to the Object overload. A bare null id
	 * is ambiguous at compile time and needs a cast.
	 */
	public ProductNotFoundException(String message, String prodId) {
		super(message, prodId);
	}

    public ProductNotFoundException(String message){
        super(message);
    }

	public ProductNotFoundException(String message, Throwable nestedThrowable) {
		super(message, nestedThrowable);
	}

	public ProductNotFoundException(String message, Object[] parameterValues) {
		super(message, parameterValues);
	}

	public ProductNotFoundException(String message, Object prodId) {
		super(message, prodId);
	}

	public ProductNotFoundException(String message, Object[] parameterValues,
			Throwable nestedThrowable) {
		super(message, parameterValues, nestedThrowable);
	}

}
