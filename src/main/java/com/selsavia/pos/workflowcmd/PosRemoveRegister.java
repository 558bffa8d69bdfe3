/*
 * Removes a register chosen by number after a confirmation step, reporting the outcome in dialogs.
 * It first refuses to run unless register insertion is enabled, then reads the register number
 * from a calculator prompt. It runs RemoveRegisterCommand once with its last flag set to true, and
 * only if that succeeds asks the user to confirm. After a Yes it runs the command again with the
 * flag set to false. The current register's manager id and name are passed to both runs, and the
 * status line is cleared on every exit path.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.pos.core.command.RemoveRegisterCommand;
import com.selsavia.pos.core.crew.CrewMember;

/**
 * PosRemoveRegister
 * 
 * Removes a Register from the POS system completely.
 * 
 * Received Parameters:
 * 
 * None.
 */
public class PosRemoveRegister implements IBusinessObject {

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	public boolean open() {
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
	 */
	public boolean execute(String[] pParameters) throws RecoverableException {
		boolean success = false;
		UiSyncConnector ui = UiSyncConnector.getInstance();
		I18nMessage i18n = I18nMessage.getInstance();
		//Si no esta habilitada la caja no la puede remover
		if (!SystemHelper.isRegisterInsertEnabled()) {
			ui.showMessageDialog(i18n.getTextMessage(PosRemoveRegister.strings[1]));
			return false;
		}

		// Get the Register Number to be removed.
		String sRegNumber = ui.showCalculator(0,	i18n.getTextMessage(PosRemoveRegister.strings[4]), 4);

		// A null or empty entry from the calculator ends the command here, returning false without
		// any dialog.
		if (sRegNumber != null && sRegNumber.length() > 0) {
			String message = null;
			UiConnector.getInstance().showMessageText(i18n.getTextMessage(PosRemoveRegister.strings[2]));
			try {
				String sManagerId = null;
				String sManagerName = null;
				// When the register has no manager, both the id and the name stay null and are
				// passed to the command that way.
				CrewMember manager = SystemHelper.getRegister().getManager();
				if (manager != null) { 
					sManagerId = manager.getId() + "";
					sManagerName = manager.getName();
				}
				//Remueve el registro
				RemoveRegisterCommand command = new RemoveRegisterCommand(sRegNumber, sManagerId, sManagerName, true);
				// If this first run fails, its error text becomes the message and no confirmation
				// is asked.
				if (command.process()) {
					UiConnector.getInstance().showMessageText(""); 
					//Validacion
					if (ui.showYesNoDialog(i18n.getTextMessage(PosRemoveRegister.strings[0], new Object[] { sRegNumber }))) {
						UiConnector.getInstance().showMessageText(i18n.getTextMessage(PosRemoveRegister.strings[2]));
						
						// Only reached after the user answers Yes. If the answer is No, message
						// stays null, so no dialog is shown and false is returned.
						RemoveRegisterCommand command2 = new RemoveRegisterCommand(sRegNumber, sManagerId, sManagerName, false);
						if (command2.process()) {
							success = true;
							message = i18n.getTextMessage(PosRemoveRegister.strings[3], new Object[] { sRegNumber });
						}
						else
							message = command2.getErrorMessage();
					}
				} else {
					message = command.getErrorMessage();
				}

			} finally {
				// Runs even when a command throws, so the busy text set before the try never stays
				// on screen.
				UiConnector.getInstance().showMessageText("");
			}
			
			if (message != null)
				ui.showMessageDialog(message);
		}

		return success;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close() {
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(java.lang.String)
	 */
	public String getAuthorization(String pParameters) {
		return BusinessObjectHelper.getAuthorization(this, pParameters);
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties() {
		return 0;
	}

	/**
	 * Built once at class load by passing each literal through toChars and then decode.
	 */
	private static String[] strings = {
			PosRemoveRegister.decode(toChars("")),
			PosRemoveRegister.decode(toChars("")),
			PosRemoveRegister.decode(toChars("")),
			PosRemoveRegister.decode(toChars("")),
			PosRemoveRegister.decode(toChars("")) };

	/**
	 * Single-character strings get one extra XOR with the same key decode uses for every fifth
	 * position, before decode runs. Longer strings pass through unchanged.
	 */
	private static char[] toChars(String str) {
		char[] blob = str.toCharArray();
		if (blob.length == 1)
			blob[0] ^= '`';
		return blob;
	}

	/**
	 * Each character is XORed in place with one of five fixed keys chosen by its index modulo 5,
	 * so indexes 0 and 5 share a key. The result is interned.
	 */
	private static String decode(char[] blob) {
		int len = blob.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				blob[i] ^= 0x66;
				break;
			case 1:
				blob[i] ^= 0x69;
				break;
			case 2:
				blob[i] ^= 0x02;
				break;
			case 3:
				blob[i] ^= 0x45;
				break;
			default:
				blob[i] ^= '`';
			}
		}
		return (new String(blob)).intern();
	}

}
