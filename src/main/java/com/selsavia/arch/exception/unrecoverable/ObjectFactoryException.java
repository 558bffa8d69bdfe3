package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where cannot get the Object Factory
 * 
 */
public class ObjectFactoryException extends UnrecoverableException {

	public ObjectFactoryException(String message, Object paramName) {
		super(message, paramName);
	}

    public ObjectFactoryException(String message, Object[] parameterValues) {
        super(message, parameterValues);
    }
}
