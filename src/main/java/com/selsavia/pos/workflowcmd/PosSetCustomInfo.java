package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

public class PosSetCustomInfo implements IBusinessObject {
  private static final int PROPERTY_KEY = 0;
  private static final int PROPERTY_VALUE = 1;

  /**
   * This method executes the core activity of a Business Object.
   *
   * @param parameters - defines the parameters for the execute command
   * @return boolean is true, if sucessfully executed the Business Object, otherwise flase
   *
   * @exception RecoverableException thrown if a critical Business object occurs
   */
  public boolean execute(String[] parameters) throws RecoverableException {
    ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 2);

    final String propertyKey = ParameterAssertionHelper.parseToString(parameters, PROPERTY_KEY);
    final String value = ParameterAssertionHelper.parseToString(parameters, PROPERTY_VALUE, true);
    CoreEntityHelper.commit(TransactionTelogHelper.createTElogCustomInfo(propertyKey, value));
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
  public String getAuthorization(String module) {
    return BusinessObjectHelper.getAuthorization(this, module);
  }
}
