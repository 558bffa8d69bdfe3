/*
 * Handles the total command. It checks in turn that the POS is in sale mode, that a transaction is
 * in progress and that no cash drawer is open. It then checks that no choices are open, except for
 * transaction kinds 1 and 2, and that the transaction allows a total. Each failed check shows a
 * message and returns false. processTotal then commits a total record and an optional currency
 * record, refreshes the display unless that is suppressed, runs printing and starts the pay timer
 * when printing succeeds. The printing result is returned.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

import java.util.Iterator;
import java.util.List;

public class PosDoTotal implements IBusinessObject {
	public boolean execute(String[] parameters) throws RecoverableException {
		
		if (!BusinessObjectHelper.isPOSInSaleMode()) {
			BusinessObjectHelper.getSynchronousUi()
					.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[4]));
			return false;
		}

		if (!BusinessObjectHelper.isCurrentTransactionInProgress()) {
			BusinessObjectHelper.getSynchronousUi()
					.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[2]));
			return false;
		}

		if (JposAdaptersHelper.isThereAnyCashDrawerOpened()) {
			BusinessObjectHelper.getSynchronousUi()
					.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[3]));
			return false;
		}

		Transaction transaction = BusinessObjectHelper.getRegister().getCurrentTransaction();
		// Kinds 1 and 2 skip the open-choices check; a null transaction reaches the next check,
		// whose message carries the currency symbol.
		if (transaction != null && transaction.getKind() != 1
				&& transaction.getKind() != 2 && transaction.getChoice().hasOpenedChoices()) {
			String teste = formatOpenChoices(transaction.getChoice().openChoicesView());
			BusinessObjectHelper.getSynchronousUi()
					.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1], new String[] { teste }));
			return false;
		}

		if (transaction == null || !transaction.canDoTotal()) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance()
					.getTextMessage(strings[0], new String[] { ForeignCurrencyHelper.getCurrencySymbol() }));
			return false;
		}
		// Parameter 0 is an optional flag that defaults to true; parameter 1 is an optional
		// currency code that stays null when absent; extra parameters are ignored.
		boolean showReceiptAliquots = true;
		if (parameters.length > 0) {
			showReceiptAliquots = ParameterAssertionHelper.parseToBoolean(parameters, 0);
		}
		String currencyCode = null;
		if (parameters.length > 1) {
			currencyCode = ParameterAssertionHelper.parseToString(parameters, 1, true);
		}

		return processTotal(transaction, showReceiptAliquots, currencyCode);
	}

	/**
	 * Builds one line per open item as quantity, space and description; for example, quantity 2
	 * and description "Soda" gives "2 Soda" followed by a newline.
	 */
	private String formatOpenChoices(IView openChoice) {
		StringBuffer retorno = new StringBuffer();

		List items = openChoice.getItemView();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			IItemView item = (IItemView) iter.next();
			retorno.append((item.getQuantity() + " " + item.getDescription() + "\n"));
		}
		return retorno.toString();
	}

	private boolean processTotal(Transaction transaction, boolean showReceiptAliquots, String currencyCode)
			throws RecoverableException {
		// The total record is committed before any display or printing work; the currency record
		// follows only when a code was given.
		CoreEntityHelper.commit(TransactionTelogHelper.createTElogTotal());
		if (currencyCode != null) {
			CoreEntityHelper.commit(TransactionTelogHelper.createTElogSelectedCurrency(currencyCode));
		}

		// Boolean.valueOf(String) is false for null or anything other than "true" ignoring case,
		// so a missing session value does not suppress the refresh.
		boolean highValuesTender = Boolean.valueOf((String)SessionContext.getInstance().get(strings[5]));
		// The consolidated view, production environment, keypad and transaction update are skipped
		// when the flag is false or the session flag is set.
		if (showReceiptAliquots && !highValuesTender) {
			IView view = transaction.createConsolidatedView();
			BusinessObjectHelper.updateProductionEnvironment(transaction, view, true);
			BusinessObjectHelper.updateKeypad(null, transaction.getTenderAmount(), false, null);
			BusinessObjectHelper.transactionUpdated(11, transaction,
					view);
		}

		// The message stays on screen while processItems runs and is cleared afterwards whether or
		// not printing succeeded.
		BusinessObjectHelper.getAsynchronousUi()
				.showMessageText(I18nMessage.getInstance().getTextMessage(strings[6]));
		boolean printingProcessed = PrintingHelper.getInstance().processItems();
		if (printingProcessed) {
			// The pay timer starts only after printing has been processed.
			BusinessObjectHelper.getAsynchronousUi().startPayTimer(BusinessObjectHelper.getLimitPayTime());
		}
		BusinessObjectHelper.getAsynchronousUi().showMessageText("");

		return printingProcessed;
	}

	public void close() {
	}

	public String getAuthorization(String parameters) {
		return BusinessObjectHelper.getAuthorization(this, parameters);
	}

	public int getProperties() {
		return 1;
	}

	/**
	 * Opening always succeeds, and close releases nothing.
	 */
	public boolean open() {
		return true;
	}
	
	/**
	 * Decoded once at class initialization; the guards and processTotal read the entries by index.
	 */
	private static String[] strings = { decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")) };

	/**
	 * Only a one-character input is XORed with '2'; longer input is returned unchanged.
	 */
	private static char[] decodeChars(String input) {
		char[] inputAsChars = input.toCharArray();
		if (inputAsChars.length == 1)
			inputAsChars[0] = (char) (inputAsChars[0] ^ '2');
		return inputAsChars;
	}

	/**
	 * XORs each char in place with a key picked by i % 5. For example, index 6 gives 1, so the key
	 * is 26. The result is interned.
	 */
	private static String decodeString(char[] inputAsChars) {
		for (int i = 0, length = inputAsChars.length; i < length; i++) {
			int decoder = 0;
			switch (i % 5) {
			case 0:
				decoder = 9;
				break;
			case 1:
				decoder = 26;
				break;
			case 2:
				decoder = 79;
				break;
			case 3:
				decoder = 119;
				break;
			default:
				decoder = 50;
			}
			inputAsChars[i] = (char) (inputAsChars[i] ^ decoder);
		}
		return new String(inputAsChars).intern();
	}
}
