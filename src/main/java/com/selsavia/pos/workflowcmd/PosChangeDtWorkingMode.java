/*
 * Logs a change of working mode. execute takes one mode argument. A tlog record of type 216, with
 * the mode as its first text, is committed only when an operator is logged in, the system is
 * drive-thru or walk-thru, and the mode equals one of the three values in modes. In that case it
 * returns true; every other case returns false and logs nothing.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.TlogText;

public class PosChangeDtWorkingMode implements IBusinessObject {

	private static final int PARAM_CHANGE_MODE = 0;
	/**
	 * The three accepted mode values; all three are checked, so their order in the array does not
	 * matter.
	 */
	private static String[] modes = new String[] {
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
	};

	/** {@inheritDoc} */
	public boolean execute(String[] inputData) throws RecoverableException {
	
		// The received parameters are the change options
		ParameterAssertionHelper.validateTotalOfIncomingParameters(inputData, 1);
	
		String changeMode = ParameterAssertionHelper.parseToString(inputData, PARAM_CHANGE_MODE);

		if ((BusinessObjectHelper.isOperatorLogged()) && 
			((SystemHelper.isDriveThru() || SystemHelper.isWalkThru()))) {
		
			if ((modes[1].equals(changeMode)) ||
				(modes[2].equals(changeMode)) ||
				(modes[0].equals(changeMode))) {
			
				// The record made by TELogHandler.create(216) is cast to TlogText so the mode can
				// be set as its first text.
				TlogText tlogText = (TlogText) TELogHandler.create(216);
				tlogText.setTlogText1(changeMode);
				CoreEntityHelper.commit(tlogText);
				return true;
			}
		} 
		return false;		
	}

	public boolean open() {
		return true;
	}

	public void close() {
	}
	/** {@inheritDoc} */
	public String getAuthorization(String type) {
		return BusinessObjectHelper.getAuthorization(this, type);	
	}

	public int getProperties() {
		return 1;
	}

	// Decoding of the protected string constants
	private static char[] prepare(String s) {
		// Only a one-character input is XORed with 0x57 before decode.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x57;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each character is XORed with a key picked by index mod 5 from 81, 73, 68, 72 and 87; for
		// example index 5 uses 81 again.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 81;
					break;
				case 1:
					key = 73;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 87;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
