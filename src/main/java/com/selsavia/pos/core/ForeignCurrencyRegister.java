/*
 * Register variant for foreign-currency sessions. Transactions built from consolidated sales are
 * wrapped in ForeignCurrencyTransaction, and the initial grand total is converted through the
 * store tender's foreign currency when one is configured.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.ForeignCurrency;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.core.eventlog.TlogConsolidatedSale;
import com.selsavia.pos.core.newtransaction.ForeignCurrencyTransaction;

import java.math.BigDecimal;

class ForeignCurrencyRegister extends Register {
	
    public ForeignCurrencyRegister(TaxAccounting taxAccounting, String sessionId) {
        super(taxAccounting, sessionId);
    }

    @Override
    protected ITransaction getTransaction(TlogConsolidatedSale sale) throws RecoverableException {
		// The base register builds the transaction; this class only adds the wrapper around it.
		return new ForeignCurrencyTransaction(super.getTransaction(sale));
	}

	@Override
    /**
     * @return BigDecimal of initialGT, converted with the store tender's foreign currency if one is configured
     */
    protected BigDecimal getInitialGT(String prevGT) {
    	// The previous total is parsed first, so each null lookup below can return it unconverted;
    	// a non-numeric prevGT fails here with NumberFormatException.
    	BigDecimal key = new BigDecimal(prevGT);
    	String id = StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreTenderId();
    	if (id == null) return key;
    	TenderType tender = StoreDB.getInstance().getTenderTypes().getTenderType(id);
    	if (tender == null) return key;
    	ForeignCurrency fc = tender.getForeignCurrency();
    	if (fc == null) return key;
    	return ForeignCurrencyHelper.exchangeAmount(key, fc, 6, false);
    }
}
