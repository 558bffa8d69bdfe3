/*
 * Passes the request's single node to updateRow on the frame's table handler. The manipulator
 * keeps no state and shares one INSTANCE.
 */
package com.selsavia.way.presentation.swing.uimanipulators;

import com.selsavia.way.presentation.swing.RequestHolder;

public class UpdateRowManipulator implements UiManipulator {
	
	private static final UiManipulator INSTANCE =
								new UpdateRowManipulator();

	public static UiManipulator getInstance() {
		return INSTANCE;
	}

	public void manipulate( RequestHolder context ) {
	
		context.getFrame().getTablePanel().getTableHandler().updateRow(
													context.getRequest().getNode() );
	}
}
