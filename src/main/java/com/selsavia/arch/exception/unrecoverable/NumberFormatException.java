/*
 * Unrecoverable exception for bad number formats. Inside this package, and wherever it is
 * imported, the simple name NumberFormatException means this class, not
 * java.lang.NumberFormatException.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where Number Format is wrong 
 * 
 */
public class NumberFormatException extends UnrecoverableException {

	public NumberFormatException(String message, Object[] objects) {
		super(message, objects);
	}

	public NumberFormatException(String message, Object paramName) {
		super(message, paramName);
	}

    public NumberFormatException(String message) {
        super(message);
    }

    public NumberFormatException(String message, Throwable nestedThrowable) {
        super(message, nestedThrowable);
    }

	/**
	 * Carries a message, a parameter array and a cause together, passing all three to the
	 * superclass.
	 */
	public NumberFormatException(String arg0, Object[] arg1, Throwable nestedThrowable) {

        super(arg0, arg1, nestedThrowable);
	}
}
