package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.drivers.avm.SaleOptimizerService;
import com.selsavia.pos.core.newtransaction.ChoiceAVM;
import com.selsavia.pos.core.newtransaction.Transaction;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosDoChoiceAvm implements IBusinessObject
{
	private static final Log LOG = LogFactory.getLog(PosDoChoiceAvm.class);

	public boolean execute ( String [] in_strParams ) throws RecoverableException
	{
		if (!BusinessObjectHelper.isPOSInSaleMode())
			return false;
		
		if (!BusinessObjectHelper.isCurrentTransactionInProgress())
			return false;

		Transaction in_currentTransaction = BusinessObjectHelper.getCurrentTransaction();
		
		if (in_currentTransaction == null)
			return false;
		
		// process choices before apply the AVM feature.
		if(in_currentTransaction.getChoice().hasOpenedChoices())
			return false;

		String in_avmString = ParameterAssertionHelper.parseToString(in_strParams, 0);		
		
		// Split the input parameter into family names
		final String in_families[] = in_avmString.split(strings[3]);
		int familiesIndexes[] = new int[in_families.length];
		
		// The family was ok translated
		if (resolveFamilyIndexes (familiesIndexes, in_families))
		{
			// Do the choice AVM.
			try
			{
				synchronized (SaleOptimizerService.getLockAVM())
				{
					ChoiceAVM.getChoiceInstance().doChoiceAvm(in_currentTransaction,familiesIndexes);
				}
			}
			catch(Throwable t)
			{
		    	// cancel the Avm String in Sale Opt.				
		    	ChoiceAVM.getInstance().cancelSale();
				
				LOG.error(strings[1], t);

				// Show message and allow sales.
				BusinessObjectHelper.getAsynchronousUi().showMessageText(
						I18nMessage.getInstance().getTextMessage(strings[2]));
			}
		}
		else
		{
			UiSyncConnector.getInstance().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0], new Object[]{in_avmString}));
			return false;
		}

		boolean updatePos = true;
		
		// the second parameter tells whether the POS is updated
		if ( in_strParams.length > 1 )
		{
		    updatePos = ParameterAssertionHelper.parseToBoolean(in_strParams, 1);
		}
		
		if (updatePos)
		{
			this.updateKeyPadAmount ();
		}
		return true;
	}

	/**
	 * resolveFamilyIndexes
	 * resolve the families indexes in according to passed values 
	 * 
	 * @param familiesIndexes
	 * @param strings
	 * @return true when every family was found
	 */
	private boolean resolveFamilyIndexes(int[] familiesIndexes, String[] strings) {
		boolean result = false;
		
		for (int i = 0 ; i < strings.length; i++)
		{
			String tmp = strings[i];
			result = false;
			for (int j = 0; j < IProduct.FAMILYGROUP.length; j++)
			{
				if (IProduct.FAMILYGROUP[j].equals(tmp))
				{
					familiesIndexes[i] = j;
					result = true;
					break;
				}
			}
			
			if (result == false)
				break;
		}
		
		return result;
	}

	/**
	 * Updates the Sale Amount in the Key Pad Amount. This Amount can have sales
	 * in local currency or foreign currency depending on the selected mode at
	 * Sales Transaction.
	 */
	private void updateKeyPadAmount()
	{
		BigDecimal value;
		// Sets the the value to the current ("due total") net amount in the
		// keypad view.
		Transaction in_currentTransaction = BusinessObjectHelper.getCurrentTransaction();
		IView in_saleInformationView = in_currentTransaction.createConsolidatedView();
		BusinessObjectHelper.updateProductionEnvironment(in_currentTransaction,in_saleInformationView,true);

		BusinessObjectHelper.transactionUpdated(24, in_currentTransaction, in_saleInformationView);
		
		if (in_currentTransaction.isOnForeignMode())
		{
			value = in_currentTransaction.getForeignDueTotalAmount();
		}
		else
		{
			value = in_currentTransaction.getNetTotalAmount().subtract(
					in_currentTransaction.getDiscountTotalAmount()).add(
					in_currentTransaction.getTaxTotalAmount());
		}

		BusinessObjectHelper.setKeyPadAmount(
				ForeignCurrencyHelper.getCurrencySymbol(), value);
	}

	@Override
	public void close() {}

	@Override
	public String getAuthorization(String param) {    	
		return BusinessObjectHelper.getAuthorization(this, param);
	}
	
	@Override
	public int getProperties() {
		return 1;
	}

	@Override
	public boolean open() {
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
											""
										};
	
}
