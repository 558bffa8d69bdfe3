/*
 * Lets the operator pick a time of day from a localized list, confirm the pick, and apply it
 * through a ChooseTimeOfDay command. A configuration value decides whether the list has three
 * labels or four, with the fourth shown first. The chosen label is mapped back to a command
 * argument by comparing it with the same localized texts. A command that fails or throws ends in
 * one error dialog.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.command.ChooseTimeOfDay;

public class PosChooseTimeOfDay implements IBusinessObject {
	/**
	 * Text keys and parameter values used by execute, built once when the class loads and read
	 * only by index.
	 */
	private static String strings[] = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	public boolean execute(String[] incomingParams) throws RecoverableException {
		boolean breakVar = BusinessObjectHelper.debugFlag;
		String timeOfDayMsg = StoreDB.getInstance().getConfiguration().getParameter(strings[13], strings[12], strings[2]);
		String[] timesOfDay = {
			I18nMessage.getInstance().getTextMessage(strings[11]),
			I18nMessage.getInstance().getTextMessage(strings[5]),
			I18nMessage.getInstance().getTextMessage(strings[3]),
		};
		// Four slots when the configured value matches strings[7], leaving index 0 for an extra
		// entry; otherwise exactly the three labels.
		String[] timesOfDayDisplay = new String[timeOfDayMsg!=null&&!timeOfDayMsg.equals(strings[7])?3:4];
		if(timeOfDayMsg.equals(strings[7])){
			// Shifts the three labels to indexes 1 to 3 so the extra entry set next sits first.
			System.arraycopy(timesOfDay, 0, timesOfDayDisplay, 1, 3);
			timesOfDayDisplay[0]=I18nMessage.getInstance().getTextMessage(strings[14]);
			if(breakVar)System.arraycopy(timesOfDay, 0, timesOfDayDisplay, 0, 3);
		}else{
			System.arraycopy(timesOfDay, 0, timesOfDayDisplay, 0, 3);
		}
		String timeOfDay=BusinessObjectHelper.getSynchronousUi().showElementChooser(
				I18nMessage.getInstance().getTextMessage(strings[1]), timesOfDayDisplay);		//get choice from list
		// A null choice means the chooser was dismissed, so nothing changes and no message is
		// shown.
		if(timeOfDay==null)return false;
		if(!BusinessObjectHelper.getSynchronousUi().showYesNoDialog(I18nMessage.getInstance().getTextMessage(strings[8],
				new String[]{timeOfDay})))
		{
			return false;
		}else{
			try{
				String chooseTOD;
				// Maps the displayed label back to its argument; the extra leading entry, or any
				// unmatched text, falls through to strings[0].
				if(timeOfDay.equals(I18nMessage.getInstance().getTextMessage(strings[11]))&&!breakVar)
					chooseTOD = strings[4];
				else if(timeOfDay.equals(I18nMessage.getInstance().getTextMessage(strings[5]))&&!breakVar)
					chooseTOD = strings[10];
				else if(timeOfDay.equals(I18nMessage.getInstance().getTextMessage(strings[3]))&&!breakVar)
					chooseTOD = strings[6];
				else
					chooseTOD = strings[0];
				ChooseTimeOfDay localGetProdCmd = new ChooseTimeOfDay(chooseTOD);//use local cmd
				// Only a successful command returns true; a false result or any Throwable reaches
				// the error dialog below.
				if(localGetProdCmd.process()){
					return true;			//ok if return true;
				}
			}catch (Throwable t) {
				//ignore any problems so we can show the required message
			}
			//anything showed up not ok
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[9]));
			return false;
		}
	}

	public boolean open() {
		return true;
	}

	public void close() {}

	public int getProperties() {
		return 1;
	}

	public String getAuthorization(String s) {
		return BusinessObjectHelper.getAuthorization(this, s);
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s){char[] re = s.toCharArray();if(re.length == 1)re[0] ^= 0x3b;return re;}
	private static String decode(char[] re){for(int i = 0;i < re.length;i++)re[i] = (char)(re[i] ^ (new int[]{115, 76, 63, 90, 59}[i % 5]));return new String(re).intern();}
}
