/*
 * Voids the selected line of the current transaction. After the same mode, transaction and
 * cash-drawer guards as the total command, it needs a selected item and a runtime change mode of
 * -1. It builds a void-item record from the item's code, net unit price and quantity, then checks
 * quantity and reduction authorization before committing. A fiscal reduction follows in fiscal
 * mode, then the display and production environment are refreshed. It returns true only after the
 * commit.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionItem;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

public class PosDoVoidLine implements IBusinessObject {

	public boolean execute(String[] parameters) throws RecoverableException {
		if (!BusinessObjectHelper.isPOSInSaleMode()) {
			BusinessObjectHelper.getSynchronousUi()
					.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
			return false;
		}

		if (!BusinessObjectHelper.isCurrentTransactionInProgress()) {
			BusinessObjectHelper.getSynchronousUi()
					.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[4]));
			return false;
		}
		if (JposAdaptersHelper.isThereAnyCashDrawerOpened()) {
			BusinessObjectHelper.getSynchronousUi()
					.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[3]));
			return false;
		}

		Transaction transaction = BusinessObjectHelper.getRegister().getCurrentTransaction();
		TransactionItem transactionItem = transaction.getSelectedItem();
		// With no selected line it returns false without showing any message.
		if (transactionItem == null) {
			return false;
		}
		if (!isChangeModeActive()) {
			BusinessObjectHelper.getSynchronousUi()
					.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[2]));
			return false;
		}

		// The record voids the line's whole quantity at its net unit price.
		TLogNewSale tLog = TransactionTelogHelper.createTElogVoidItem(transaction, transactionItem.getItemCode(),
				transactionItem.getNetUnitPrice(true), transactionItem.getQuantity(),
				0);
		// Both checks run before the commit, so a refusal leaves the transaction unchanged.
		if (!transaction.isThereEnoughQuantityToVoid(tLog)) {
			BusinessObjectHelper.getSynchronousUi()
					.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0]));
			return false;
		}
		if (!VoidHelper.checkReductionAuthorization(transaction, new TLogNewSale[] { tLog })) {
			return false;
		}
		// The committed record yields the voided item, which the fiscal view and the update event
		// below use.
		TransactionItem transactionItemVoided = (TransactionItem) CoreEntityHelper.commit(tLog);
		// The fiscal reduction runs only in fiscal mode and only after the void is committed.
		if (PrintingHelper.getInstance().isFiscalMode()) {
			IView view = transaction.createFiscalView(transactionItemVoided);
			VoidHelper.doFiscalReduction(view, transaction);
		}

		IView view = transaction.createConsolidatedView();
		BusinessObjectHelper.transactionUpdated(6, transaction, view,
				transactionItemVoided);
		BusinessObjectHelper.updateProductionEnvironment(transaction, view);

		return true;
	}

	/**
	 * True only when the register's runtime change mode equals -1.
	 */
	private boolean isChangeModeActive() {
		return BusinessObjectHelper.getRegister().getRuntimeChangeMode() == -1;
	}

	public void close() {
	}

	public String getAuthorization(String parameters) {
		return BusinessObjectHelper.getAuthorization(this, parameters);
	}

	public int getProperties() {
		return 1;
	}

	public boolean open() {
		return true;
	}

	/**
	 * Decoded once at class initialization; execute reads the entries by index.
	 */
	private static String[] strings = { decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")) };

	/**
	 * Only a one-character input is XORed with '7'; longer input is returned unchanged.
	 */
	private static char[] decodeChars(String input) {
		char[] inputAsChars = input.toCharArray();
		if (inputAsChars.length == 1)
			inputAsChars[0] = (char) (inputAsChars[0] ^ '7');
		return inputAsChars;
	}

	/**
	 * XORs each char in place with a key picked by i % 5. For example, index 3 gives key 28 and
	 * index 9 gives 55. The result is interned.
	 */
	private static String decodeString(char[] inputAsChars) {
		for (int i = 0, length = inputAsChars.length; i < length; i++) {
			int decoder = 0;
			switch (i % 5) {
			case 0:
				decoder = 60;
				break;
			case 1:
				decoder = 26;
				break;
			case 2:
				decoder = 23;
				break;
			case 3:
				decoder = 28;
				break;
			default:
				decoder = 55;
			}
			inputAsChars[i] = (char) (inputAsChars[i] ^ decoder);
		}
		return new String(inputAsChars).intern();
	}
}
