/*
 * A POS printer whose open, claim, cutPaper, close and release do nothing, while every printNormal
 * call fails with a JposException whatever the station or data.
 */
package com.selsavia.drivers.virtual;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.services.AbstractPOSPrinter;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class ErrorPrinterDriver extends AbstractPOSPrinter {

	public synchronized void open(String name, EventCallbacks callbacks) throws JposException {
	}

	public synchronized void claim(int timeout) throws JposException {
	}

	public void cutPaper(int percentage) throws JposException {
				
	}

	@Override
	public synchronized void printNormal(int station, String data)
			throws JposException {
		// Code 0 carries a localized message looked up from the static key built when the class
		// loads.
		throw new JposException(0, I18nMessage.getInstance().getErrorMessage(message));
	}

	public synchronized void close() throws JposException {
		release();
	}

	public synchronized void release() throws JposException {

	}
	
	private static String message = decodeString(decodeChars(""));
	
	/**
	 * A one-character input gets an extra XOR with the key decodeString uses at index 4.
	 */
	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x02;
		}
		return chars;
	}

	/**
	 * XORs each char in place with one of five keys chosen by index mod 5, then interns the
	 * result.
	 */
	private static String decodeString(char[] chars) {
		int size = chars.length;
		for (int i = 0; i < size; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
			case 0:
				key = 0x7c;
				break;
			case 1:
				key = 0x28;
				break;
			case 2:
				key = 0x6a;
				break;
			case 3:
				key = 0x60;
				break;
			default:
				key = 0x02;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
