package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.newtransaction.Transaction;

public class PosSetOrderHeader implements IBusinessObject{
  private static final int PARAM_HEADER = 0;
  private static String noTransactionMessageKey =
    decodeKey(toKeyChars(""));

  /**
   * This method executes the core activity of a Business Object.
   *
   * @param parameters - defines the parameters for the execute command
   * @return boolean is true, if sucessfully executed the Business Object, otherwise FALSE
   *
   * @exception RecoverableException thrown if a critical Business object occurs
   */

  public boolean execute(String[] parameters) throws RecoverableException{
    // validate total number of incoming parameters
    ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 1);

    final String param = ParameterAssertionHelper.parseToString(parameters, PARAM_HEADER);

    final Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
    if (transaction == null) {
      BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(noTransactionMessageKey));
      return false;
    }
    transaction.setHeader(param);
    return true;
  }

  /**
   * Open the Business component.
   *
   * @return boolean - 
   * <li>true - meaning the component was successfully opened 
   * <li>false - meaning the component was note opened.
   */
  public boolean open() {
    return true;
  }
  /**
   * Close the Business component.
   * Release any external resources or system resources used by the business object.
   */
  public void close() {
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
   * return the Authorization level for given modul.
   * @return String
   */
  public String getAuthorization(String modul) {
    return BusinessObjectHelper.getAuthorization(this, modul);
  }

  private static char[] toKeyChars(String string) {
    char[] cs = string.toCharArray();
    if (cs.length == 1) {
      cs[0] = (char) (cs[0] ^ 'N');
      return cs;
    }
    return cs;
  }
  
  private static String decodeKey(char[] cs) {
    int length = cs.length;
    for (int i = 0; i < length; i++) {
      cs[i] = (char) (cs[i] ^ "\u0005'\u0010.N".charAt(i % 5));
    }
    return new String(cs).intern();
  }


}
