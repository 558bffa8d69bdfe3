/*
 * Cancels the register's current transaction after a yes/no confirmation, but only when its kind
 * is 1 or 2. A missing transaction, any other kind or a "no" answer returns false and changes
 * nothing. On "yes" the cancellation is handled, the sale panel is cleared and true is returned.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.newtransaction.Transaction;

public class PosCancelSpecialTrn implements IBusinessObject {


	private static String messageKey = decode(prepare(""));

	public boolean execute(String[] inputData) throws RecoverableException {
		Transaction trn = BusinessObjectHelper.getRegister().getCurrentTransaction();
		boolean cancel = false;
		if (trn == null) {
			return false;
		} else if ((trn.getKind() == 1) || (trn.getKind() == 2)) {
			// The dialog text is looked up in I18nMessage under messageKey.
			if (BusinessObjectHelper.getSynchronousUi().showYesNoDialog(I18nMessage.getInstance().getTextMessage(messageKey))) {
				cancel = true;
			}
		}
		if (cancel) {
			// The transaction is cancelled before the sale panel is cleared.
			BusinessObjectHelper.handleCancelTransaction();
			BusinessObjectHelper.getAsynchronousUi().clearSalePanel();
			return true;
		}
		return false;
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

	public boolean open() {
		return true;
	}

	// Decoding of the protected string constants
	private static char[] prepare(String s) {
		// Only a one-character input is XORed with 0x4e before decode.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4e;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each character is XORed with a key picked by index mod 5 from 66, 59, 44, 41 and 78; for
		// example index 3 uses 41.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 41;
					break;
				default:
					key = 78;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
