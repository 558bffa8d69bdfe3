package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where file not found
 * 
 */
public class FileNotFoundException extends UnrecoverableException {

	/**
	 * Initializes the <code>parameter</code> with <code>value</code> and the 
	 * <code>message</code> with a user defined message
	 *  
	 * @param message User defined custom message
	 * @param parameterValue Value of the parameter to be subsituted in the message
	 */
	public FileNotFoundException(String message, Object parameterValue) {
		super(message, parameterValue);
	}

	/**
	 * Initializes the exception with a message and a nested throwable.
	 * @param arg0  A string that describes the error or exception condition
	 * @param arg1  The nested throwable
	 */
	public FileNotFoundException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}
}
