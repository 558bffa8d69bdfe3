/*
 * Resizes the POS UI to a width and height given as exactly two integer parameters, through the
 * asynchronous UI connector.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

import java.awt.Dimension;

public class PosResizeUI implements IBusinessObject {

	private static final int PARAM_SCREEN_WIDTH = 0;
	private static final int PARAM_SCREEN_HEIGHT = 1;

	public boolean execute(String[] parameters)	throws RecoverableException {
		ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 2);

		final int width = ParameterAssertionHelper.parseToInteger(parameters,
				PARAM_SCREEN_WIDTH);
		final int height = ParameterAssertionHelper.parseToInteger(parameters,
				PARAM_SCREEN_HEIGHT);

		// The call is asynchronous, so true is returned once the request is handed over, not after
		// the window has changed.
		BusinessObjectHelper.getAsynchronousUi().resize(
				new Dimension(width, height));
		return true;
	}

	@Override
	public void close() {
	}
	public String getAuthorization(String authorizeType) {
		return BusinessObjectHelper.getAuthorization(this, authorizeType);
	}
	public int getProperties() {
		return 1;
	}
	public boolean open() {
		return true;
	}
}
