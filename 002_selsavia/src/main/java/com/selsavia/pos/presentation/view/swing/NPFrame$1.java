package com.selsavia.pos.presentation.view.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NPFrame$1 extends WindowAdapter {

	private final NPFrame frame;

	NPFrame$1 (NPFrame o) {
		frame = o;
	}


	public void windowClosing(WindowEvent arg0) {
		frame.titleArea.buttonClosePressed();
	}
	
}
