/*
 * Reads the entered tender amount from the session context under strings[1], converts it with
 * NumberHelper.toRealNumber and stores the result under strings[0]. A missing or empty entry shows
 * the strings[2] dialog and returns false without writing anything, so any earlier value under
 * strings[0] remains.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.types.NumberHelper;

/**
 * Formats the tender amount.<br>
 * <br>
 * Converts the entered tender amount into a real number and stores it in the session context.
 */
public class PosFormatTenderValue implements IBusinessObject
{
	/**
	 * Two session keys and one message key, built once at class load.
	 */
	private static String[] strings={decode(toChars("")),decode(toChars("")),decode(toChars(""))}; 
	/**
	 * @see IBusinessObject#execute(String[])
	 */
	public boolean execute(String[] arguments) throws RecoverableException
	{
		
		// The cast requires the session value under strings[1] to be a String or null; any other
		// type throws ClassCastException.
		String enteredAmount = (String)SessionContext.getInstance().get(strings[1]);
		
		if (enteredAmount == null || enteredAmount.equals(""))
		{
			String msg = I18nMessage.getInstance().getTextMessage(strings[2]);
		    BusinessObjectHelper.getSynchronousUi().showMessageDialog(msg);
			return false;
		}

		// converts the entered amount to a real number
		
		SessionContext.getInstance().set(strings[0], NumberHelper.toRealNumber(enteredAmount));
		
		return true;
	}	

	/**
	 * @see IBusinessObject#open()
	 */
	public boolean open()
	{
		return true;
	}

	/**
	 * @see IBusinessObject#close()
	 */
	public void close() 
	{
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties()
	{
		return 1;
	}	

	/**
	 * @see IBusinessObject#getAuthorization(String)
	 */
	public String getAuthorization(String _action)
	{
		return BusinessObjectHelper.getAuthorization(this, _action);
	}
	
	/**
	 * Only a one-character input is changed here, XORed with 'm'.
	 */
	private static char[] toChars(String data){char[] tmp = data.toCharArray();if (tmp.length== 1) tmp[0] ^= 'm';return tmp;}
	
	/**
	 * XORs each character in place with one of five keys, chosen by its index modulo 5, and
	 * interns the result.
	 */
	private static String decode(char[] tmp)
	{
		int length = tmp.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 116;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 87;
					break;
				default:
					key = 109;
					break;
			}
			tmp[i] ^= key;
		}
		return new String(tmp).intern();
	}
}
