package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IReportCode;
import com.selsavia.arch.datatypes.IReportFlags;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;

public final class PosSetReportScope implements IBusinessObject, IReportCode, IReportFlags {
  private static final int PARAM_RPT_FLAGS = 0;
  private static final int PARAM_RPT_POD = 1;
  private static final int PARAM_RPT_SERVICES = 2;
  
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
   * @return boolean is true, if sucessfully executed the Business Object, otherwise FALSE
   *
   * @exception RecoverableException thrown if a critical Business object occurs
   */
  public boolean execute(String[] parameters) throws RecoverableException {
    // validate total number of incoming parameters
    ParameterAssertionHelper.validateMinimumIncomingParameters(parameters, 2);
    String rptFlags = "";
    String rptPOD = "";
    String rptServices = "";
    if (parameters.length > 0) {
      rptFlags = ParameterAssertionHelper.parseToString(parameters, PARAM_RPT_FLAGS, true);
      if (rptFlags == null) {
        rptFlags = "";
      }
    }
    if (parameters.length > 1) {
      rptPOD = ParameterAssertionHelper.parseToString(parameters, PARAM_RPT_POD, true);
    }
    if (parameters.length > 2) {
      rptServices = ParameterAssertionHelper.parseToString(parameters, PARAM_RPT_SERVICES, true);
      if (rptServices != null && rptServices.length() == 3) {
        String service = BusinessObjectHelper.getSynchronousUi().showCalculator(
          0, I18nMessage.getInstance().getTextMessage(strings[1] + rptServices + strings[2]), 4);
        if (service != null && service.length() > 0) {
          if (BusinessObjectHelper.getSynchronousUi().showYesNoDialog(
            I18nMessage.getInstance().getTextMessage(strings[5] + rptServices + strings[2], new String[]{service}))) {
            rptServices = ServiceKey.getRef(rptServices).getService(service);
            if (BusinessObjectHelper.debugFlag) {
              return false;
            }
          } else {
            return false;
          }
        } else {
          return false;
        }
      }
    }
    SessionContext.getInstance().set(strings[0], rptFlags);
    SessionContext.getInstance().set(strings[3], rptPOD);
    SessionContext.getInstance().set(strings[4], rptServices);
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
        chars[0] = (char) (chars[0] ^ '&');
        return chars;
      }
      return chars;
    }
    
    private static String decodeKey(char[] chars) {
    int length = chars.length;
    for (int j = 0; j < length; j++) {
      chars[j] = (char) (chars[j] ^ "006/&".charAt(j % 5));
    }
      return new String(chars).intern();
    }
}
