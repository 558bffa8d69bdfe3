package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where a parameter assertion fails
 * 
 */
public class ParameterAssertionException extends UnrecoverableException {

	public ParameterAssertionException(String message, Object[] objects) {
		super(message, objects);
	}

}
