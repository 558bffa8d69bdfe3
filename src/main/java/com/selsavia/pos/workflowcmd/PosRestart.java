/*
 * Asks the user, through a yes/no dialog, whether to restart the POS, and calls
 * Restarter.restartNewPOS only on "yes". The dialog text is the localised message whose key is
 * held in the field string; parameters are ignored.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.Restarter;
import com.selsavia.arch.util.ui.UiSyncConnector;

/**
 * Have a question to the user whether he wants to restart the POS
 * if he answers "yes", this command shutdowns (will restart) POS.
 */
public class PosRestart implements IBusinessObject {

	public boolean execute(String[] parameters)	throws RecoverableException {
		// string is declared at the end of the class but set during class initialisation, so it
		// already holds its value when execute runs.
		var displayMsg = I18nMessage.getInstance().getTextMessage(string);
		var dialogYesWasChosen = UiSyncConnector.getInstance().showYesNoDialog(displayMsg);

		// The return value shows whether a restart was started; "no" returns false and changes
		// nothing.
		if (dialogYesWasChosen) {
			Restarter.restartNewPOS();
			return true;
		}
		return false;
	}

	@Override
	public void close() {
	}

	public String getAuthorization(String authorizeType) {
		return BusinessObjectHelper.getAuthorization(this, authorizeType);
	}

	public int getProperties() {
		return 0;
	}

	public boolean open() {
		return true;
	}

	  private static char[] decodeChars(String str) {
	    char[] c = str.toCharArray();
        if (c.length == 1) {
          c[0] ^= 0x25;
        }
	    return c;
	  }

	  private static String decodeString(char[] c) {
	    int i = 0;
        int len = c.length;
        while (i < len) {
          switch (i % 5) {
          case 0:  c[i] ^= 0x38;
            break;
          case 1:  c[i] ^= 0x45;
            break;
          case 2:  c[i] ^= 0x7e;
            break;
          case 3:  c[i] ^= 0x3b;
            break;
          default: c[i] ^= 0x25;
          }
          i++;
        }
	    return new String(c).intern();
	  }

	  /**
	   * Message key for the restart question, built by the XOR routines above when the class is
	   * initialised.
	   */
	  private static String string = decodeString(decodeChars("")); 
}
