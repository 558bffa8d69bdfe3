package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;

/**
 * @see com.selsavia.arch.datatypes.IBusinessObject
 */
public class PosCrewPanelMoveOrder implements IBusinessObject {

	private static String noPosMessage = decode(prepare(""));
			

	/**
	 * @return <code>true</code>
	 */
	public boolean open() {
		return true;
	}

	/**
	 * Moves the given order on the crew panel
	 * 
	 * @param option        the orderKey to move the order
	 * 
	 * @return true if everything goes fine, otherwise, false.
	 */
	public boolean execute(String[] option) throws RecoverableException {
		ParameterAssertionHelper.validateTotalOfIncomingParameters(option, 1);
		
		if (!BusinessObjectHelper.isPOSOpen()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(noPosMessage) );
            return false;
        }
		
		BusinessObjectHelper.getAsynchronousUi().moveOrderCrewPanel(option[0]);
		return true;
	}

	public void close() {
	}

	public int getProperties() {
		return 1;
	}

	/**
	 * Retrieve the authorization for this command
	 * 
	 * @param operatorNumber operator's operatorNumber
	 * @return authorization for executing the command
	 */
	public String getAuthorization(String operatorNumber) {
		return BusinessObjectHelper.getAuthorization(this, operatorNumber);
	}

    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '?';
        }
        return chars;
    }
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= "\u0005\u0001\u001do?".charAt(i % 5);
        }
        return new String(chars).intern();
    }
}
