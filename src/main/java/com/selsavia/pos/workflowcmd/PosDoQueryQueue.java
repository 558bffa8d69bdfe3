/*
 * Shows the orders in a queue with a given status. execute first requires sale mode and then
 * exactly one parameter. It parses that parameter as an integer and passes its string form to
 * QueryQueueCommand. On success the command's order list is shown as text and true is returned. On
 * failure a localized message with the status inserted is shown, and any exception's message is
 * shown instead. Every path except success returns false.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.command.QueryQueueCommand;

public class PosDoQueryQueue implements IBusinessObject {
	
	private static final int PARAM_ORDER_STATUS = 0;
	
	/**
	 * Index 1 is the not-in-sale-mode message; index 0 is the failed-query message, which takes
	 * the status as its single argument.
	 */
	private static String[] encodedStrings = {
		decodeString(toKeyChars("")),
		decodeString(toKeyChars(""))
	}; 
	
	public void close() {}//do nothing
	
	public boolean open() {
		return true; //do nothing
	}

	public int getProperties() {
		
		return 1;
	}
	

	public boolean execute(String[] incomingParameters) throws RecoverableException {

		// Sale mode is checked before the parameter count, so outside sale mode a wrong parameter
		// count only produces this message.
		if(!BusinessObjectHelper.isPOSInSaleMode())
		{			
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(encodedStrings[1]));

			return false;
		}
		
		ParameterAssertionHelper.validateTotalOfIncomingParameters(incomingParameters, 1);
		
		String status = ParameterAssertionHelper.parseToInteger(incomingParameters, PARAM_ORDER_STATUS).toString();
		
		QueryQueueCommand command = new QueryQueueCommand(status);
		
		// Failures from process and from building the order list text end in the catch below,
		// where the exception's own message is shown.
		try {
			if (command.process()) {
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(command.getOrderList().toString());
				return true;
			}

			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(encodedStrings[0],
							new Object[] { status }));

			return false;
		}
		catch (Exception error) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					error.getMessage());

			return false;
		}
		
	}
	
	public String getAuthorization(String paramName) {
		return BusinessObjectHelper.getAuthorization(this, paramName);
	}
	
	/**
	 * XORs the character of a one-character string.
	 */
	private static char[] toKeyChars(String value)
	{
		char[] valueChars = value.toCharArray();
		
		if(valueChars.length == 1)
		{
			valueChars[0] = (char)((int)valueChars[0] ^ (int)'D');
		}
		
		return valueChars;
	}
	
	/**
	 * XORs every character with a rotating five-character key.
	 */
	private static String decodeString(char[] chars)
	{
		// Position a is XORed with keyChars[a % 5], so the key repeats every five characters.
		final char[] keyChars = new char[]{'A', 'G', 'r', '}', 'D'};
		
		for(int a = 0, total = chars.length; a < total; a++)
		{
			//character xor'ing
			chars[a] = (char)((int)chars[a] ^ (int)keyChars[a % keyChars.length]);
		}
		
		return new String(chars).intern();
	}
}
