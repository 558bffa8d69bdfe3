/*
 * Implements the business-object contract with no action: execute ignores its parameters and
 * returns true.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

public class PosRetrieveDueAmount implements IBusinessObject {

	@Override
	public boolean execute(String[] parameters)	throws RecoverableException {
		return true;
	}

	@Override
	public boolean open() {
		return true;
	}

	@Override
	public void close() {
	}

	@Override
	public int getProperties() {
		return 1;
	}

	public String getAuthorization(String authorizeType) {
		return BusinessObjectHelper.getAuthorization(this, authorizeType);
	}
}
