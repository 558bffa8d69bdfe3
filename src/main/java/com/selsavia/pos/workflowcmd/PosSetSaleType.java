package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.ProcessStoreCommand;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

public class PosSetSaleType implements IBusinessObject {

  private static final int PARAM_SALE_TYPE = 0;
  private static final int PARAM_FORCE_KVS_DISPLAY = 1;
  private static String[] strings = {
    decodeKey(toKeyChars("")),
    decodeKey(toKeyChars(""))
  };

  /**
   * This method executes the core activity of a Business Object.
   *
   * @param parameters - defines the parameters for the execute command
   * @return boolean is true, if sucessfully executed the Business Object, otherwise FALSE
   *
   * @exception RecoverableException thrown if a critical Business object occurs
   */
  public boolean execute(String[] parameters) throws RecoverableException {
    if (!BusinessObjectHelper.isPOSInSaleMode()) {

      BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
      return false;
    }

    if (!BusinessObjectHelper.isCurrentTransactionInProgress()) {
      BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0]));
      return false;
    }

    // validate total number of incoming parameters
    ParameterAssertionHelper.validateMinimumIncomingParameters(parameters, 1);
    Integer saleType = ParameterAssertionHelper.parseToInteger(parameters, PARAM_SALE_TYPE);

    boolean forceKVSDisplay = false;
    if ((parameters.length > 1) && (parameters[1].trim().length() > 0)) {
      forceKVSDisplay = ParameterAssertionHelper.parseToBoolean(parameters, PARAM_FORCE_KVS_DISPLAY);
    }

    CoreEntityHelper.commit(TransactionTelogHelper.createTElogChangeSaleType(saleType.intValue(), forceKVSDisplay));

    if (forceKVSDisplay) {
      IView view = BusinessObjectHelper.getCurrentTransaction().createConsolidatedView();
      ProcessStoreCommand command = new ProcessStoreCommand(BusinessObjectHelper.getCurrentTransaction(), view, true);
      command.process();
    }
    BusinessObjectHelper.transactionUpdated(20);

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
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 'p');
      return chars;
    }
    return chars;
  }
  
  private static String decodeKey(char[] chars) {
    int length = chars.length;
    for (int j = 0; j < length; j++) {
      chars[j] = (char) (chars[j] ^ "9h*%p".charAt(j % 5));
    }
    return new String(chars).intern();
  }

}
