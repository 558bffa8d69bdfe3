package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where trigger in ModuleManagerRepository issue
 * 
 */
public class ModuleManagerRepositoryException extends UnrecoverableException {

	public ModuleManagerRepositoryException(String message, Object[] objects) {
		super(message, objects);
	}

	public ModuleManagerRepositoryException(String message, Object paramName) {
		super(message, paramName);
	}
}
