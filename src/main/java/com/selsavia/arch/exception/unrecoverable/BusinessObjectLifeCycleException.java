/*
 * Unrecoverable exception whose two constructors pass a message, and optionally a parameter array,
 * straight to UnrecoverableException.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

public class BusinessObjectLifeCycleException extends UnrecoverableException {

	public BusinessObjectLifeCycleException(String message) {
		super(message);
	}

	public BusinessObjectLifeCycleException(String message,
			Object[] parameterValues) {
		super(message, parameterValues);
	}

}
