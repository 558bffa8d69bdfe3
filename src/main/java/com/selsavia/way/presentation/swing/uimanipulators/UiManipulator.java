package com.selsavia.way.presentation.swing.uimanipulators;

import com.selsavia.way.presentation.swing.RequestHolder;

public interface UiManipulator {

	/**
	 * Interface to manipulate Ui in various ways.
	 *
	 * @param context - UI context holding the request and the frame.
	 */
	public void manipulate( RequestHolder context );
}
