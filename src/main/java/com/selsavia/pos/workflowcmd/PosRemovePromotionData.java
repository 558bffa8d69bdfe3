/*
 * Removes promotion data from the current transaction by committing a telog record. It returns
 * false without a message when the POS is not in sale mode or no transaction is in progress.
 * Afterwards it can refresh the production view and the keypad amount.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

import java.math.BigDecimal;

public class PosRemovePromotionData
    implements IBusinessObject
{
    public PosRemovePromotionData()
    {
    }

    public boolean open()
    {
        return true;
    }

    public void close()
    {
    }

    public boolean execute(String[] params)
        throws RecoverableException
    {
		boolean updateView = true;
		
		if (!BusinessObjectHelper.isPOSInSaleMode())
		{
			return false;
		}
		if (!BusinessObjectHelper.isCurrentTransactionInProgress())
		{
			return false;
		}
		
		// The optional first parameter is parsed as a boolean. Without it the view and keypad are
		// refreshed.
		if(params.length > 0)
			updateView = ParameterAssertionHelper.parseToBoolean(params, 0);
		
		CoreEntityHelper.commit(TransactionTelogHelper.createTElogRemovePromotionData());
		updateKeyPadAmount(updateView);
		return true;
    }

	/**
	 * Republishes the transaction with event 29 and resets the keypad to the amount still due.
	 */
	private void updateKeyPadAmount(boolean updateView) {
		
		if(!updateView)
			return;
		
		Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
		IView iView = transaction.createConsolidatedView();
		
		BusinessObjectHelper.updateProductionEnvironment(transaction, iView, true);
		BusinessObjectHelper.transactionUpdated(29, transaction, iView);
		BigDecimal bigDecimal;
		// In foreign mode the keypad shows the foreign due total. Otherwise it shows net minus
		// discount plus tax, for example 20.00 - 2.00 + 1.44 = 19.44.
		if (transaction.isOnForeignMode())
		{
			bigDecimal = transaction.getForeignDueTotalAmount();
			if (BusinessObjectHelper.debugFlag)
				bigDecimal = transaction.getNetTotalAmount().subtract(transaction
						.getDiscountTotalAmount()).add(transaction
						.getTaxTotalAmount());
		}
		else
			bigDecimal = transaction.getNetTotalAmount().subtract(transaction
					.getDiscountTotalAmount()).add(transaction
					.getTaxTotalAmount());
		BusinessObjectHelper.setKeyPadAmount(ForeignCurrencyHelper
				.getCurrencySymbol(), bigDecimal);
		
	}

	public int getProperties() {
		return 1;
	}

	public String getAuthorization(String businessObjectName) {
		return BusinessObjectHelper.getAuthorization(this, businessObjectName);
	}
}
