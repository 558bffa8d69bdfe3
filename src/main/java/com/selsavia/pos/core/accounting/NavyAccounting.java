/*
 * Tax accounting that prices products in the foreign currency tied to the store's own tender. The
 * currency is resolved once, at construction, from StoreDB, and stays null when no store profile
 * exists or the tender id matches no tender type. calculateProductPrice converts each list price
 * through ForeignCurrencyHelper, while calculateForeignProductPrice keeps the unconverted
 * superclass price. The foreign due total and the foreign item price are read from values already
 * held by the transaction and the item.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.ForeignCurrency;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.pos.core.newtransaction.Transaction;

import java.math.BigDecimal;

/**
 * Navy rules for tax calculation
 * 
 * Based on TaxAccounting, with product prices exchanged into the foreign
 * currency of the store tender
 */
public class NavyAccounting extends TaxAccounting {
	

	/**
	 * Null when the store profile or its tender type is missing; that null is passed straight to
	 * the exchange call in calculateProductPrice.
	 */
	private final ForeignCurrency currency;
	
	/**
	 * Package-private, so instances are created only from within this package.
	 */
	NavyAccounting() {
		if (StoreDB.getInstance().getStoreProfile() != null) {
			String cur = StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreTenderId();
			
			TenderType tender = StoreDB.getInstance().getTenderTypes().getTenderType(cur);
			
			if (tender !=null) {
				currency = tender.getForeignCurrency();
			} else {
				currency = null;
			}
		} else {
			currency = null;
		}
	}
	
	/**
	 * Delegates to the superclass price calculation without any currency exchange.
	 */
	public BigDecimal calculateForeignProductPrice(PriceList priceList, int mode, int size, int kind) {
		return super.calculateProductPrice(priceList,mode,size,kind);
	}
	
	public BigDecimal calculateProductPrice(PriceList priceList, int mode, int size, int kind) {
		BigDecimal price = priceList.getPrice(mode,size,kind).getPrice();
		
		BigDecimal newprice = ForeignCurrencyHelper.exchangeAmount(price, currency, true);
		return newprice;
	}
	
	/**
	 * The amount still owed in foreign currency; it goes negative when more has been tendered than
	 * the total.
	 */
	public BigDecimal calculateForeignDueTotal(Transaction trn) {
		return trn.getForeignTotalAmount().subtract(trn.getForeignTenderAmount());
	}
	
	
	public ForeignCurrency getForeignCurrency() {
		return currency;
	}
	
	/**
	 * Ignores the currency argument and returns the foreign price already stored on the item.
	 */
	protected BigDecimal getForeignPrice(ITransactionItem item,ForeignCurrency c) {
		return item.getForeignProductPrice();
	}
	
}
