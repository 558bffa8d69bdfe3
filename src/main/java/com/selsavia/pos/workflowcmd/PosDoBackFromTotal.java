package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.ProcessStoreCommand;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

/**
 * Records a back from total event for the current transaction, stores the
 * transaction and clears the sale values kept in session.
 */
public class PosDoBackFromTotal implements IBusinessObject {

	public PosDoBackFromTotal ()
	{
	}
	
	public boolean execute (String [] params) throws RecoverableException
	{
		boolean ret = true;
		Transaction in_currentTransaction = BusinessObjectHelper.getRegister().getCurrentTransaction();
		if (!checkSaleMode())
		{
			return false;
		}
		if (in_currentTransaction != null)
		{
			if (!isStatusValid (in_currentTransaction))
				return false;
			
			// Create t-elog of type back from total
			CoreEntityHelper.commit(TransactionTelogHelper.createTElogBackFromTotal());

			IView in_saleInformationView = in_currentTransaction.createConsolidatedView();
			
			new ProcessStoreCommand(in_currentTransaction,in_saleInformationView).process();
			//Clearing the sale values kept in session.
			SessionContext.getInstance().remove(strings[3]);
			SessionContext.getInstance().set(strings[1],"");
			SessionContext.getInstance().set(strings[2],"");
			BusinessObjectHelper.transactionUpdated (25,
													in_currentTransaction,
													in_saleInformationView);
			
			BusinessObjectHelper.getAsynchronousUi().showOrderTimer ();		
		}
		return ret;
	}
	

	
	private boolean isStatusValid (Transaction transaction)
	{
		boolean ret = true;
		int status = transaction.getSaleStatus();
		// only sale statuses 2 and 1 may go back from total
		if ( status != 2 && status != 1)
		{
			ret = false;
			BusinessObjectHelper.getSynchronousUi().showMessageDialog ( I18nMessage.getInstance().getTextMessage ( strings[4] ));
		}
		return ret;
	}
	
	
	/**
	 * Method that checks if POS is in Sale Mode. If it is not in Sale Mode, a
	 * message will be shown to user.
	 * 
	 * @return <code>false</code> if POS is not in Sale Mode
	 */
	private boolean checkSaleMode()
	        throws UiException
	    {
	        boolean ok = true;
	        if ( !BusinessObjectHelper.isPOSInSaleMode() )
	        {
	            BusinessObjectHelper.getSynchronousUi()
	                    .showMessageDialog(
	                            I18nMessage.getInstance()
	                                    .getTextMessage( strings[0] ) );
	            ok = false;
	        }
	        return ok;
	}

	
	public void close ()
	{
	}

	public int getProperties ()
	{
		return 1;
	}

	public String getAuthorization(String param) {    	
		return BusinessObjectHelper.getAuthorization(this, param);
	}

	public boolean open ()
	{
		return true;
	}
	
	private static String [] strings = {
										//	0
											"",
										//	1
											"",
										//	2
											"",
										//	3
											"",
										//	4
											""
										};
	
}
