/*
 * Removes every tender from the current transaction after two guards: the register must be in sale
 * mode and a transaction must be in progress. Each failed guard shows its own message and returns
 * false. After removal it signals update code 14 and refreshes the keypad with the transaction's
 * remaining tender amount.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.newtransaction.Transaction;

/**
 * Clear all tenders already added to the current transaction.  If no
 * transaction in progress, nothing to do so will return false.
 *
 */
public class PosClearTender implements IBusinessObject {

  private static String[] strings= {
	  decode(toChars("")),
	  decode(toChars("")),
	  };
  
  public boolean execute(String[] params) throws RecoverableException
  {
    // Sale mode is checked before the transaction, so a register outside sale mode always gets the
    // first message.
    if (!BusinessObjectHelper.isPOSInSaleMode())
    {
      BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0]));
      return false;
    }
    if (!BusinessObjectHelper.isCurrentTransactionInProgress())
    {
      BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
      return false;
    }
    Transaction t = BusinessObjectHelper.getRegister().getCurrentTransaction();
    t.removeTenders();
    BusinessObjectHelper.transactionUpdated(14);
    // The tender amount is read after removeTenders, so the keypad shows the value left after
    // clearing.
    BusinessObjectHelper.updateKeypad(null, t.getTenderAmount(), false, null);
    return true;
  }

  public boolean open() {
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
  private static char[] toChars(String s){char[] re = s.toCharArray();if(re.length == 1)re[0] ^= 0x21;return re;}
  private static String decode(char[] re){for(int i = 0;i < re.length;i++)re[i] = (char)(re[i] ^ (new int[]{109, 37, 77, 15, 33}[i % 5]));return new String(re).intern();}
}
