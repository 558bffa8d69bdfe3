/*
 * Passes a UI command number from a workflow to the UIController queue. The single parameter is
 * either the number itself or a name. A name is resolved by reflection to a static int field of
 * the class held in strings[0], using strings[1] as a prefix for the field name.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.controller.UIController;

import java.lang.reflect.Field;

/**
 * The core command that executes requests from workflows to the UIController
 */
public class PosRequestUICmd implements IBusinessObject {

	private static final int PARAM_UI_COMMAND = 0;
	static Class classUiRequest;
	private static String[] strings;
	static {
		strings = new String[2];
		strings[0] = decodeString(decodeChars(""));
		strings[1] = decodeString(decodeChars(""));
	}

	/**
	 * Adds an UI request to the UIController queue
	 *
	 * @param parameters
	 *            parameter[0] is the request command
	 */
	public boolean execute(String[] parameters)	throws RecoverableException {
		// Exactly one parameter is accepted; any other count is rejected by the helper.
		ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 1);

		int intCommand;
		try {
			intCommand = ParameterAssertionHelper.parseToInteger(parameters,
					PARAM_UI_COMMAND);
		} catch (Exception e) {
			try {
				// Reached only when the parameter is not an integer; the class is loaded on first
				// use and kept in classUiRequest.
				final Class UiRequestClass = classUiRequest == null ? (classUiRequest = loadClass(strings[0])) : classUiRequest;
				final Field uiRequestId = UiRequestClass
						.getField(strings[1] + parameters[0]);
				// getInt(null) reads a static field; an instance field, a missing field or a
				// non-int field throws and leads to the false return below.
				intCommand = uiRequestId.getInt(null);
			} catch (Exception e1) {
				// An unresolved name queues nothing and reports failure without raising an
				// exception.
				return false;
			}
		}

		final UiRequest uiRequest = new UiRequest();
		uiRequest.setCommand(intCommand);
		// The request is only queued here and not run at once, so true means "accepted", not
		// "performed".
		UIController.getInstance().addRequest(uiRequest);
		return true;
	}

	@Override
	public void close() {
	}
	public String getAuthorization(String authorizeType) {
		return BusinessObjectHelper.getAuthorization(this, authorizeType);
	}
	public int getProperties() {
		return 1;
	}
	public boolean open() {
		return true;
	}

	 static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static char[] decodeChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xa;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		int i = 0;
		int len = chars.length;

		while (len > i) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0xc;
				break;
			case 1:
				chars[i] ^= 0x2f;
				break;
			case 2:
				chars[i] ^= 0x6;
				break;
			case 3:
				chars[i] ^= 0x79;
				break;
			default:
				chars[i] ^= 0xa;
				break;
			}
			i++;
		}
		return new String(chars).intern();
	}
}
