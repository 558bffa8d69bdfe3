/*
 * Returns the UI to its previous screen after logging a fixed message. execute always returns
 * true, so this command never reports failure itself. open and close do no work, and authorization
 * is delegated to BusinessObjectHelper.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosBackToPreviousScreen implements IBusinessObject {
    private static final Log LOG = LogFactory.getLog(PosBackToPreviousScreen.class);

    /**
     * Built once, at class load, through toChars and decodeToString.
     */
    private static String message = decodeToString(toChars("")); //$NON-NLS-1$

	public boolean execute(String[] args) throws RecoverableException {
		LOG.info(message);
		BusinessObjectHelper.returnToPreviousScreen();
		return(true);
	}

	public void close() {
	}

	public String getAuthorization(String action) {
		return(BusinessObjectHelper.getAuthorization(this, action));
	}
	
	public int getProperties() {
		return(1);
	}
	
	public boolean open() {
		return(true);
	}

    /**
     * A one-character input has that character XORed with a fixed value; other lengths are
     * returned unchanged.
     */
    private static char[] toChars(String s) {
        char[] b = s.toCharArray();
       
        if (b.length == 1) {
        	b[0] = (char)(b[0] ^ 84);
        }
        return(b);
    }

	/**
	 * XORs each character in place with a five-entry table cycled by i % 5 and interns the result.
	 */
	private static String decodeToString(char[] b) {
		for (int i = 0, len = b.length; i < len; i++) {
			b[i] = (char)(b[i] ^ (new int[]{64, 8, 44, 82, 84})[i % 5]);
		}
		return(new String(b).intern());
	}

}
