/*
 * Stores one key/value pair in the shared SessionContext singleton for a workflow step. execute
 * checks the parameter count, reads the key from position 0 and the value from position 1, and
 * writes them. The other interface methods return fixed values and keep no state.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.workflowctl.CommonParameterHelper;

/** Way Business Object used to set session properties
 * 
 */
public class BOSetSessionProperty implements IBusinessObject {
	
	/**
	 * These are positions in the parameters array, and execute expects exactly two entries with
	 * the key first.
	 */
	private static final int PROPERTY_KEY = 0;
	private static final int PROPERTY_VALUE = 1;

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
	 */
	public boolean execute(String[] parameters) throws RecoverableException {
		CommonParameterHelper.validateTotalOfIncomingParameters(parameters, 2);
		String key = CommonParameterHelper.parseToString(parameters, PROPERTY_KEY );
		// Unlike the key, the value is read with the extra true argument of parseToString.
		String value = CommonParameterHelper.parseToString(parameters, PROPERTY_VALUE, true);
		SessionContext.getInstance().set(key, value);
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	public boolean open() {
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close() {
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties() {
		return 1;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(java.lang.String)
	 */
	public String getAuthorization(String action) {
		return null;
	}

}
