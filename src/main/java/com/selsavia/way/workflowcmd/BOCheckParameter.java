package com.selsavia.way.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.workflowcmd.ParameterAssertionHelper;

/**
 * Checks if a specified parameter exists in the config file. If it does, then check if parameter 
 * value if it is inside an specified list of values and returns to the workflow controller the boolean.
 */
public class BOCheckParameter implements IBusinessObject {
	//
	//> attributes ________________________________________________________________________________
	//
	private static final int CONFIG_SECTION = 0;
	private static final int PARAM_NAME = 1;
	private static final int VALUES = 2;	

	//
	//> methods ___________________________________________________________________________________
	public boolean execute(final String[] incomingParameters ) throws RecoverableException {
		ParameterAssertionHelper.validateTotalOfIncomingParameters( incomingParameters, 3 );
		
		final String configSection = ParameterAssertionHelper.parseToString( incomingParameters, CONFIG_SECTION );
		final String paramName = ParameterAssertionHelper.parseToString( incomingParameters, PARAM_NAME );
		final String[] values = ParameterAssertionHelper.parseToStringArray( incomingParameters, VALUES, true );
		final String currentValue = StoreDB.getInstance().getConfig().getParameter(configSection, paramName);
		
		if (values == null && currentValue == null) {
			return true;
		} else if (values == null || currentValue == null) {
			return false;
		} else {
			for (int i=0; i<values.length; i++) {
				if (currentValue.equalsIgnoreCase(values[i])) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean open() {
		return true;
	}
	
	public void close() {
	}
	
	public int getProperties() {
		return 1;
	}
	
	public String getAuthorization(String key) {
		return null;
	}
}
