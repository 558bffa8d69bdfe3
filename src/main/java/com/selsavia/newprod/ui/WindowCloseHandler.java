/*
 * Handles the GUI frame's close button: after a yes/no confirmation it disposes the frame and
 * starts a ShutdownThread, which stops the Loader and exits. A refused confirmation is only
 * logged. Its strings table is built at class load the same way as in ProductionGUI, with
 * different XOR keys.
 */
package com.selsavia.newprod.ui;

import com.selsavia.arch.exception.RecoverableException;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/**
 * This class gets registered as a frame's Window listener.  When
 * the frame is closing, we'll do some cleanup.
 */
class WindowCloseHandler extends WindowAdapter
{
	private final ProductionGUI gui;

	WindowCloseHandler(ProductionGUI gui)
	{
		this.gui = gui;

	}

	// *****************************************************************
	// ************************** Frame Events *************************
	// *****************************************************************
	public void windowClosing(WindowEvent e)
	{
		boolean builder = ProductionGUI.buildFlag;

		if (JOptionPane.showConfirmDialog(
			gui.frame,
			strings[2],
			strings[1],
			JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE)
			!= JOptionPane.YES_OPTION) {
			ProductionGUI.LOG.info(strings[3]);
			return;
		}

		// Checked after the dialog, so a second confirmed close while shutdown is pending returns
		// without starting another thread.
		if (gui.closing)
			return;

		gui.closing = true;

		gui.frame.dispose();

		// Shutdown runs on its own thread so the event thread returns at once.
		new ShutdownThread(this, strings[0]).start();

		if (builder)
			com.selsavia.newprod.core.Order.Component._0_2++;

	}

	private static String[] strings =
		{
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble("")),
			unscramble(unscramble(""))};

	private static char[] unscramble(String s)
	{

		char[] chars = s.toCharArray();

		if (chars.length == 1)
			chars[0] ^= 125;

		return chars;

	}

	private static String unscramble(char[] chars)
	{

		for (int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= (i % 5 == 0 ? 95 : i % 5 == 1 ? 49 : i % 5 == 2 ? 17 : i % 5 == 3 ? 120 : 125);

		return new String(chars).intern();

	}

}
