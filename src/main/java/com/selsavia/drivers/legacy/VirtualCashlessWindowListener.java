package com.selsavia.drivers.legacy;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener used in the VirtualCashless Window.
 * Closing the window does nothing.
 */
class VirtualCashlessWindowListener extends WindowAdapter{

	private final VirtualCashless owner;

	VirtualCashlessWindowListener(VirtualCashless owner){
		this.owner = owner;
	}
	
	public void windowClosing(WindowEvent event){
		//Do nothing.
	}

}
