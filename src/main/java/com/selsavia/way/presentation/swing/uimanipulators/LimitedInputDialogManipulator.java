/*
 * Asks for text through InputDialog using a PasswordOptionPaneUI, with title, message and initial
 * value taken from the request, and stores the entry as the request's response. It reads
 * StatusMessageManipulator.signaled before the dialog and may write it back afterwards, so it
 * shares that static state with the other manipulators.
 */
package com.selsavia.way.presentation.swing.uimanipulators;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.way.presentation.InputDialogProperties;
import com.selsavia.way.presentation.swing.InputDialog;
import com.selsavia.way.presentation.swing.PasswordOptionPaneUI;
import com.selsavia.way.presentation.swing.RequestHolder;

import javax.swing.JOptionPane;

public class LimitedInputDialogManipulator implements UiManipulator {

	private static final UiManipulator INSTANCE =
								new LimitedInputDialogManipulator();

	public static UiManipulator getInstance() {
		return INSTANCE;
	}

	public void manipulate( RequestHolder context ) {
		// The flag is copied before the dialog blocks, so the checks below use the value seen on
		// entry.
		int flag = StatusMessageManipulator.signaled;
	
		InputDialogProperties properties =
			context.getRequest().getInputDialogProperties();
		String dialogTitle = properties.getTitle();
		String query = properties.getMessage();
		String initialValue = properties.getInitialValue();
		
		// Bring up another modal dialog.
		String input = (String) InputDialog.showInputDialog(
							context.getFrame(),
							query,
							dialogTitle,
							JOptionPane.DEFAULT_OPTION,
							null,
							null,
							initialValue,
							new PasswordOptionPaneUI() );
		
		if ( input != null ) {
			context.getRequest().setResponse( input );
			// A nonzero captured flag overwrites the entered text, so the response is blank
			// whether the user typed or cancelled.
			if ( flag != 0 )
				// Replace the response with a blank string.
				context.getRequest().setResponse( "" );
		}
		else
			// Send a blank string as response.
			context.getRequest().setResponse( "" );

		// When RecoverableException.counter is nonzero, signaled becomes the captured value plus
		// one; for example, 0 becomes 1.
		if ( RecoverableException.counter != 0 )
			StatusMessageManipulator.signaled = flag + 1;
	}
}
