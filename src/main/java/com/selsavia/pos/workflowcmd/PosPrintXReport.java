/*
 * Writes a fiscal log entry of type 65 for this register and then sends print command 20021,
 * returning that command's result. A status message is shown before each of the two steps and
 * cleared afterwards. open, close and getProperties return fixed values, and getAuthorization
 * passes the check to BusinessObjectHelper.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.TlogFiscal;

public class PosPrintXReport implements IBusinessObject {

	public boolean execute(String[] pODOInput) throws RecoverableException {
		TlogFiscal zTelReceipt;
		int zPrintCommand = 0;
		// zData is never assigned, so print command 20021 receives no body text, unlike the
		// reduction report, which builds one.
		StringBuffer zData = null;
		boolean zReportIsReadyForPrint = false;
		

		BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(texts[1]));

		zTelReceipt = ( TlogFiscal)TELogHandler.create(65);
        zTelReceipt.setTlogPOS(BusinessObjectHelper.getRegister().getPosIdNumber());
		// The log entry is written before printing and stays recorded even if printCommand returns
		// false.
		CoreEntityHelper.write(zTelReceipt);

		BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(texts[0]));

		zPrintCommand = 20021;
		zReportIsReadyForPrint = PrintingHelper.getInstance().printCommand(zPrintCommand,null,zData,"");
		
		BusinessObjectHelper.getAsynchronousUi().showMessageText("");

		return zReportIsReadyForPrint;
	}
	
	public boolean open() {
		return true;
	}
	
	public void close() {
	}

	public int getProperties() {
		return 0;
	}
	
	public String getAuthorization(String pAction){
		return BusinessObjectHelper.getAuthorization(this, pAction); 
	}
	
	/**
	 * toChars and toText work the same way as in the reduction report, with a different character
	 * and different constants.
	 */
	private static char[] toChars(String s) {
		char[] chs = s.toCharArray();
		if (chs.length == 1)
			chs[0] ^= 'z';
		return chs;
	}

	private static String toText(char[] chs) {
		int c;
		for (int i = 0, x; (c = chs.length) > i; ++i) {
			switch ((x = i) % 5) {
			case 0:
				c = 38;
				break;
			case 1:
				c = 39;
				break;
			case 2:
				c = 123;
				break;
			case 3:
				c = 126;
				break;
			default:
				c = 122;
			}
			chs[x] ^= c;
		}
		return new String(chs).intern();
	}

	/**
	 * Index 1 holds the first status message and index 0 the second, in the order execute shows
	 * them.
	 */
	private static String[] texts = new String[] {
		toText(toChars(""))
		, toText(toChars(""))
	};
}
