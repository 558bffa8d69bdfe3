/*
 * Resolves a product from workflow command arguments, filling a missing argument from the session
 * before the lookup. The four-argument parseToProduct passes state checking as true to the
 * five-argument form. That form replaces a null argument at index with the session value stored
 * under sessionKey, when one exists, and then passes the string to
 * BusinessObjectHelper.getProduct. The session key name is built once, at class load, by toChars
 * and decodeToString.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.recoverable.InvalidProductSizeException;
import com.selsavia.arch.exception.recoverable.InvalidProductStateException;
import com.selsavia.arch.exception.unrecoverable.ProductNotFoundException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.workflowctl.CommonParameterHelper;

public class ParameterAssertionHelper extends CommonParameterHelper {
	private static String 
		sessionKey = decodeToString(toChars("")); //$NON-NLS-1$

	/**
	 * Equivalent to the five-argument overload with checkState set to true.
	 */
	public static IProduct parseToProduct(String[] args, int index, int quantityIndex, int amountIndex) 
																			throws ProductNotFoundException, InvalidProductSizeException, InvalidProductStateException {
		return(parseToProduct(args, index, quantityIndex, amountIndex, true));
	}

	public static IProduct parseToProduct(String[] args, int index, int quantityIndex, int amountIndex, boolean checkState) 
																			throws ProductNotFoundException, InvalidProductSizeException, InvalidProductStateException {
		// Only a null slot is filled, and args is changed in place, so the caller sees the session
		// value afterwards; with no session value the slot stays null and is passed on as is.
		if (args[index] == null) {
			String 
				key = (String)SessionContext.getInstance().get(sessionKey);
			
			if (key != null) {
				args[index] = key;
			}
		}
		return(BusinessObjectHelper.getProduct(parseToString(args, index), quantityIndex, amountIndex, true, checkState));
	}
	
    /**
     * A one-character input has that character XORed with a fixed value; inputs of any other
     * length come back unchanged.
     */
    private static char[] toChars(String s) {
        char[] b = s.toCharArray();
       
        if (b.length == 1) {
        	b[0] = (char)(b[0] ^ 98);
        }
        return(b);
    }

	/**
	 * XORs each character in place with a repeating five-entry table picked by i % 5, then interns
	 * the string so equal keys share one instance.
	 */
	private static String decodeToString(char[] b) {
		for (int i = 0, len = b.length; i < len; i++) {
			b[i] = (char)(b[i] ^ (new int[]{79, 3, 72, 68, 98})[i % 5]);
		}
		return(new String(b).intern());
	}
}
