/*
 * Refreshes the state of all POS nodes through WayController while a status message is on screen.
 * execute takes no parameters, shows the localized text held in the text field, calls updateAllPos
 * and then clears the message. The helpers toChars and decode run once at class load to build that
 * field.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.workflowcmd.ParameterAssertionHelper;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;

/************************************************************
 * The BOUpdatePosState BO class. Used to update the state of all POS 
 **************************************************************/
public class BOUpdatePosState implements IBusinessObject 
{
	/**
	 * This message key is built once at class load by toChars and then decode.
	 */
	private static String text = decode(toChars(""));
	/**
	 * Execute
	 * 
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
	 */
	public boolean execute(String[] parameters) throws RecoverableException {
		// Exactly zero parameters are expected.
		ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 0);
		UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(text));
		WayController.getInstance().updateAllPos();
		// This call is not in a finally block, so the message is cleared only when updateAllPos
		// returns normally.
		UiConnector.clearMessage();
		return true;
	}

	public boolean open() {
		return true;
	}

	public void close() {
	}

	public int getProperties() {
		// Returns 0, where the neighbouring business objects return 1.
		return 0;
	}

	public String getAuthorization(String action) {
		return null;
	}

	/* First step of decoding the obfuscated string literals */
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// A one-character input gets an extra XOR with 0x58 before decode, and other lengths
			// pass unchanged.
			chars[0] ^= 0x58;
		}
		return chars;
	}

	/* Second step of decoding the obfuscated string literals */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 15;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 119;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 88;
					break;
			}
			// Each char is XORed in place with one of five keys picked by its index mod 5, and the
			// built string is interned.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
