package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;

public class PosDoQuantum implements IBusinessObject {

	private static final int PARAM_NUMERIC_DIGIT = 0;
	
    private static String encodedText = decodeString(toKeyChars(""));
    
	public void close() {}//do nothing
	
	public boolean open() {
		return true; //do nothing
	}

	public int getProperties() {
		
		return 1;
	}

	public boolean execute(String[] params) throws RecoverableException {
		ParameterAssertionHelper.validateTotalOfIncomingParameters(params, 1);
		
		final int key = ParameterAssertionHelper.parseToInteger(params, 
				                                                PARAM_NUMERIC_DIGIT);

		if(key == -1)
		{			
			BusinessObjectHelper.getRegister().resetQuantity();
			
			if (BusinessObjectHelper.debugFlag == false) {
				BusinessObjectHelper.getAsynchronousUi().setQuantityIndicator(BusinessObjectHelper.getRegister().getQuantity());
				
				return true;				
			}
		}
		
		if(!BusinessObjectHelper.isPOSInSaleMode())
		{			
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(encodedText));
			return false;
		}
		
		BusinessObjectHelper.getRegister().addQuantityDigit(key);
		BusinessObjectHelper.getAsynchronousUi().setQuantityIndicator(BusinessObjectHelper.getRegister().getQuantity());
		
		return true;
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
			valueChars[0] = (char)((int)valueChars[0] ^ (int)'\u0003');
		}
		
		return valueChars;
	}
	
	/**
	 * XORs every character with a rotating five-character key.
	 */
	private static String decodeString(char[] chars)
	{
		final char[] keyChars = new char[]{']', ';', 'b', 's', '\u0003'};
		
		for(int a = 0, total = chars.length; a < total; a++)
		{
			//character xor'ing
			chars[a] = (char)((int)chars[a] ^ (int)keyChars[a % keyChars.length]);
		}
		
		return new String(chars).intern();
	}
}
