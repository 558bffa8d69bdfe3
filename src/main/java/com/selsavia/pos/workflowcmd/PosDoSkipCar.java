/*
 * Runs a command that, when no transaction is in progress and the POS is in sale mode, creates a
 * non-accounting order view, reports it through transactionUpdated with code 19, and submits it
 * with a ProcessStoreCommand. Each failed precondition shows a dialog whose text key comes from
 * the messages table and returns false; otherwise execute returns the result of process(). open
 * always returns true, and getAuthorization delegates to BusinessObjectHelper.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.command.ProcessStoreCommand;

public class PosDoSkipCar implements IBusinessObject
{
	/**
	 * Entries are built once at class load; execute reads index 0 and index 1.
	 */
	private static String[] messages = 
	{ 
		decode(toChars("")),
		decode(toChars(""))
	};

	public boolean open()
	{
		return true;
	}

	public boolean execute(String[] args) throws RecoverableException
	{
		// The in-progress check runs before the sale-mode check, so its dialog is the one shown
		// when both conditions fail.
		if (BusinessObjectHelper.isCurrentTransactionInProgress())
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[0]));
			return false;
		}

		if (!BusinessObjectHelper.isPOSInSaleMode())
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[1]));
			return false;
		}
		IView orderView = BusinessObjectHelper.createNonAccountingOrder();
		BusinessObjectHelper.transactionUpdated(19, orderView);
		ProcessStoreCommand cmd = new ProcessStoreCommand(null, orderView, true);
		if(cmd.process()){
			return true;
		}
		return false;
	}

	public void close()
	{

	}

	public int getProperties()
	{
		return 1;
	}

	public String getAuthorization(String cname)
	{
		return BusinessObjectHelper.getAuthorization(this, cname);
	}

	// Prepares an obfuscated string table entry for decoding
	private static char[] toChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x6a;
		}
		return chars;
	}

	// Decodes an obfuscated string table entry
	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 37;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 114;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 106;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
