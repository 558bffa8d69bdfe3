package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.controller.PosDB;

/**
 * This class is a command which has as the main objective checking if a parameter has one 
 * of the given values.
 */
public class PosCheckParameter implements IBusinessObject {
    private static final int CONFIG_SECTION = 0;
    private static final int PARAM_NAME = 1;
    private static final int VALUES = 2;

    /**
     * This is the main method which is used in the Flow Engine.
     * 
     * @param parameters An array that will be used in a specific way. Each posicion of the array has an especific meaning.
     * @return A boolean representing the transitionId. It is used to identify the path in the running flow.
     * @throws RecoverableException This exception signal that probably the operation can be retried.
     */
    public boolean execute(String[] parameters) throws RecoverableException {
        ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 3);

        String identifier = ParameterAssertionHelper.parseToString(parameters, CONFIG_SECTION);
        String parameterName = ParameterAssertionHelper.parseToString(parameters, PARAM_NAME);
        String[] values = ParameterAssertionHelper.parseToStringArray(parameters, VALUES, true);
        String result = PosDB.getInstance().getParameter(identifier, parameterName);

        if (result == null) {
            result = StoreDB.getInstance().getConfig().getParameter(identifier, parameterName);
        }

        if ((values == null) && (result == null)) {
            return true;
        }

        if ((values != null) && (result != null)) {
            for (int i = 0; i < values.length; i++) {
                if (result.equalsIgnoreCase(values[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @see IBusinessObject#open()
     */
    public boolean open() {
        return true;
    }

    /**
     * @see IBusinessObject#close()
     */
    public void close() {
    }

	/**
	 * (non-Javadoc)
	 * @see IBusinessObject.java#getAuthorization(java.lang.String)
	 */
	public String getAuthorization(String command) {
		return BusinessObjectHelper.getAuthorization(this, command);
	}
    
	/**
	 * (non-Javadoc)
	 * @see IBusinessObject.java#getProperties()
	 */
	public int getProperties(){
		return 1;
	}
}
