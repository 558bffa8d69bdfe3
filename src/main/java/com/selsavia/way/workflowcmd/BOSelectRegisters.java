package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.workflowctl.CommonParameterHelper;

/**
 * This class is used to set the context registers where a command must be sent.
 */
public class BOSelectRegisters implements IBusinessObject {

  private static String registersKey = $("");

  /**
   * Sets the list of registers given as first parameter in the session variable registersKey.
   *
   * @param params command line parameters.
   * @return true
   */
  public boolean execute(String[] params) throws RecoverableException {
    String[] list = CommonParameterHelper.parseToStringArray(params, 0);
    SessionContext.getInstance().set(registersKey, list);
    return true;
  }

  /**
   * Open the business object. For Workflow software device (POS driver) open
   * operations cannot fail.
   *
   * @return true
   */
  public boolean open() {
    return true;
  }

  /**
   * Does nothing.
   */
  public void close() {
  }

  /**
   * Returns the properties of this business object.
   *
   * @return 1
   */
  public int getProperties() {
    return 1;
  }

  /**
   * @param handlerName string with handlerName.
   * @return always null.
   * @see IBusinessObject#getAuthorization(String)
   */
  public String getAuthorization(String handlerName) {
    return null;
  }

private static String $(String s) {
  return s.intern();
}

}
