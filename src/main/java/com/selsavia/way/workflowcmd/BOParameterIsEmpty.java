/*
 * Workflow condition that is true when there are no parameters, or when the first one is null or
 * empty; any later parameters are ignored.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

public class BOParameterIsEmpty implements IBusinessObject {

	public boolean execute(String[] params) throws RecoverableException {
		return params==null || params[0]==null || params[0].equals("") ;
	}

	public boolean open() {
		return true;
	}

	public void close() {
	}

	public int getProperties() {
		return 1;
	}
	
    public String getAuthorization(String correlation) {
		return null;
}

}
