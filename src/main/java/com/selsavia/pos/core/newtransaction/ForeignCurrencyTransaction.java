/*
 * Wraps another ITransaction and presents it in the foreign currency that TaxAccounting supplies
 * when the wrapper is built. Most calls pass straight to the wrapped transaction. Base-currency
 * amounts go through ForeignCurrencyHelper.exchangeAmount, while pairs such as change, tender and
 * TReds amounts are answered by the opposite foreign or plain getter on the delegate, so the
 * foreign figures appear under the plain names. Item and tender lists are rebuilt on each call,
 * and each entry returned is wrapped in FCTransactionItem or FCTender. The view is read-only: the
 * update methods throw UnsupportedOperationException, and voids are checked against the sale's
 * track status before they are passed on.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.wrappers.ForeignCurrency;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogTransaction;
import com.selsavia.pos.core.ordersummary.ISummarizedItem;
import com.selsavia.pos.core.ordersummary.ISummarizedTender;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Apart from a few fixed answers, every figure is read from the delegate at call time, so results
 * follow later changes to the wrapped transaction.
 */
public class ForeignCurrencyTransaction implements ITransaction {
	
	private final ITransaction transaction;
	/**
	 * Captured once in the constructor; a currency change in TaxAccounting after construction is
	 * not seen by this wrapper.
	 */
	private final ForeignCurrency currency;
	/**
	 * Filled when the class is initialised; entry 0 is the message for the refused update methods
	 * and entry 1 the message for refused voids.
	 */
	private static String[] strings = {decode(chars("")),
			decode(chars(""))};
	
	/**
	 * The delegate is kept by reference, so this wrapper and its other users share one
	 * transaction.
	 */
	public ForeignCurrencyTransaction(final ITransaction transaction) {
		this.transaction = transaction;
		
		currency = TaxAccounting.getInstance().getForeignCurrency();
	}

	public String createTaxString() {
		return transaction.createTaxString();
	}

	public void doCloseSale(final TlogText text) {
		transaction.doCloseSale(text);

	}

	public void doServeSale(final TlogTransaction transaction) {
		this.transaction.doServeSale(transaction);
	}
	
	/**
	 * The void is rejected in three cases: a type-4 log transaction when void flags are set, a
	 * type-8 one when they are not, or any void the delegate's canVoid refuses; for example, type
	 * 8 with track status 0x40 has no flag bits and throws.
	 */
	public void doVoidTransaction(final TlogTransaction transaction) {
		if (transaction.getType() == 4 && hasVoidFlags()) {
			throw new TransactionException(strings[1]);
		} else if (transaction.getType() == 8 && ! hasVoidFlags()) {
			throw new TransactionException(strings[1]);
		} else if (! canVoid()) {
			throw new TransactionException(strings[1]);
		}

		// When the delegate is a concrete Transaction, its dovoidSaleImpl performs the void and
		// the method returns, so the delegate's doVoidTransaction runs only for other ITransaction
		// types or when Transaction.alternateFlow is set.
		if (this.transaction instanceof Transaction){
			((Transaction)this.transaction).dovoidSaleImpl(transaction);
			if (! Transaction.alternateFlow)
				return;
		}
		this.transaction.doVoidTransaction(transaction);
	}

	/**
	 * True when bit 0x80 or 0x100 of the track sale status is set; for example, 0x1A0 & 0x180 =
	 * 0x180 gives true, while 0x60 & 0x180 = 0 gives false.
	 */
	private boolean hasVoidFlags() {
		return (getTrackSaleStatus() & 0x180) != 0;
	}

	public List getBeforeDiscountTaxList() {
		return transaction.getBeforeDiscountTaxList();
	}

	public String getCustomInfo(final String key) {
		return transaction.getCustomInfo(key);
	}

	/**
	 * Returns the delegate's before-discount total as it stands, with no exchange applied.
	 */
	public BigDecimal getForeignBeforePromoAmount() {
		return transaction.getBeforeDiscountTotalAmount();
	}

	public String getProductionSide() {
		return transaction.getProductionSide();
	}

	public TransactionTenders getTenderManager() {
		return transaction.getTenderManager();
	}
	
