/*
 * Checked exception that SoapHelper raises when a request fails, times out or returns a reply that
 * cannot be parsed.
 */
package com.selsavia.arch.centralServerConnector;

public class SoapException extends Exception {
	public SoapException() {
		super();
	}

	public SoapException(String message) {
		super(message);
	}

	public SoapException(Throwable cause) {
		super(cause);
	}

	public SoapException(String message, Throwable cause) {
		super(message, cause);
	}

}
