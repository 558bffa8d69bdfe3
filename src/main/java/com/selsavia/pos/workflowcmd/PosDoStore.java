/*
 * Finishes the current sale when the POS is in sale mode and the transaction's sale status is 2,
 * optionally taking a currency code from the first argument. buildOrderView commits telog records
 * for the selected currency and the store sale, persists the tax string, and sends a view to the
 * production environment, running a QueryOrderCommand if that update fails. execute then reports
 * the result with code 9, resets the UI timer, and clears session keys from the messages table. A
 * finally block always blanks the asynchronous message text. Any other status only logs and
 * returns false.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.view.View;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogTransaction;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.QueryOrderCommand;
import com.selsavia.pos.core.newtransaction.OrderXmlGen;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosDoStore implements IBusinessObject
{
	private static final Log LOG = LogFactory.getLog(PosDoStore.class);

	/**
	 * Read by index: 5 is the sale-mode dialog, 6 the session key removed, 2 and 4 the session
	 * keys set to empty, and 3, 1 and 0 the log lines.
	 */
	private static String[] messages = 
	{ 
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
	};

	public PosDoStore()
	{

	}
	public boolean open()
	{
		return true;
	}

	public boolean execute(String[] args) throws RecoverableException
	{
		String currencyCode = null;
		if (!BusinessObjectHelper.isPOSInSaleMode())
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[5]));
			return false;
		}
		Transaction transaction = BusinessObjectHelper.getRegister().getCurrentTransaction();

		if (transaction.getSaleStatus() == 2)
		{
			// Only the first argument is read; any further arguments are ignored.
			if (args.length > 0)
			{
				currencyCode = ParameterAssertionHelper.parseToString(args, 0, true);
			}
			
			try
			{
				// buildOrderView is evaluated before transactionUpdated runs, so the telog commits
				// and the production update happen first. If any step throws, the session values
				// stay as they were, but the finally block still clears the message text.
				BusinessObjectHelper.transactionUpdated(9, transaction, buildOrderView(transaction, currencyCode));
				// Restart timer for asynch ui
				BusinessObjectHelper.resetUITimer();
				// Clear session values
				SessionContext.getInstance().remove(messages[6]);
				SessionContext.getInstance().set(messages[2], "");
				SessionContext.getInstance().set(messages[4], "");
			}
			finally
			{
				BusinessObjectHelper.getAsynchronousUi().showMessageText("");
			}
			return true;
		}
		else
		{
			LOG.info(messages[3]);
		}
		return false;
	}

	private IView buildOrderView(Transaction transaction, String currencyCode)
	{
		LOG.info(messages[1]);
		// visit the Transaction to get order recall info for telog
		String orderRecallData =
			(String) transaction.visitSavedTransaction(
				new OrderXmlGen());
		// create the view based on the saved transaction
		IView uview = null;
		IView view = transaction.createConsolidatedViewBasedOnSavedTransaction();
		// create and persist currency selected transaction status
		if (currencyCode != null)
		{
			TlogText selectedCurrency = 
				TransactionTelogHelper.createTElogSelectedCurrency(
					currencyCode);
			CoreEntityHelper.commit(selectedCurrency);
		}
		// create and persist order transaction status
		TlogTransaction storeSale = 
			TransactionTelogHelper.createTELogStoreSale(
				transaction);
		CoreEntityHelper.commit(storeSale);
		//persist the calculated tax
		BusinessObjectHelper.handleSaleTaxInfo(transaction.createTaxString());
		uview = transaction.createConsolidatedView();
		// view is built from the saved transaction and uview from the current one. In drive-thru
		// mode with a saved view, the saved view gets its status, pre-discount total and tax,
		// foreign total, currency, booth, major and minor from the current transaction; in every
		// other case uview is sent instead.
		if (view != null)
		{
			if (SystemHelper.isDriveThru())
			{
				view.setSaleStatus(uview.getSaleStatus());
				view.setTotalAmount(
					transaction.getBeforeDiscountTotalAmount());
				view.setTotalTax(
					transaction.getBeforeDiscountTaxAmount());
				view.setForeignTotalAmount(
					transaction.getForeignTotalAmount());
				view.setSelectedCurrency(
					transaction.getSelectedCurrency());
				view.setBooth(transaction.getBooth());
				view.setMajor(transaction.getMajor());
				view.setMinor(transaction.getMinor());
			}
			else
			{
				view = uview;
			}
		}
		else
		{
			view = uview;
		}

		if (view instanceof View)
		{
			((View) view).setRecallData(orderRecallData);
		}

		// An error is logged only when both the production update and queryOrder fail; neither
		// result changes the return value.
		if (!BusinessObjectHelper.updateProductionEnvironment(transaction, view, true))
		{
			if (!queryOrder(transaction))
			{
				// Log the failure
				LOG.error(messages[0]);
			}
		}

		// Returns uview rather than view, so the caller receives the current consolidated view
		// even in drive-thru mode.
		return uview;
	}

	/**
	 * Runs a QueryOrderCommand for the transaction.
	 * @return status of the command
	 */
	private boolean queryOrder(Transaction transaction)
	{
		// Any Throwable from construction or processing is printed and reported as false, so
		// buildOrderView gets no exception from this call.
		try
		{
			QueryOrderCommand command = new QueryOrderCommand(transaction);
			return command.process();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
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
			chars[0] ^= 0x6d;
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
					key = 99;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 110;
					break;
				case 3:
					key = 17;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
