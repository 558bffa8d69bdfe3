/*
 * Finds the configured screen whose number matches the request's screen. It has the frame's button
 * panel render that screen and turns the UI timeout on with the screen's own value.
 */
package com.selsavia.way.presentation.swing.uimanipulators;

import com.selsavia.pos.core.data.Screen;
import com.selsavia.pos.core.data.Screens;
import com.selsavia.way.presentation.UiState;
import com.selsavia.way.presentation.swing.RequestHolder;

import java.util.ArrayList;

public class ScreenManipulator implements UiManipulator {

	private static final UiManipulator INSTANCE =
								new ScreenManipulator();

	public static UiManipulator getInstance() {
		return INSTANCE;
	}

	public void manipulate( final RequestHolder context ) {
	
		int index;
		int screenNo = context.getRequest().getScreen();
		ArrayList screens = Screens.getInstance().getScreen();
		
		for ( index = 0; index < screens.size(); ++index ) {
			Screen screen = (Screen) screens.get( index );
			if ( screen.getNumber() == screenNo ) {
				// Render the buttons.
				context.getFrame().getButtonPanel().loadScreen( screen );
				UiState.setTimeoutOn( screen.getTimeout() );
				
				break;
			}
			// A nonzero StatusMessageManipulator.signaled ends the search after the first
			// non-matching screen. If no screen matches, nothing changes.
			if ( StatusMessageManipulator.signaled != 0 )
				break;
		}
	}
}
