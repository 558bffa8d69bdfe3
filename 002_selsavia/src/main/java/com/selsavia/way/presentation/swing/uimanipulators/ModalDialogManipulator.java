package com.selsavia.way.presentation.swing.uimanipulators;

import com.selsavia.way.presentation.swing.ConfirmModalDialog;
import com.selsavia.way.presentation.swing.ModalDialog;
import com.selsavia.way.presentation.swing.UiContext;

import javax.swing.SwingUtilities;

public class ModalDialogManipulator implements UiManipulator {

	private static final UiManipulator INSTANCE =
								new ModalDialogManipulator();

	public static UiManipulator getInstance() {
		return INSTANCE;
	}

	public void manipulate( final UiContext context ) {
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
		ModalDialog dialog = dialogFor(
			context.getRequest().getDialogProperties().getType() );
		dialog.loadModal( context );

		context.getFrame().loadModalDialog( dialog );
	}

	private ModalDialog dialogFor( int requestType ) {
		
		switch( requestType ) {
			case 1: {
				return ConfirmModalDialog.getInstance();
			}
		}
		
		return null;
	}
}
