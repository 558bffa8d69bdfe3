/*
 * Runs ProcessTandemCommand on the register's current transaction and returns that command's
 * result as the result of execute. Two guards run first, in this order, and each shows a localized
 * dialog and returns false: the POS must be in sale mode (strings[0]), and a transaction must be
 * in progress (strings[1]).
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.command.ProcessTandemCommand;
import com.selsavia.pos.core.newtransaction.Transaction;

/**
 * Runs the tandem command for the current transaction.
 */
public class PosForceTandem implements IBusinessObject
{
	/**
	 * Message keys for the two guards, built once at class load through toChars and then decode.
	 */
	private static String[] strings={decode(toChars("")),decode(toChars(""))}; 
	
	/**
	 * @see IBusinessObject#execute(String[])
	 */
	public boolean execute(String[] arguments) throws RecoverableException
	{
		// check whether POS is in sale mode
		if (!BusinessObjectHelper.isPOSInSaleMode())
		{
		    BusinessObjectHelper.getSynchronousUi().showMessageDialog(
		        I18nMessage.getInstance().getTextMessage(
		        	strings[0]
		        ));
		    
			return false;
		}

		// check available transaction
		if (!BusinessObjectHelper.isCurrentTransactionInProgress())
		{
		    BusinessObjectHelper.getSynchronousUi().showMessageDialog(
		        I18nMessage.getInstance().getTextMessage(
		        	strings[1]));
			return false;
		}
		
		IRegister register = BusinessObjectHelper.getRegister();
		Transaction transaction = register.getCurrentTransaction();
		
		ProcessTandemCommand command = new ProcessTandemCommand(transaction);
		
		// Unlike PosExplodeTransaction, which returns true after its command runs, this method
		// passes on whatever the command's process call returns.
		return command.process();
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
     * @see IBusinessObject#getAuthorization(String)
     */
    public String getAuthorization(String action)
    {
        return BusinessObjectHelper.getAuthorization(this, action);
    }

    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
     */
    public int getProperties()
    {
        return 1;
    }

	/**
	 * Only a one-character input is changed here, XORed with 'l'; an input of any other length
	 * reaches decode unchanged.
	 */
	private static char[] toChars(String data){char[] tmp = data.toCharArray();if (tmp.length== 1) tmp[0] ^= 'l';return tmp;}
	
	/**
	 * XORs each character in place with one of the five keys below, chosen by its index modulo 5,
	 * and interns the result.
	 */
	private static String decode(char[] tmp)
	{
		int length = tmp.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 24;
					break;
				case 1:
					key = 78;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 2;
					break;
				default:
					key = 108;
					break;
			}
			tmp[i] ^= key;
		}
		return new String(tmp).intern();
	}
}
