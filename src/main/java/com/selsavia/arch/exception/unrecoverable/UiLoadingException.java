package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 * Exception class for covering situation where triggered by problem in loading from  UI engine 
 * 
 */
public class UiLoadingException extends UnrecoverableException {

	public UiLoadingException(String aMessage)
	{
		super(aMessage);
	}

	public UiLoadingException(String aMessage, Throwable nestedException)
	{
		super(aMessage, nestedException);
	}
}
