package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where triggered by decompression issue
 * 
 */
public class DecompressionException extends UnrecoverableException {


	public DecompressionException(String message) {
		super(message);
	}
	
	public DecompressionException(String message, Throwable nestedThrowable) {
		super(message, nestedThrowable);
	}

}
