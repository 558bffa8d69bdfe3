/*
 * Unrecoverable exception for order storage failures, built from a message and an optional cause.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

public class StoreOrderException extends UnrecoverableException{
	public StoreOrderException(String arg0) {
		super(arg0);
	}
	public StoreOrderException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}
}
