/*
 * Shows the text of the first workflow parameter in a dialog through UiConnector; the other
 * interface methods return constants and the class holds no state.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.way.presentation.UiConnector;

/*******************************************************************************
 * Way Business Object class defined to show a message (Dialog Box)
 ******************************************************************************/
public class BOShowMessage implements IBusinessObject {
	
	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
	 */
	public boolean execute(String[] parameters) throws RecoverableException {
		// Only parameters[0] is read and the length is not checked, so an empty array throws
		// ArrayIndexOutOfBoundsException and extra entries are ignored.
		UiConnector.showMessageDialog(parameters[0], true);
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
