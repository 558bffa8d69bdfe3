/*
 * Changes the system clock either by prompting the operator or by pushing the time to other nodes.
 * execute reads one boolean parameter. When it is true, the COD update command runs and only logs
 * its outcome, then the POS update command runs and its outcome is shown in a dialog and returned.
 * When it is false, the user is asked for a date and a time, each is checked against a mask, the
 * change is confirmed, and the OS clock is set through NativeUtil. Message keys, masks and log
 * texts are read by index from the strings table, which is built once when the class loads.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.drivers.natives.util.NativeUtil;
import com.selsavia.pos.workflowcmd.ParameterAssertionHelper;
import com.selsavia.way.command.CodUpdateDateTime;
import com.selsavia.way.command.PosUpdateDateTime;
import com.selsavia.way.presentation.UiConnector;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

 /************************************************************
 * The BusinessObjectUpdateDateTime BO class. Used to 		*
 * prompt the system for a date and time update, and make 	*
 * calls to native code that access the OS to update the 	*
 * system date and time.									*
 **************************************************************/
public class BOUpdateDateTime implements IBusinessObject 
{
	/* Logger */
		private static final Log LOG = LogFactory.getLog(BOUpdateDateTime.class);
	
	private static final int PARAM_UPDATE_NODES = 0;

	/**
	 * The code reads entries only by position, so each entry must keep its index.
	 */
	private static String[] strings = {decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars(""))};
	
	/**
	 * Execute
	 * 
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
	 */
	public boolean execute(String[] parameters) throws RecoverableException {
		ParameterAssertionHelper.validateMinimumIncomingParameters(parameters, 1);
		boolean updateAllPosEnvironment = ParameterAssertionHelper.parseToBoolean(parameters, PARAM_UPDATE_NODES);
		if (updateAllPosEnvironment){
			// The result of updateCodDateTime is discarded, so the value returned to the workflow
			// is that of updatePosDateTime.
			this.updateCodDateTime();
			return this.updatePosDateTime();
		} else {
			return this.askAndSetDateTime();
		}
	}

	/**
	 * Updates the date and time of the POS nodes and reports the result to the user.
	 */
	private boolean updatePosDateTime() {
		PosUpdateDateTime command = new PosUpdateDateTime();
		boolean isSuccess = command.process();
		
		if (isSuccess){
			I18nMessage i18n = I18nMessage.getInstance();
			String messageToUser = i18n.getTextMessage(strings[10], 
													new String[]{Integer.toString(command.getSucceededList().size())}
													);
			UiConnector.showMessageDialog(messageToUser, true);
			return true;
		} else {
			StringBuffer sb = new StringBuffer();
			// Failed ids and reasons are read with the same index, so both lists must have equal
			// length and order; each failed node adds one line.
			for (int i = 0; i < command.getFailedIds().size(); i++){
				sb.append(command.getFailedIds().get(i) + strings[12] + command.getFailedReasons().get(i)+"\n");
			}			
			I18nMessage i18n = I18nMessage.getInstance();
			String messageToUser = i18n.getTextMessage(strings[11]) +
										sb.toString();				
			UiConnector.showMessageDialog(messageToUser, true);
			return false;
		}
	}

	/**
	 * Updates the date and time of the COD and logs the result.
	 */
	private boolean updateCodDateTime() {
		CodUpdateDateTime command = new CodUpdateDateTime();
		boolean isSuccess = command.process();  	
		if (isSuccess){
			LOG.debug(strings[16]);
			return true;
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < command.getFailedIds().size(); i++){
				sb.append(strings[13] + command.getFailedIds().get(i) + strings[15] + command.getFailedReasons().get(i) + "");
			}
			// On this path the failure details are only logged as a warning and nothing is shown
			// to the user.
			LOG.warn(strings[14] + sb.toString());
			return false;
		}
	}

	/**
	 * Asks the user for a new date and time and sets them in the OS.
	 */
	private boolean askAndSetDateTime() {
		Date date = new Date();
		String dateMask = DateWrapper.getInputSystemMask();
		// dteNow is the current time in the mask at strings[2]. It is the default for the time
		// prompt and is compared later to detect an unchanged answer.
		String dteNow = DateWrapper.formatDate(strings[2],date);
		String defaultMessage = DateWrapper.formatDate(dateMask,date);
		String dteAnswer = null;
		String timeAnswer = null;
		while (true){
			dteAnswer = UiConnector.askUserInput(strings[6], DateWrapper.getDefaultMessageForInputDate(), defaultMessage);
			// A null or empty answer cancels everything and returns false, while an invalid date
			// shows an error and asks again.
			if (dteAnswer==null || dteAnswer.length()==0) {
				return false;
			} else {
				if (DateWrapper.isValidDate(dteAnswer, dateMask)){
					break;
				} else {
					UiConnector.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]), true);
					continue;
				}
			}
		}
		while (true){
			timeAnswer = UiConnector.askUserInput(strings[6]
					,I18nMessage.getInstance().getTextMessage(strings[4])
					,dteNow);
			if (timeAnswer==null || timeAnswer.length()==0) {
				return false;
			} else {
				if (DateWrapper.isValidDate(timeAnswer, strings[2])){
					break;
				} else {
					UiConnector.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]), true);
					continue;
				}
			}
		}
		// If both answers equal the pre-filled defaults, nothing is changed and false is returned.
		if (dteAnswer.equals(defaultMessage) && timeAnswer.equals(dteNow))
			return false; //old date

		try{
			// The masks are joined in the same order as the answers, so each part of the combined
			// text is parsed with its own mask.
			Date newDate = DateWrapper.createDateByMask(dateMask+strings[2], dteAnswer+timeAnswer);
			if (UiConnector.showYesNoQuestion(I18nMessage.getInstance().getTextMessage(strings[7]
											, new String[] {DateWrapper.formatDate(DateWrapper.getOutputSystemMask() + " " + strings[3],newDate)} ))){
	
				// The clock is set only after a yes. The native call gets the date in the mask at
				// strings[0], and its result picks the success or failure dialog.
				boolean updated = NativeUtil.getInstance().setDateTime(DateWrapper.formatDate(strings[0],newDate));
				if (updated){
					UiConnector.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[9]), true);
				} else {
					UiConnector.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[8]), true);
				}
			}
		}catch(Throwable e){
			// Any Throwable from parsing, confirming or the native call is shown by its message
			// and logged, and the method still returns true.
			UiConnector.showMessageDialog(e.getMessage(), true);
			LOG.fatal(strings[5], e);
		}

		// A decline, a failed native call or a caught error all return true; only a cancel or
		// unchanged input returns false.
		return true;
	}

	public boolean open() {
		return true;
	}

	public void close() {
	}

	public int getProperties() {
		return 1;
	}

	public String getAuthorization(String action) {
		return null;
	}

	/* First step of decoding the obfuscated string literals */
	private static char[] toChars(String text) {
		// Only a one-character string is XORed with a constant here, and other lengths pass
		// unchanged to decode.
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x54;
		}
		return chars;
	}

	/* Second step of decoding the obfuscated string literals */
	private static String decode(char[] chars) {
		// Each char is XORed in place with one of five keys chosen by its index mod 5, so the keys
		// repeat every five positions; the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 18;
					break;
				case 1:
					key = 10;
					break;
				case 2:
					key = 11;
					break;
				case 3:
					key = 121;
					break;
				default:
					key = 84;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