	public List getTransactionItems() {
		// Each item is wrapped so that its amounts are given in the foreign currency.
		
		final List transItems = transaction.getTransactionItems();
		// A new list is built on every call, so changes to it never reach the delegate's list.
		final List newTransItems = new ArrayList();
		
		for (final Iterator it = transItems.iterator(); it.hasNext(); ) {
			final ITransactionItem transItem = (ITransactionItem) it.next();
			
			newTransItems.add(new FCTransactionItem(transItem, currency));
			
			if (Transaction.alternateFlow)
				return newTransItems;
		}
		
		return newTransItems;
	}

	/**
	 * Updates are refused here, so totals can only be changed on the wrapped transaction itself.
	 */
	public void updateBeforeDiscountTaxList(List beforeDiscountTaxList) {
		throw new UnsupportedOperationException(strings[0]);
	}

	public void updateForeignTotalAmount(BigDecimal foreignTotalAmount) {
		throw new UnsupportedOperationException(strings[0]);
	}

	public void updateProductionValues(int period, int minor, String side) {
		throw new UnsupportedOperationException(strings[0]);
	}

	public void updateRoundingDiff(BigDecimal roundingDiff) {
		throw new UnsupportedOperationException(strings[0]);
	}

	public void updateTotalBaseAmount(BigDecimal totalBaseAmount, int type) {
		throw new UnsupportedOperationException(strings[0]);
	}

	public void updateTotalProductAmount(BigDecimal totalProductAmount, int type) {
		throw new UnsupportedOperationException(strings[0]);
	}

	public void updateTotalTaxAmount(BigDecimal totalTaxAmount, int type) {
		throw new UnsupportedOperationException(strings[0]);
	}

	public boolean canVoid() {
		return transaction.canVoid();
	}

	public IView createConsolidatedView() {
		return transaction.createConsolidatedView();
	}

	public String createRebuildView() {
		return transaction.createRebuildView();
	}

	/**
	 * The change and tender getters cross over: the plain name reads the delegate's foreign value,
	 * and the foreign name reads its plain value.
	 */
	public BigDecimal getChangeAmount() {
		return transaction.getForeignChangeAmount();
	}

	public int getDayOfWeek() {
		return transaction.getDayOfWeek();
	}

	public int getDiscountId() {
		return transaction.getDiscountId();
	}

	public BigDecimal getDiscountTotalAmount() {
		// Converted with the captured currency; the false flag is passed unchanged to
		// ForeignCurrencyHelper, as in every conversion that uses the currency here.
		return ForeignCurrencyHelper.exchangeAmount(transaction.getDiscountTotalAmount(), currency, false);
	}

	public int getDiscountType() {
		return transaction.getDiscountType();
	}

	/**
	 * Foreign total minus foreign tender so far; for example, 12.50 - 10.00 leaves 2.50 due, and
	 * an overpayment gives a negative result.
	 */
	public BigDecimal getDueTotalAmount() {
		return transaction.getForeignTotalAmount().subtract(transaction.getForeignTenderAmount());
	}

	public BigDecimal getForeignChangeAmount() {
		return transaction.getChangeAmount();
	}

	public BigDecimal getForeignTenderAmount() {
		return transaction.getTenderAmount();
	}

	/**
	 * Always null, so callers must not dereference the result.
	 */
	public TenderType getForeignTenderType() {
		return null;
	}

	public BigDecimal getForeignTotalAmount() {
		return transaction.getAfterDiscountTotalAmount();
	}

	/**
	 * With a gross menu the foreign total already includes tax and is returned as is; otherwise
	 * the delegate's tax, exchanged through the overload that takes no currency, is added, for
	 * example 20.00 + 3.00 = 23.00.
	 */
	public BigDecimal getGrossTotalAmount() {
		if (SystemHelper.isGrossMenu())
			return transaction.getForeignTotalAmount();
	
		final BigDecimal taxAmount = ForeignCurrencyHelper.exchangeAmount(transaction.getTaxTotalAmount(), false);
		
		return transaction.getForeignTotalAmount().add(taxAmount);
	}

	public int getKind() {
		return transaction.getKind();
	}

	public int getMajor() {
		return transaction.getMajor();
	}

	public int getMinor() {
		return transaction.getMinor();
	}

