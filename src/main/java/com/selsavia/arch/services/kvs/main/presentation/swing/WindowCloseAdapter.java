package com.selsavia.arch.services.kvs.main.presentation.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Exits the application when the view's window is closed. **/
class WindowCloseAdapter extends WindowAdapter {
	private final SwingView view;

	WindowCloseAdapter(SwingView view) {
		this.view = view;
	}

	public void windowClosing(WindowEvent e) {
		System.exit(92);
	}
}
