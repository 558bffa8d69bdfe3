/*
 * Only when the request's command is 1, unlocks the frame's button and table panels and resets the
 * UI state to 0. Other commands change nothing.
 */
package com.selsavia.way.presentation.swing.uimanipulators;

import com.selsavia.way.presentation.UiState;
import com.selsavia.way.presentation.swing.RequestHolder;

public class UnlockUiManipulator implements UiManipulator {
	
	/**
	 * Private, so the instance returned by getInstance is the only one.
	 */
	private UnlockUiManipulator() {}

	private static final UiManipulator INSTANCE =
								new UnlockUiManipulator();

	public void manipulate( RequestHolder context ) {
		if ( context.getRequest().getCommand() == 1 ) {
			// Unlock all buttons.
			context.getFrame().getButtonPanel().lock( false );
			context.getFrame().getTablePanel().lock( false );
			UiState.setState( 0 );
		}
	}
	
	public static UiManipulator getInstance() {
		return INSTANCE;
	}
}
