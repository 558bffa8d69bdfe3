/*
 * Empties the grill of the current transaction and pushes the rebuilt consolidated grill view to
 * the display, but only when the register is in sale mode; otherwise it only shows a message and
 * returns false.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.newtransaction.Transaction;

/**
 * Clear all the data in the current grill.
 *
 */
public class PosClearGrill implements IBusinessObject {

  private static String message = decode(toChars(""));

  public boolean open() {
	return true;
}

	public boolean execute(String[] incomingParams) throws RecoverableException {
	  // Accepts no parameters; the helper checks the count before anything else runs.
	  ParameterAssertionHelper.validateTotalOfIncomingParameters(incomingParams,0);
	  if (!BusinessObjectHelper.isPOSInSaleMode())
	  {
	    BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(message));
	    return false;
	  }
	  Transaction t = BusinessObjectHelper.getCurrentTransaction();
	  t.getGrill().clearGrill();
	  // Update code 3 goes out with the transaction and a view built after clearing, so displays
	  // show the empty grill.
	  BusinessObjectHelper.transactionUpdated(3,t,t.getGrill().createConsolidatedView());
	  return true;
  }

  public void close() {}

  public int getProperties() {
	return 1;
  }

  public String getAuthorization(String s) {
	return BusinessObjectHelper.getAuthorization(this, s);
  }

  // Decodes the obfuscated string constants.
  private static char[] toChars(String s){char[] re = s.toCharArray();if(re.length == 1)re[0] ^= 0x35;return re;}
  private static String decode(char[] re){for(int i = 0;i < re.length;i++)re[i] = (char)(re[i] ^ (new int[]{60, 56, 89, 51, 53}[i % 5]));return new String(re).intern();}
}
