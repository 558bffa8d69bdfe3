/*
 * Replaces the frame table's rows with the node list carried by the request, handing the list
 * straight to the table handler.
 */
package com.selsavia.way.presentation.swing.uimanipulators;

import com.selsavia.way.presentation.swing.RequestHolder;

import java.util.ArrayList;

public class SetRowsManipulator implements UiManipulator {
	
	private static final UiManipulator INSTANCE =
								new SetRowsManipulator();

	public static UiManipulator getInstance() {
		return INSTANCE;
	}

	public void manipulate( RequestHolder context ) {
		ArrayList nodes = context.getRequest().getNodesList();
		context.getFrame().getTablePanel().getTableHandler().setRows( nodes );
	}
}
