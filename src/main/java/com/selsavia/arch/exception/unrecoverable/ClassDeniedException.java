package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where triggered while denied class issue 
 * 
 */
public class ClassDeniedException extends UnrecoverableException {

	public ClassDeniedException(String message) {
		super(message);
	}
	
	public ClassDeniedException(String message, Object[] parameterValues ) {
		super(message, parameterValues);
	}

}
