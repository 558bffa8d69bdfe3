package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.ProcessStoreCommand;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

public class PosSetSpecialStatus implements IBusinessObject {
  private static String prefix = decodeKey(toKeyChars(""));

  /**
   * This method executes the core activity of a Business Object.
   *
   * @param parameters - defines the parameters for the execute command
   * @return boolean is true, if sucessfully executed the Business Object, otherwise FALSE
   *
   * @exception RecoverableException thrown if a critical Business object occurs
   */
  public boolean execute(String[] parameters) throws RecoverableException {

    ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 1);

    // get current transaction of the POS register
    Transaction transaction = BusinessObjectHelper.getRegister().getCurrentTransaction();
    if (transaction == null) {
      return false;
    }
    String status = ParameterAssertionHelper.parseToString(parameters, 0);
    if (!I18nMessage.getInstance().getResourceMessage(status).startsWith(prefix)) {
      status = I18nMessage.getInstance().getResourceMessage(status);
    }
    if (!status.equals(transaction.getSpecialStatus())) {
      CoreEntityHelper.commit(TransactionTelogHelper.createTElogSpecialStatus(status));
      IView view = transaction.createConsolidatedView();
      ProcessStoreCommand command = new ProcessStoreCommand(transaction, view);
      command.process();
    }
    return true;
  }

  /**
   * Close the Business component.
   * Release any external resources or system resources used by the business object.
   */
  public void close() {
  }
  /**
   * return the Authorization level for given modul.
   * @return String
   */
  public String getAuthorization(String modul) {
    return BusinessObjectHelper.getAuthorization(this, modul);
  }
  /**
   * Returns a numeric representation of the behaviour of the <b> Method
   * execute()</b>.
   *
   * @return The behaviour of <b> Method execute()</b>.
   */
  public int getProperties() {
    return 1;
  }
  /**
   *
   * Open the Business component.
   *
   * @return boolean - 
   * <li>true - meaning the component was successfully opened 
   * <li>false - meaning the component was note opened.
   */
  public boolean open() {
    return true;
  }

  private static char[] toKeyChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ '\u0007');
      return chars;
    }
    return chars;
  }
  private static String decodeKey(char[] chars) {
    int length = chars.length;
    for (int j = 0; j < length; j++) {
      chars[j] = (char) (chars[j] ^ "$r\u0007J\u0007".charAt(j % 5));
    }
    return new String(chars).intern();
  }

}
