package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering product mix issues
 * 
 */
public class ProductMixException extends UnrecoverableException {

	public ProductMixException(String message, Object parameterValue) {
		super(message, parameterValue);
	}
}
