/*
 * Unrecoverable exception for order query failures, built from a message and an optional cause.
 */
package com.selsavia.arch.exception.unrecoverable;

import com.selsavia.arch.exception.UnrecoverableException;

public class QueryOrderInfoException extends UnrecoverableException{
	public QueryOrderInfoException(String arg0) {
		super(arg0);
	}
	public QueryOrderInfoException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}
}
