/*
 * Compares two parameters case-insensitively and treats a null as equal only to another null.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

/**
 * Compare 2 values passed as parameters, ignoring case.
 * Returns true if they are the same, false otherwise
 *
 */
public class PosCompareValues implements IBusinessObject {

  public boolean execute(String[] params) throws RecoverableException
  {
    // The count check for two parameters runs before either index is read.
    ParameterAssertionHelper.validateTotalOfIncomingParameters(params,2);
    if(params[0]==null || params[1]==null){
    	// Two nulls give true by reference equality; exactly one null gives false.
    	if(params[0]==params[1]){return true;}
    	return false;
    }
    String value1 = ParameterAssertionHelper.parseToString(params,0);
    String value2 = ParameterAssertionHelper.parseToString(params,1);
    // For example, "Open" and "OPEN" compare equal.
    return value1.equalsIgnoreCase(value2);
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
}
