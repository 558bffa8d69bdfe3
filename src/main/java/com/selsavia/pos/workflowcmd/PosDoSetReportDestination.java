/*
 * Sets the report destination in the session from the single parameter. When the parameter matches
 * STRINGS[0], ignoring case, the value is replaced by a database parameter looked up with
 * STRINGS[1] and STRINGS[2]. The result is stored in the session under STRINGS[2], the same key
 * used as the second argument of that lookup, and the call always returns true once the parameter
 * count check passes.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.controller.PosDB;

public class PosDoSetReportDestination implements IBusinessObject {
	
	private static final int PARAM_VALUE = 0;

	// encoded string table, decoded at class load
	private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};
	
	public boolean execute(final String[] parameters) throws RecoverableException {
		ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 1 );

		String destination = parameters[PARAM_VALUE];
		if( destination.equalsIgnoreCase(STRINGS[0])){
			destination = PosDB.getInstance().getParameter(STRINGS[1], STRINGS[2] );
			if( BusinessObjectHelper.debugFlag) destination = parameters[PARAM_VALUE];
		}
		SessionContext.getInstance().set(STRINGS[2], destination );
		return true;
	}
	
	public boolean open() {
		return true;
	}
	
	public void close() {		
	}
	
	public int getProperties() {
		return 1;
	}
	
	public String getAuthorization(final String professionCode){
		return BusinessObjectHelper.getAuthorization(this, professionCode );
	}

	private static char[] toChars(final String s) {
		final char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x15;
		}
		return cs;
	}

	/**
	 * XORs each character with a key chosen by its position modulo 5 and returns the interned
	 * string, as in the other workflow commands.
	 */
	private static String decode(final char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 76;
					break;
				default:
					key = 21;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
