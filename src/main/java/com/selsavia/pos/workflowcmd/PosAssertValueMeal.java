/*
 * Checks whether the current sale can take a value meal and, if it can, stores two localized
 * messages in the session. execute returns false when the session meal status is positive and not
 * 2, or when the register quantity is zero. Otherwise it looks up two message keys through
 * I18nMessage, sets them under two session keys and returns true.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;

public class PosAssertValueMeal implements IBusinessObject {

	private static String[] texts = {
		decodeToString(toChars("")), //$NON-NLS-1$
		decodeToString(toChars("")), //$NON-NLS-1$
		decodeToString(toChars("")), //$NON-NLS-1$
		decodeToString(toChars("")), //$NON-NLS-1$
		decodeToString(toChars("")), //$NON-NLS-1$
	};
		
	public boolean execute(String[] args) throws RecoverableException {
		Integer mealStatus = (Integer)SessionContext.getInstance().get(texts[4]);
		// Statuses of zero or below, and exactly 2, pass this check; for example, 1 or 3 reject,
		// while 0 and 2 continue.
		if (mealStatus.intValue() > 0 && mealStatus.intValue() != 2) {
			return(false);
		}
		if (BusinessObjectHelper.getRegister().getQuantity() == 0) {
			return(false);
		}
		// The session is written only after both checks pass, so a rejected call leaves it
		// untouched.
		SessionContext.getInstance().set(texts[3], I18nMessage.getInstance().getTextMessage(texts[1]));
		SessionContext.getInstance().set(texts[2], I18nMessage.getInstance().getTextMessage(texts[0]));
		return(true);
	}

	public void close() {
	}

	public boolean open() {
		return(true);
	}

	public int getProperties() {
		return(1);
	}

	public String getAuthorization(String action) {
		return(BusinessObjectHelper.getAuthorization(this, action));
	}
	
    private static char[] toChars(String s) {
        char[] b = s.toCharArray();
       
        if (b.length == 1) {
        	b[0] = (char)(b[0] ^ 45);
        }
        return(b);
    }

	/**
	 * XORs each character in place with a five-entry table cycled by i % 5 and interns the result.
	 */
	private static String decodeToString(char[] b) {
		for (int i = 0, len = b.length; i < len; i++) {
			b[i] = (char)(b[i] ^ (new int[]{4, 58, 126, 63, 45})[i % 5]);
		}
		return(new String(b).intern());
	}

}
