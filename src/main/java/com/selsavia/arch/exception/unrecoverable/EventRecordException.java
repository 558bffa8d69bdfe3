/*
 * Unrecoverable exception for event record failures. Its four constructors forward a message, with
 * optional parameter array and cause, to UnrecoverableException.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

/**
 *  Class of exception caused by event record
 * 
 */
public class EventRecordException extends UnrecoverableException {

    /**
     * One counter shared by every instance. Because it is public, static and not final, any class
     * can change it.
     */
    public static int count = 0;

	public EventRecordException(String message) {
		super(message);
	}

	public EventRecordException(String message, Object[] parameterValues) {
		super(message, parameterValues);
	}

	public EventRecordException(String message, Throwable nestedThrowable) {
		super(message, nestedThrowable);
	}

	public EventRecordException(String message, Object[] parameterValues, Throwable nestedThrowable) {
		super(message, parameterValues, nestedThrowable);
	}

}
