package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where triggered by problem in loading from Workflow engine 
 * 
 */
public class WflLoadingException extends UnrecoverableException {

	public WflLoadingException(String aMessage)
	{
		super(aMessage);
	}

	public WflLoadingException(String aMessage, Throwable nestedException)
	{
		super(aMessage, nestedException);
	}
}