	/**
	 * Mirror of getGrossTotalAmount: a net menu returns the foreign total, while a gross menu
	 * subtracts the exchanged tax, for example 23.00 - 3.00 = 20.00.
	 */
	public BigDecimal getNetTotalAmount() {
		if (! SystemHelper.isGrossMenu())
			return transaction.getForeignTotalAmount();
		
		final BigDecimal taxAmount = ForeignCurrencyHelper.exchangeAmount(transaction.getTaxTotalAmount(), false);
		
		return transaction.getForeignTotalAmount().subtract(taxAmount);
	}

	public String getOrderKey() {
		return transaction.getOrderKey();
	}

	public long getOrderNumber() {
		return transaction.getOrderNumber();
	}

	public Date getPaidTime() {
		return transaction.getPaidTime();
	}

	public String getPosSource() {
		return transaction.getPosSource();
	}

	public BigDecimal getReceivedAmount() {
		// Uses the exchangeAmount overload that takes the int 6 in place of the captured currency.
		return ForeignCurrencyHelper.exchangeAmount(transaction.getReceivedAmount(), 6, false);
	}

	/**
	 * Always zero; no rounding difference is reported by this wrapper.
	 */
	public BigDecimal getRoundingDiff() {
		return SystemHelper.ZERO;
	}

	public Date getSaleDateTime() {
		return transaction.getSaleDateTime();
	}

	public int getSaleStatus() {
		return transaction.getSaleStatus();
	}

	public int getSaleTime() {
		return transaction.getSaleTime();
	}

	public int getSaleType() {
		return transaction.getSaleType();
	}

	public String getSpecialStatus() {
		return transaction.getSpecialStatus();
	}

	/**
	 * Summarized items are wrapped in FCTransactionItem with the same currency, and a fresh list
	 * is built on each call, as in getTransactionItems.
	 */
	public List getSummarizedItems() {
		final List transItems = transaction.getSummarizedItems();
		final List newTransItems = new ArrayList();
		
		for (final Iterator it = transItems.iterator(); it.hasNext(); ) {
			final ISummarizedItem transItem = (ISummarizedItem) it.next();
			
			newTransItems.add(new FCTransactionItem(transItem, currency));
			
			if (Transaction.alternateFlow)
				return newTransItems;
		}
		
		return newTransItems;
	}

	/**
	 * Tenders are wrapped in FCTender without the currency, unlike the item wrappers.
	 */
	public List getSummarizedTenders() {
		final List foreignTenders = transaction.getSummarizedTenders();
		final List displayTenders = new ArrayList();
		
		for (final Iterator it = foreignTenders.iterator(); it.hasNext(); ) {
			final ISummarizedTender tender = (ISummarizedTender) it.next();
			
			displayTenders.add(new FCTender(tender));
			
			if (Transaction.alternateFlow)
				return displayTenders;
		}
		
		return displayTenders;
	}

	/**
	 * The TReds amount and tax getters cross over like change and tender, while quantity and times
	 * counts pass straight through.
	 */
	public BigDecimal getTRedsAmountReducedAfterTotal() {
		return transaction.getForeignTRedsAmountAfterTotal();
	}

	public BigDecimal getTRedsAmountReducedBeforeTotal() {
		return transaction.getForeignTRedsAmountBeforeTotal();
	}

	public int getTRedsQuantityReducedAfterTotal() {
		return transaction.getTRedsQuantityReducedAfterTotal();
	}

	public int getTRedsQuantityReducedBeforeTotal() {
		return transaction.getTRedsQuantityReducedBeforeTotal();
	}

	public BigDecimal getTRedsTaxReducedAfterTotal() {
		return transaction.getForeignTRedsTaxAfterTotal();
	}

	public BigDecimal getTRedsTaxReducedBeforeTotal() {
		return transaction.getForeignTRedsTaxBeforeTotal();
	}

	public int getTRedsTimesReducedAfterTotal() {
		return transaction.getTRedsTimesReducedAfterTotal();
	}
	
	public BigDecimal getForeignTRedsAmountAfterTotal() {
		return transaction.getTRedsAmountReducedAfterTotal();
	}
	
	public BigDecimal getForeignTRedsAmountBeforeTotal() {
		return transaction.getTRedsAmountReducedBeforeTotal();
	}
	
