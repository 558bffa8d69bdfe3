/*
 * Resolves an event key to a localized error message through the shared I18nMessage instance, made
 * only via create; the argument-taking getMessage overloads also record their arguments for
 * getEventArgs.
 */
package com.selsavia.arch.exception;

import com.selsavia.arch.i18n.I18nMessage;

/**
 * This class is responsible for creating and getting localized exceptions
 * messages.
 * 
 *
 */
public final class InternationalizedExceptionEvent {
	private String eventKey = null;
	/**
	 * Stays null until an argument-taking getMessage runs; each such call replaces it.
	 */
	private Object[] eventArgs;

	private InternationalizedExceptionEvent(String pEventKey) {
		eventKey = pEventKey;
	}

	public static InternationalizedExceptionEvent create(String pEventKey) {
		return new InternationalizedExceptionEvent(pEventKey);
	}

	public String getMessage() {
		return I18nMessage.getInstance().getErrorMessage(eventKey);
	}

	public String getMessage(Object[] pEventParams) {
		this.eventArgs = pEventParams;
		return I18nMessage.getInstance().getErrorMessage(eventKey, pEventParams);
	}

	/**
	 * Wraps the single argument in a one-element array so it uses the same array lookup.
	 */
	public String getMessage(Object pEventParam) {
		this.eventArgs = new Object[] { pEventParam };
		return I18nMessage.getInstance().getErrorMessage(eventKey, this.eventArgs);
	}

	public String getEventKey() {
		return this.eventKey;
	}

	public Object[] getEventArgs() {
		return this.eventArgs;
	}
}
