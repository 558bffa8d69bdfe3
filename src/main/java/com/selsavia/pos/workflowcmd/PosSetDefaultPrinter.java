package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.PrintCommand;
import com.selsavia.pos.core.command.PrinterFlowControl;

public class PosSetDefaultPrinter implements IBusinessObject {

  private static String[] strings = {
    decodeKey(toKeyChars("")),
    decodeKey(toKeyChars("")), 
    decodeKey(toKeyChars("")),
    decodeKey(toKeyChars("")),
    decodeKey(toKeyChars("")),
    decodeKey(toKeyChars(""))
  };
  
  
  /**
   * This method executes the core activity of a Business Object.
   *
   * @param parameters - defines the parameters for the execute command
   * 
   * @return boolean is true, if sucessfully executed the Business Object, otherwise FALSE
   *
   * @exception RecoverableException thrown if a critical Business object occurs
   */
  public boolean execute(String[] parameters) throws RecoverableException {

    ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 0);

    NewPOS.getInstance();
    UsedService us = NewPOS.getService().getUsedServices().getUsedService(strings[1]);
    if (us == null || us.getMember() == null) { // this is true when miss the service 
      BusinessObjectHelper.getSynchronousUi().showMessageDialog(strings[3]);
      return false;
    }

    // create string array of all printers for element chooser input
    String[] printerNames = new String[us.getMember().size()];
    ServiceKey printers = ServiceKey.getRef(strings[1]);

    for (int iPrinter = 0; iPrinter < us.getMember().size(); iPrinter++) {
      printerNames[iPrinter] = printers.getId(printers.getKey(((Member) us.getMember().get(iPrinter)).getName()));
      if (BusinessObjectHelper.debugFlag) {
        break;
      }
    }

    String messageKey = I18nMessage.getInstance().getTextMessage(strings[2]);
    String selectedPrinterName = BusinessObjectHelper.getSynchronousUi().showElementChooser(messageKey, printerNames);
    if (selectedPrinterName == null) {
      return false; // cancel key was hit
    }

    PrinterFlowControl.setPreferredPrinterName(selectedPrinterName);

    CoreEntityHelper.commit(TELogHandler.createTlogSessionContext(strings[4], selectedPrinterName));

    StringBuffer report = new StringBuffer(selectedPrinterName).append(strings[0]);
    PrintCommand command = new PrintCommand("", report, strings[1], selectedPrinterName);
    boolean printResult = false;
    String errMsg = null;
    try {
      printResult = command.process();
    } catch (Throwable t) {
      errMsg = t.getMessage();
    }
    if (!printResult) {
      String errStr = I18nMessage.getInstance().getTextMessage(strings[5], new String[] {selectedPrinterName});
      errStr += errMsg == null ? "" : '\n' + errMsg;
      BusinessObjectHelper.getSynchronousUi().showMessageDialog(errStr);
    }
    return printResult;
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
  public String getAuthorization(String module) {
    return BusinessObjectHelper.getAuthorization(this, module);
  }


  private static char[] toKeyChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ '\037');
      return chars;
    }
    return chars;
  }
  
  private static String decodeKey(char[] chars) {
    int length = chars.length;
    for (int j = 0; j < length; j++) {
      chars[j] = (char) (chars[j] ^ "fB\u0014\u0017\u001f".charAt(j % 5));
    }
    return new String(chars).intern();
  }
}
