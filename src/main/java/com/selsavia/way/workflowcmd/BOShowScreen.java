package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.way.presentation.UiConnector;

/*****************************************************************************************************
 * 	Business object for the Way system that is used to show the screen		                         *
 *  whose number is given as the first parameter                                                     *
 *****************************************************************************************************/

public class BOShowScreen implements IBusinessObject {

	/*
	 *	Parameter for SCREEN_ID.
	 */
	private static final int PARAM_SCREEN_ID = 0;

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
	 */
	public boolean execute(String[] parameters) throws RecoverableException {
		int screenNumber = Integer.parseInt(parameters[PARAM_SCREEN_ID]);
		UiConnector.showScreen(screenNumber);
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close() {
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(java.lang.String)
	 */
	public String getAuthorization(String action) {
		return null;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties() {
		return 1;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	public boolean open() {
		return true;
	}

}