	public BigDecimal getForeignTRedsTaxAfterTotal() {
		return transaction.getTRedsTaxReducedAfterTotal();
	}
	
	public BigDecimal getForeignTRedsTaxBeforeTotal() {
		return transaction.getTRedsTaxReducedBeforeTotal();
	}

	public BigDecimal getTaxTotalAmount() {
		return ForeignCurrencyHelper.exchangeAmount(transaction.getTaxTotalAmount(), currency, false);
	}

	public BigDecimal getTenderAmount() {
		return transaction.getForeignTenderAmount();
	}

	public int getTotalQuantity() {
		return transaction.getTotalQuantity();
	}

	public int getTrackSaleStatus() {
		return transaction.getTrackSaleStatus();
	}

	public boolean isBreakfastSale() {
		return transaction.isBreakfastSale();
	}

	/**
	 * Always true for this wrapper.
	 */
	public boolean isOnForeignMode() {
		return true;
	}

	public boolean isVoided() {
		return transaction.isVoided();
	}
	
	public BigDecimal getAfterDiscountBaseAmount() {
		return ForeignCurrencyHelper.exchangeAmount(transaction.getAfterDiscountBaseAmount(), currency, false);
	}
	
	public BigDecimal getAfterDiscountTaxAmount() {
		return ForeignCurrencyHelper.exchangeAmount(transaction.getAfterDiscountTaxAmount(), currency, false);
	}
	
	/**
	 * Returns the delegate's foreign total directly instead of converting its after-discount
	 * total.
	 */
	public BigDecimal getAfterDiscountTotalAmount() {
		return transaction.getForeignTotalAmount();
	}
	
	public BigDecimal getBaseAmount(final int type) {
		return ForeignCurrencyHelper.exchangeAmount(transaction.getBaseAmount(type), currency, false);
	}
	
	public BigDecimal getBeforeDiscountBaseAmount() {
		return ForeignCurrencyHelper.exchangeAmount(transaction.getBeforeDiscountBaseAmount(), currency, false);
	}
	
	public BigDecimal getBeforeDiscountTaxAmount() {
		return ForeignCurrencyHelper.exchangeAmount(transaction.getBeforeDiscountTaxAmount(), currency, false);
	}
	
	public BigDecimal getBeforeDiscountTotalAmount() {
		return ForeignCurrencyHelper.exchangeAmount(transaction.getBeforeDiscountTotalAmount(), currency, false);
	}
	
	public BigDecimal getBeforePromoBaseAmount() {
		return transaction.getForeignBeforePromoAmount();
	}
	
	public BigDecimal getBeforePromoTaxAmount() {
		return ForeignCurrencyHelper.exchangeAmount(transaction.getBeforePromoTaxAmount(), currency, false);
	}
	
	public BigDecimal getBeforePromoTotalAmount() {
		return transaction.getForeignBeforePromoAmount();
	}
	
	public BigDecimal getTaxAmount(final int type) {
		return ForeignCurrencyHelper.exchangeAmount(transaction.getTaxAmount(type), currency, false);
	}
	
	/**
	 * Type 2 takes the delegate's foreign total unconverted; any other type exchanges the
	 * delegate's total for that type, so type 1 becomes exchangeAmount(getTotalAmount(1),
	 * currency, false).
	 */
	public BigDecimal getTotalAmount(final int type) {
		if (type == 2)	{
			return transaction.getForeignTotalAmount();
		}else {
			return ForeignCurrencyHelper.exchangeAmount(transaction.getTotalAmount(type), currency, false);
		}
	}
	
	public String getSelectedCurrency() {
		return transaction.getSelectedCurrency();
	}

	public int getBooth() {
		return transaction.getBooth();
	}

	/**
	 * Only a one-character string gets an extra XOR with 0x4d before decode; empty and longer
	 * strings pass through unchanged.
	 */
	private static char[] chars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x4d;
		return chars;
	}

	// Unmasks a stored string by XOR with a repeating five-value key.
	private static String decode(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			// The key cycles every five characters, so position 5 reuses the key of position 0;
			// applying decode twice restores the input.
			switch (i % 5) {
				case 0:
					key = 94;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 47;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 77;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interned so that equal results share one String instance.
		return new String(chars).intern();
	}
}
