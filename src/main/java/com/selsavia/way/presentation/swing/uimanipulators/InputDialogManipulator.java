/*
 * Shows a modal Swing input dialog over the frame, filled with the request's title, message and
 * initial value, and stores what the user entered as the request's response.
 */
package com.selsavia.way.presentation.swing.uimanipulators;

import com.selsavia.way.presentation.InputDialogProperties;
import com.selsavia.way.presentation.swing.RequestHolder;

import javax.swing.JOptionPane;

public class InputDialogManipulator implements UiManipulator {

	private static final UiManipulator INSTANCE =
								new InputDialogManipulator();

	public static UiManipulator getInstance() {
		return INSTANCE;
	}

	public void manipulate( RequestHolder context ) {
		InputDialogProperties properties =
			context.getRequest().getInputDialogProperties();
		String dialogTitle = properties.getTitle();
		String query = properties.getMessage();
		String initialValue = properties.getInitialValue();
		
		// Bring up another modal dialog.
		Object obj = JOptionPane.showInputDialog(
							context.getFrame(),
							query,
							dialogTitle,
							JOptionPane.DEFAULT_OPTION,
							null,
							null,
							initialValue );
		// JOptionPane returns null when the dialog is cancelled or closed. The response then
		// becomes a blank string, unless StatusMessageManipulator.signaled is nonzero; in that
		// case control falls through and the next line stores null.
		if ( obj == null ) {
			// Send a blank string as response.
			context.getRequest().setResponse( "" );
			if ( StatusMessageManipulator.signaled == 0 )
				return;
		}
		context.getRequest().setResponse( obj );
	}
}
