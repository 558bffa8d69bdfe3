package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.way.command.UpdateSecurityDataFileCommand;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;

import java.util.Collection;

/************************************************************************************************************
 *  WayBusinessObjectUpdateSecurityDataInPOS
 *	Business object class for the Way system. This business object is used to initiate the process of
 *	updating the security data of the POSES. The update of the POSES is made through the
 *	command UpdateSecurityDataFileCommand
 ************************************************************************************************************/

public class BOUpdateSecurityDataInPOS implements IBusinessObject
{
	static private String [] strings = { decode(toChars("")), decode(toChars(""))};

	public boolean execute (String [] parameters)
		throws RecoverableException 
	{
		String posEnvironment = WayController.getCurrentWayName();
		UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(strings[0]));
		UpdateSecurityDataFileCommand command = new UpdateSecurityDataFileCommand ( posEnvironment );
		command.process();
		String posesUpdated = formatCollection(command.getPosesUpdated());
		String posesNotUpdated = formatCollection(command.getPosesNotUpdated());
		String message = I18nMessage.getInstance().getTextMessage(strings[1], 
				new String[] {posesUpdated, posesNotUpdated});
		UiConnector.clearMessage();
		UiConnector.showMessageDialog(message, true);
		return true;
	}

	/**
	 * format collection objects 
	 * @return the collection as text
	 */
	public String formatCollection(Collection collection){
		return collection.toString();
	}
	
	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	public boolean open() {
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close() {
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties() {
		return 1;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(java.lang.String)
	 */
	public String getAuthorization(String action) {
		return null;
	}

	/* First step of decoding the obfuscated string literals */
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x16;
		}
		return chars;
	}

	/* Second step of decoding the obfuscated string literals */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 102;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 28;
					break;
				default:
					key = 22;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
