/*
 * Stores one session context entry, with key texts[0] and value texts[1], and always returns true.
 * The stored value is left for other code to read. Unlike the other commands here, getProperties
 * returns 1 rather than 0.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SessionContext;

public class PosProtectQuantity implements IBusinessObject {

	public boolean execute(String[] pODOInput) throws RecoverableException {
		SessionContext.getInstance().set(texts[0],texts[1]);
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
	
	public String getAuthorization(String pAction){
		return BusinessObjectHelper.getAuthorization(this, pAction); 
	}
	
	/**
	 * toChars and toText build the key and value from a fixed character and five constants chosen
	 * by index modulo 5.
	 */
	private static char[] toChars(String s) {
		char[] chs = s.toCharArray();
		if (chs.length == 1)
			chs[0] ^= '\003';
		return chs;
	}

	private static String toText(char[] chs) {
		int c;
		for (int i = 0, x; (c = chs.length) > i; ++i) {
			switch ((x = i) % 5) {
			case 0:
				c = 54;
				break;
			case 1:
				c = 10;
				break;
			case 2:
				c = 99;
				break;
			case 3:
				c = 16;
				break;
			default:
				c = 3;
			}
			chs[x] ^= c;
		}
		return new String(chs).intern();
	}

	/**
	 * Entry 0 is the session key and entry 1 the value stored under it.
	 */
	private static String[] texts = new String[] {
		toText(toChars("")),
		toText(toChars("") )
	};
}
