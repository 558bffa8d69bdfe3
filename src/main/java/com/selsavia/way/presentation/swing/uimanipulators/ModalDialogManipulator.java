/*
 * Locks the frame's button and table panels on the Swing event thread, then opens a modal dialog
 * chosen by the request's dialog type. The dialog is loaded with the request before the frame
 * shows it.
 */
package com.selsavia.way.presentation.swing.uimanipulators;

import com.selsavia.way.presentation.swing.PreviewDialog;
import com.selsavia.way.presentation.swing.DialogPanel;
import com.selsavia.way.presentation.swing.RequestHolder;

import javax.swing.SwingUtilities;

public class ModalDialogManipulator implements UiManipulator {

	private static final UiManipulator INSTANCE =
								new ModalDialogManipulator();

	public static UiManipulator getInstance() {
		return INSTANCE;
	}

	public void manipulate( final RequestHolder context ) {
		// invokeLater only queues the locking and repainting, so they may run after the dialog
		// below is loaded. manipulate does not wait for them.
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				context.getFrame().getButtonPanel().lock( true );
				context.getFrame().getTablePanel().lock( true );
				
				// Manually update the Ui.
				context.getFrame().getButtonPanel().updateUI();
				context.getFrame().getTablePanel().updateUI();
			}
		} );

		// Parse the modal dialog properties and call the modal dialog.
		DialogPanel dialog = dialogFor(
			context.getRequest().getDialogProperties().getType() );
		dialog.loadModal( context );

		context.getFrame().loadModalDialog( dialog );
	}

	/**
	 * Type 1 maps to the PreviewDialog singleton. Any other type returns null, and the loadModal
	 * call then throws NullPointerException.
	 */
	private DialogPanel dialogFor( int requestType ) {
		
		switch( requestType ) {
			case 1: {
				return PreviewDialog.getInstance();
			}
		}
		
		return null;
	}
}
