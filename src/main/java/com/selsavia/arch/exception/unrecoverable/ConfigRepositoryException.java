package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where triggered by Configuration Repository issue 
 * 
 */
public class ConfigRepositoryException extends UnrecoverableException {

	public ConfigRepositoryException(String message) {
		super(message);
	}

	public ConfigRepositoryException(String message, Object[] parameterValues) {
		super(message, parameterValues);
	}

	public ConfigRepositoryException(String message, Throwable nestedThrowable) {
		super(message, nestedThrowable);
	}
}
