package com.torletix.coe.vkeyboard;

import javax.swing.SwingUtilities;

/**
 * Starts the virtual keyboard as a standalone application.
 */
public class start_vk {

	public static void main(String[] args) {
		// Creates and shows the frame on the Swing event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				vk_gui thisClass = new vk_gui();
				// Marked standalone before it becomes visible.
				thisClass.setStandalone(true);
				thisClass.setVisible(true);
			}
		});
	}

}
