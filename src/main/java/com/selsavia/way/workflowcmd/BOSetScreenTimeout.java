package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.data.Screen;
import com.selsavia.pos.core.data.Screens;
import com.selsavia.way.presentation.UiConnector;
import com.selsavia.way.presentation.UiState;

import java.util.ArrayList;

/**
 * <P>BOSetScreenTimeout is a business object that set user screen timeout.</P>
 * <P>
 * It can receive 1 parameter: TIMEOUT (true or false). <BR>
 * If the current screen allows it, the timeout is switched on or off according to TIMEOUT.
 * </P>
 */
public class BOSetScreenTimeout implements IBusinessObject {

	private static final int PARAM_TIMEOUT = 0; //type: Boolean.

	/**
	 * Executes the command set screen timeout
	 * 
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
	 */	
	public boolean execute(String[] parameters) throws RecoverableException {

		/* A Screen object must exist with data equals to the current screen,
		 * in order to set the timeout */
		int currentScreenId = UiConnector.getCurrentScreenId();
		Screens screens = Screens.getInstance();
		Screen screen = null;
		ArrayList list = screens.getScreen();
		for (int i=0; i < list.size(); i++){
			screen = (Screen)list.get(i);
			if (screen.getNumber() == currentScreenId) {
				break;
			}
		}
		
		/* Set screen timeout from workflow */
		boolean allowSetTimeoutFromWorkflow = screen.getTimeout();
		if (allowSetTimeoutFromWorkflow){
			UiState.setTimeoutOn(Boolean.valueOf(parameters[PARAM_TIMEOUT]));
		}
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
