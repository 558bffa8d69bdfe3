package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.presentation.controller.UIController;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;
import com.selsavia.pos.workflowcmd.VoidHelper;
import com.selsavia.way.presentation.UiConfig;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NPFrame$2 extends WindowAdapter {

	private final NPFrame frame;

	NPFrame$2 (NPFrame o) {
		frame = o;
	}


	public void windowDeactivated(WindowEvent e) {
		if (SystemHelper.isHOT()) {
			if (!UIController.getInstance().hasOpenedDialog()) {
				NPFrame.LOG
						.debug(strings[2]);
				if (BusinessObjectHelper.isCurrentTransactionInProgress()) {
					try {
						NPFrame.LOG.debug(strings[5]
								+ BusinessObjectHelper
										.getCurrentTransaction().getMajor());
						VoidHelper
								.cancelCurrentOrder(BusinessObjectHelper
										.getCurrentTransaction());
					} catch (RecoverableException ex) {
						NPFrame.LOG.error(strings[0],
								ex);
					}
				}

				BusinessObjectHelper.unlockSWScreens();

				BusinessObjectHelper
						.showScreen(UiConfig.getBaseScreenId() + "");

				BusinessObjectHelper.showScreen(PosDB.getInstance()
						.getParameter(strings[1], strings[4], strings[3]));
			}
		}
	}
	
	private static String[] strings = {
			decodeString(charsOf("")), decodeString(charsOf("")),
			decodeString(charsOf("")),
			decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
	};
	
	// Restores the strings stored in encoded form.
	private final static char[] charsOf(final String s) {
	    final char[]buffer = s.toCharArray();
	    if (buffer.length != 1){
	    	return buffer;
	    }
	    int n = 0x34;
	    if (buffer.length == 1) buffer[0] ^= n;
	    return buffer;
	}
	
	private final static String decodeString(final char[] chars) {
		char[] buffer = chars;
		for (int index = 0; index < buffer.length; index++) {
			int mask = index % 5;
			buffer[index] = (char) (buffer[index] ^ (mask != 0 ?
					mask != 1 ?
					mask != 2 ?
					mask != 3 ?
					52 : 13 : 31 : 1 : 23));
		}
		return new String(buffer).intern();
	}
	
}
