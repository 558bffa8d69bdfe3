/*
 * Presents a wrapped transaction item in a given foreign currency while leaving it unchanged. Most
 * money getters pass the wrapped value through ForeignCurrencyHelper.exchangeAmount with the
 * stored currency, and the other getters delegate directly. The price and total getters swap the
 * item's foreign and base accessors. Child and summarized items are re-wrapped with the same
 * currency, so summed net and gross amounts combine converted values. Every update method throws
 * UnsupportedOperationException, and the static Transaction.alternateFlow flag changes how the
 * list loops and the summing loop run.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.wrappers.ForeignCurrency;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.ITax;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.pos.core.ordersummary.ISummarizedItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FCTransactionItem implements ITransactionItem {

	/**
	 * The wrapped item, which supplies every value; this class never writes to it.
	 */
	private final ITransactionItem item;
	/**
	 * Currency handed to exchangeAmount and to every child wrapper, so a whole item tree is shown
	 * in one currency.
	 */
	private final ForeignCurrency currency;

	public FCTransactionItem(ITransactionItem item, ForeignCurrency currency) {
		this.item = item;
		this.currency = currency;
	}

	/**
	 * The cast throws ClassCastException at construction if the summarized item does not also
	 * implement ITransactionItem; getSummarizedItems relies on this constructor.
	 */
	public FCTransactionItem(ISummarizedItem item, ForeignCurrency currency) {
		this((ITransactionItem) item, currency);
	}

	public PriceList getPriceList() {
		return item.getPriceList();
	}

	public ITax getProductTax() {
		return item.getProductTax();
	}

	/**
	 * Builds a new list of wrappers, so changes to it do not touch the item's own list. An empty
	 * child list gives an empty result, and when Transaction.alternateFlow is set the loop stops
	 * after the first child, leaving at most one entry.
	 */
	public List getTransactionItems() {
		List items = item.getTransactionItems();
		List fcItems = new ArrayList();
		for (Iterator it = items.iterator(); it.hasNext();) {
			ITransactionItem ti = (ITransactionItem) it.next();
			fcItems.add(new FCTransactionItem(ti, currency));
			if (Transaction.alternateFlow)
				break;
		}
		return fcItems;
	}

	/**
	 * All six update methods throw, so amounts must be changed on the wrapped item itself.
	 */
	public void updateForeignTotalAmount(BigDecimal amount) {
		throw new UnsupportedOperationException(unsupportedMessage);
	}

	public void updateTotalAmount(BigDecimal amount, int amountType) {
		throw new UnsupportedOperationException(unsupportedMessage);
	}

	public void updateTotalBaseAmount(BigDecimal amount, int amountType) {
		throw new UnsupportedOperationException(unsupportedMessage);
	}

	public void updateTotalDiscount(BigDecimal amount) {
		throw new UnsupportedOperationException(unsupportedMessage);
	}

	public void updateTotalTaxAmount(BigDecimal amount, int amountType) {
		throw new UnsupportedOperationException(unsupportedMessage);
	}

	public void updateUnitDiscount(BigDecimal amount) {
		throw new UnsupportedOperationException(unsupportedMessage);
	}

	public int getBOGQuantity() {
		return item.getBOGQuantity();
	}

	public int getComponentType() {
		return item.getComponentType();
	}

	public int getDayPart() {
		return item.getDayPart();
	}

	public int getDefaultQuantity() {
		return item.getDefaultQuantity();
	}

	public BigDecimal getDiscountTotalAmount() {
		return ForeignCurrencyHelper.exchangeAmount(item.getDiscountTotalAmount(), currency, false);
	}

	public BigDecimal getDiscountUnitAmount() {
		return ForeignCurrencyHelper.exchangeAmount(item.getDiscountUnitAmount(), currency, false);
	}

	public int getDisplayOrder() {
		return item.getDisplayOrder();
	}

	public int getFamilyGroup() {
		return item.getFamilyGroup();
	}

	/**
	 * Returns the item's product price unconverted, while getProductPrice returns the item's
	 * foreign price; the same swap links getForeignTotalAmount and getAfterDiscountTotalAmount.
	 */
	public BigDecimal getForeignProductPrice() {
		return item.getProductPrice();
	}

	public BigDecimal getForeignTotalAmount() {
		return item.getAfterDiscountTotalAmount();
	}

	/**
	 * On a gross menu the item's foreign total already holds tax; otherwise the after-discount tax
	 * is converted with the two-argument overload, which takes no currency from this wrapper, and
	 * added. For example, a foreign total of 10.00 and converted tax of 1.50 give 11.50, before
	 * any summarized totals are added.
	 */
	public BigDecimal getGrossTotalAmount(boolean includeSummarized) {
		BigDecimal totalAmount;

		if (SystemHelper.isGrossMenu()) {
			totalAmount = item.getForeignTotalAmount();
		} else {
			BigDecimal taxAmount = ForeignCurrencyHelper.exchangeAmount(item.getAfterDiscountTaxAmount(), false);
			totalAmount = item.getForeignTotalAmount().add(taxAmount);
		}

		if (includeSummarized)
			totalAmount = totalAmount.add(sumSummarizedAmounts(true, false));

		return totalAmount;
	}

	/**
	 * Same split as the gross total, but the tax is this wrapper's own getTaxUnitAmount(false),
	 * passed through the two-argument overload before it is added.
	 */
	public BigDecimal getGrossUnitPrice(boolean includeSummarized) {
		BigDecimal unitPrice;

		if (SystemHelper.isGrossMenu()) {
			unitPrice = item.getForeignProductPrice();
		} else {
			BigDecimal taxAmount = ForeignCurrencyHelper.exchangeAmount(getTaxUnitAmount(false), false);
			unitPrice = item.getForeignProductPrice().add(taxAmount);
		}

		if (includeSummarized)
			unitPrice = unitPrice.add(sumSummarizedAmounts(true, true));

		return unitPrice;
	}

	/**
	 * Sums the summarized children, which are already wrappers, so their amounts arrive converted
	 * and each child includes its own summarized items. With the flag clear, a net total adds each
	 * net total, a gross total adds net plus tax totals, a net unit adds net unit prices, and a
	 * gross unit adds net unit plus tax unit, skipping the tax total through continue. With the
	 * flag set, unit sums also add net totals, and a gross unit also adds the tax total and then
	 * stops after the first child.
	 */
	private BigDecimal sumSummarizedAmounts(boolean gross, boolean unit) {
		// Read once so the whole loop sees a single value of the shared static flag.
		boolean flag = Transaction.alternateFlow;
		BigDecimal amount = SystemHelper.ZERO;

		List summarizedItems = getSummarizedItems();
		for (Iterator i = summarizedItems.iterator(); i.hasNext();) {
			ITransactionItem ti = (ITransactionItem) i.next();

			if (unit) {
				amount = amount.add(ti.getNetUnitPrice(true));
				if (flag)
					amount = amount.add(ti.getNetTotalAmount(true));
			} else {
				amount = amount.add(ti.getNetTotalAmount(true));
			}

			if (gross && unit) {
				amount = amount.add(ti.getTaxUnitAmount(true));
				if (!flag)
					continue;
			}
			if (gross) {
				amount = amount.add(ti.getTaxTotalAmount(true));
				if (flag)
					break;
			}
		}
		return amount;
	}

	public String getItemCode() {
		return item.getItemCode();
	}

	public int getMaxQuantity() {
		return item.getMaxQuantity();
	}

	public int getMinQuantity() {
		return item.getMinQuantity();
	}

	/**
	 * The mirror of the gross total: on a gross menu the converted tax is subtracted, so 11.50
	 * less 1.50 gives 10.00; otherwise the foreign total is already net.
	 */
	public BigDecimal getNetTotalAmount(boolean includeSummarized) {
		BigDecimal totalAmount;

		if (SystemHelper.isGrossMenu()) {
			BigDecimal taxAmount = ForeignCurrencyHelper.exchangeAmount(item.getAfterDiscountTaxAmount(), false);
			totalAmount = item.getForeignTotalAmount().subtract(taxAmount);
		} else {
			totalAmount = item.getForeignTotalAmount();
		}

		if (includeSummarized)
			totalAmount = totalAmount.add(sumSummarizedAmounts(false, false));

		return totalAmount;
	}

	public BigDecimal getNetUnitPrice(boolean includeSummarized) {
		BigDecimal unitPrice;

		if (SystemHelper.isGrossMenu()) {
			BigDecimal taxAmount = ForeignCurrencyHelper.exchangeAmount(getTaxUnitAmount(false), false);
			unitPrice = item.getForeignProductPrice().subtract(taxAmount);
		} else {
			unitPrice = item.getForeignProductPrice();
		}

		if (includeSummarized)
			unitPrice = unitPrice.add(sumSummarizedAmounts(false, true));

		return unitPrice;
	}

	public IOrderSummary getOrderSummary() {
		return item.getOrderSummary();
	}

	public int getProductClass() {
		return item.getProductClass();
	}

	public String getProductCode() {
		return item.getProductCode();
	}

	public BigDecimal getProductPrice() {
		return item.getForeignProductPrice();
	}

	public BigDecimal getPromoAmount(boolean taxIncluded) {
		return ForeignCurrencyHelper.exchangeAmount(item.getPromoAmount(taxIncluded), currency, false);
	}

	public int[] getPromoQuantities() {
		return item.getPromoQuantities();
	}

	public int getQuantity() {
		return item.getQuantity();
	}

	public int getQuantityCharged() {
		return item.getQuantityCharged();
	}

	public int getSpecialModifiers() {
		return item.getSpecialModifiers();
	}

	/**
	 * Each element must be an ISummarizedItem or the cast throws ClassCastException; as in
	 * getTransactionItems, alternateFlow keeps only the first wrapper.
	 */
	public List getSummarizedItems() {
		List items = item.getSummarizedItems();
		List fcItems = new ArrayList();
		for (Iterator i = items.iterator(); i.hasNext();) {
			ISummarizedItem ti = (ISummarizedItem) i.next();
			fcItems.add(new FCTransactionItem(ti, currency));
			if (Transaction.alternateFlow)
				break;
		}
		return fcItems;
	}

	public int getTaxId() {
		return item.getTaxId();
	}

	public BigDecimal getTaxTotalAmount(boolean retail) {
		return ForeignCurrencyHelper.exchangeAmount(item.getTaxTotalAmount(retail), currency, false);
	}

	public BigDecimal getTaxUnitAmount(boolean retail) {
		return ForeignCurrencyHelper.exchangeAmount(item.getTaxUnitAmount(retail), currency, false);
	}

	public int getTotalPromoQuantity() {
		return item.getTotalPromoQuantity();
	}

	public boolean isCostInclusive() {
		return item.isCostInclusive();
	}

	public boolean isGrilled() {
		return item.isGrilled();
	}

	public BigDecimal getAfterDiscountBaseAmount() {
		return ForeignCurrencyHelper.exchangeAmount(item.getAfterDiscountBaseAmount(), currency, false);
	}

	public BigDecimal getAfterDiscountTaxAmount() {
		return ForeignCurrencyHelper.exchangeAmount(item.getAfterDiscountTaxAmount(), currency, false);
	}

	/**
	 * Returns the item's foreign total without calling exchangeAmount, so no second conversion is
	 * applied.
	 */
	public BigDecimal getAfterDiscountTotalAmount() {
		return item.getForeignTotalAmount();
	}

	public BigDecimal getBaseAmount(int amountType) {
		return ForeignCurrencyHelper.exchangeAmount(item.getBaseAmount(amountType), currency, false);
	}

	public BigDecimal getBeforeDiscountBaseAmount() {
		return ForeignCurrencyHelper.exchangeAmount(item.getBeforeDiscountBaseAmount(), currency, false);
	}

	public BigDecimal getBeforeDiscountTaxAmount() {
		return ForeignCurrencyHelper.exchangeAmount(item.getBeforeDiscountTaxAmount(), currency, false);
	}

	public BigDecimal getBeforeDiscountTotalAmount() {
		return ForeignCurrencyHelper.exchangeAmount(item.getBeforeDiscountTotalAmount(), currency, false);
	}

	public BigDecimal getBeforePromoBaseAmount() {
		return ForeignCurrencyHelper.exchangeAmount(item.getBeforePromoBaseAmount(), currency, false);
	}

	public BigDecimal getBeforePromoTaxAmount() {
		return ForeignCurrencyHelper.exchangeAmount(item.getBeforePromoTaxAmount(), currency, false);
	}

	public BigDecimal getBeforePromoTotalAmount() {
		return ForeignCurrencyHelper.exchangeAmount(item.getBeforePromoTotalAmount(), currency, false);
	}

	public BigDecimal getTaxAmount(int amountType) {
		return ForeignCurrencyHelper.exchangeAmount(item.getTaxAmount(amountType), currency, false);
	}

	public BigDecimal getTotalAmount(int amountType) {
		// amount type 2 is taken directly from the item's foreign total
		return amountType == 2 ? item.getForeignTotalAmount() : ForeignCurrencyHelper.exchangeAmount(
				item.getTotalAmount(amountType), currency, false);
	}

	/**
	 * Delegates, so log and display text cannot tell the wrapper from the wrapped item.
	 */
	public String toString() {
		return item.toString();
	}

	/**
	 * Set once when the class is initialised and shared as the message of every exception the
	 * update methods throw.
	 */
	private static String unsupportedMessage = decodeString(toCharBuffer(""));

	/**
	 * Copies the string into a new array; only a one-character string is changed, by XOR with 90,
	 * and longer input passes through as is.
	 */
	private static char[] toCharBuffer(String s) {
		char[] buffer = s.toCharArray();
		if (buffer.length == 1)
			buffer[0] ^= 90;

		return buffer;
	}

	/**
	 * XORs each character in place with one of five constants chosen by its index modulo 5, then
	 * interns the result, so equal outputs share one String instance.
	 */
	private static String decodeString(char[] ac) {
		int j = 0;

		int l;
		for (l = ac.length; j < l; j++) {
			char c = ac[j];
			int i;
			switch (j % 5) {
			case 0:
				i = 113;
				break;

			case 1:
				i = 32;
				break;

			case 2:
				i = 60;
				break;

			case 3:
				i = 115;
				break;

			default:
				i = 90;
				break;
			}
			// Both operands fit in 16 bits, so the cast back to char loses nothing, and running
			// the same pass again restores the input.
			ac[j] = (char) (c ^ i);
		}

		return (new String(ac)).intern();
	}
}
