/*
 * Removes one session entry, keyed by the single workflow parameter, and returns true once the
 * parameter check passes.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.workflowctl.CommonParameterHelper;

public class BORemoveSessionProperty implements IBusinessObject{

	private static final int PROPERTY_KEY =0;
	
	public boolean execute(String[] params) throws RecoverableException {
		// PROPERTY_KEY + 1 equals 1, so exactly one parameter is required.
		CommonParameterHelper.validateTotalOfIncomingParameters(params,PROPERTY_KEY+1);
		String key = CommonParameterHelper.parseToString(params,PROPERTY_KEY);
		SessionContext.getInstance().remove(key);
		return true;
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
