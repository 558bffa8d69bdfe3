package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.command.SetDataCommand;

public class PosSetSessionProperty implements IBusinessObject {
  private static final int PROPERTY_KEY = 0;
  private static final int PROPERTY_VALUE = 1;
  private static final int SAVE_PROPERTY = 2;
  private static final int SEND_TO_GROUP = 3;
  

  /**
   * This method executes the core activity of a Business Object.
   *
   * @param parameters - defines the parameters for the execute command
   * @return boolean is true, if sucessfully executed the Business Object, otherwise false
   *
   * @exception RecoverableException thrown if a critical Business object occurs
   */

  public boolean execute(String[] parameters) throws RecoverableException {
    // validate total number of incoming parameters
    ParameterAssertionHelper.validateMinimumIncomingParameters(parameters, 2);

    // read property key name and passed value
    final String propertyKey = ParameterAssertionHelper.parseToString(parameters, PROPERTY_KEY);
    final String value = ParameterAssertionHelper.parseToString(parameters, PROPERTY_VALUE, true);
    boolean saveProperty = false;
    boolean ret = true;

    // check if property should be saved
    if (parameters.length > SAVE_PROPERTY) {
      saveProperty = Boolean.valueOf(parameters[SAVE_PROPERTY]).booleanValue();
    }

    BusinessObjectHelper.setSessionProperty(propertyKey, value, saveProperty);

    // Check, whether the PI should write a data element to the group
    if (parameters.length == 4) {
      ret = new SetDataCommand(
              ParameterAssertionHelper.parseToString(parameters, PROPERTY_KEY),
              ParameterAssertionHelper.parseToString(parameters, PROPERTY_VALUE, true),
              ParameterAssertionHelper.parseToString(parameters, SEND_TO_GROUP)).process();
    }
    return ret;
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
}
