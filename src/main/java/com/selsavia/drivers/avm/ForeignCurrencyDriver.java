/*
 * SaleOptimizerDriver that does no optimizing and only recomputes prices and the foreign-currency
 * total for an order. request refreshes product prices and then branches on whether
 * ForeignCurrencyHelper reports a navy base. It always returns an SORequest with code 0 and the
 * same order. rebuild returns null, and start, close and endSale do nothing.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.pos.core.AutoChoiceException;
import com.selsavia.pos.core.accounting.TaxAccounting;

import java.util.Iterator;
import java.util.Map;

public class ForeignCurrencyDriver extends SaleOptimizerDriver {
    
    public void start() { 
    // no-op
    }

    /**
     * Prices are refreshed before any tax work. On a navy base the foreign total is set first,
     * then each item is priced and tax is calculated. When SaleOptimizerDriver.flag is set, only
     * the first item is priced and the foreign total is also calculated.
     */
    public final SORequest request(Order order) throws AutoChoiceException {
        boolean flag = SaleOptimizerDriver.flag;
        SOTransaction transaction = new SOTransaction(order);
        transaction.updateProductPrices(false);
        if (ForeignCurrencyHelper.isNavyBase()) {
            // navy base: the order total is taken as the foreign total
            order.setForeignTotal(order.getTotalAmount());
            Iterator iter = transaction.getTransactionItems().iterator();
            while (iter.hasNext()) {
                ITransactionItem item = (ITransactionItem) iter.next();
                TaxAccounting.getInstance().calculatePrices(item);
                if (flag)
                    break;
            }
            
            TaxAccounting.getInstance().calculateTax(transaction);
            if (flag)
                TaxAccounting.getInstance().calculateForeignTotal(transaction);
        } else {
            // otherwise the foreign total is calculated
            TaxAccounting.getInstance().calculateForeignTotal(transaction);
        }
        
        return new SaleOptimizerDriver.SORequest(0, order, null, null);
    }
    
    /**
     * The parameters are ignored.
     */
    public final SORequest request(Order order, Map parameters) throws AutoChoiceException {
        return request(order);
    }
    
    /**
     * Callers get no rebuilt order.
     */
    public final Order rebuild(SORequest request) {
        // no-op
        return null;
    }

    public void close() {
        // no-op
    }    
    
    public void endSale() {
        // no-op
    }
}
