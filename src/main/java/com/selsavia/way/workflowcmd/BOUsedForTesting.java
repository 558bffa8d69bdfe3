package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

/**
 * <P>Title: BOUsedForTesting</P>
 * <P>Description: Business object to be used to write system tests since it will act like a button press activity but in an automated way, since it is executed directly from the test class.</P>
 */
public class BOUsedForTesting implements IBusinessObject {
	public static final String WORKFLOW_NAME = decode(toChars(""));
	private static String testValue;

	private static String[] strings = {decode(toChars("")),decode(toChars("")),decode(toChars(""))};
	
	/**
	 * Constructor
	 */
	public BOUsedForTesting() {
	}

	/**
	 * @param parameters The parameters received
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
	 */
	public boolean execute(String[] parameters) throws RecoverableException {
		System.out.println(strings[1]);
		System.out.println(strings[2] + parameters.length);
		System.out.println(strings[0]);
		synchronized (WORKFLOW_NAME) {
			testValue = parameters[0];
			WORKFLOW_NAME.notify();
		}
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	public boolean open() {
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close() {
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties() {
		return 1;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(java.lang.String)
	 */
	public String getAuthorization(String action) {
		return null;
	}

	public static String getTestValue() {
		return testValue;
	}

	/* First step of decoding the obfuscated string literals */
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4d;
		}
		return chars;
	}

	/* Second step of decoding the obfuscated string literals */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 26;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 127;
					break;
				default:
					key = 77;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
