/*
 * Stub handler for tests that accepts workflow observer callbacks and UI control calls and ignores
 * them all, so code under test can run without a real UI.
 */
package com.selsavia.arch.util.tests;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IWflObserver;
import com.selsavia.way.presentation.IWayUIControl;
import com.selsavia.way.presentation.UiRequest;

public class TestsWayUiHandler implements IWflObserver,IWayUIControl {
	
	/**
	 * Public static switch that none of this class's methods read.
	 */
	public static boolean debugMode=false;
	
	public void addRequest(UiRequest uiRequest) {
		
	}

	public void startUI() {
		
	}

	public void actionCompleted(IAction action) {
		
	}

	public void actionFailed(IAction action, Throwable error) {
		
	}
}
