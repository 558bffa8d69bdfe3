/*
 * Explodes the current transaction when the POS is in sale mode and that transaction has sale
 * status 1: it commits an explode T-Log entry, stores a consolidated view of the transaction,
 * notifies observers and shows the order timer. Each failed check shows a localized message dialog
 * and makes execute return false. When there is no current transaction, execute returns true and
 * does nothing.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.ProcessStoreCommand;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

/**
 * Explodes the current transaction.<br>
 * <br>
 * Stores the consolidated view of the current transaction and shows the order timer.
 */
public class PosExplodeTransaction implements IBusinessObject
{
    /**
     * Message keys for the two checks: index 0 is the not-in-sale-mode dialog and index 1 is the
     * wrong-sale-status dialog. Each entry is built once at class load by running it through
     * toChars and then decode.
     */
    private static String[] strings={decode(toChars("")),decode(toChars(""))}; 
    
    /**
     * @see IBusinessObject#execute(String[])
     */
    public boolean execute(String[] arguments) throws RecoverableException
    {
        IRegister register =  BusinessObjectHelper.getRegister();
        Transaction transaction = register.getCurrentTransaction();
        
        // The sale-mode check runs before the null check on the transaction, so a POS outside sale
        // mode is refused even when no transaction exists.
        if (!checkPosInSaleMode())
        {
            return false;
        }
        
        if (transaction != null)
        {
            if (!checkSaleStatus(transaction))
            {
                return false;
            }
            
            // send T-Logs before business data
            
            CoreEntityHelper.commit(TransactionTelogHelper.createTElogExplodeTransaction());
            ProcessStoreCommand psc;
            
            // The view is created once and the same reference goes to both the store command and
            // the observer notification.
            IView view = transaction.createConsolidatedView();
            
            psc = new ProcessStoreCommand(transaction, view);
            
            psc.process();
            
            // notify observer of updated transaction
            
            BusinessObjectHelper.transactionUpdated(1, transaction, view);
            
            // show the order timer
            
            BusinessObjectHelper.getAsynchronousUi().showOrderTimer();
        }
        
        // Reached both after a successful explode and when there is no current transaction.
        return true;
    }
    
    /**
     * Shows the strings[1] dialog and returns false for any sale status other than 1, which keeps
     * the store command from running.
     */
    private boolean checkSaleStatus(Transaction transaction)
    {
        // only sale status 1 may be exploded
        if (transaction.getSaleStatus() != 1)
        {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                I18nMessage.getInstance().getTextMessage(
                	strings[1]
                ));
            
            return false;
        }
        
        return true;
    }

	/**
	 * Shows the strings[0] dialog and returns false outside sale mode; a UiException from the
	 * dialog propagates to execute.
	 */
	private boolean checkPosInSaleMode() throws UiException
	{
		if (!BusinessObjectHelper.isPOSInSaleMode())
		{
		    BusinessObjectHelper.getSynchronousUi().showMessageDialog(
		        I18nMessage.getInstance().getTextMessage(
		        	strings[0]
		        ));
		    
			return false;
		}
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
	 * Only a one-character input is changed here, XORed with 0x15; an input of any other length
	 * passes to decode unchanged.
	 */
	private static char[] toChars(String data){char[] tmp = data.toCharArray();if (tmp.length== 1) tmp[0] ^= 0x15;return tmp;}
	
	/**
	 * XORs each character in place with one of five keys, chosen by its index modulo 5, so the
	 * keys repeat every five characters (index 7 uses the key for remainder 2). The result is
	 * interned.
	 */
	private static String decode(char[] tmp)
	{
		int length = tmp.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 28;
					break;
				case 2:
					key = 98;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 21;
					break;
			}
			tmp[i] ^= key;
		}
		return new String(tmp).intern();
	}
}
