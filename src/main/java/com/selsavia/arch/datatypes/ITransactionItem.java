/*
 * Extends ISummarizedItem with updates to an item's totals and discounts, access to its tax and
 * price list, and a raw List of nested items. The three total updates take an int action whose
 * values are not defined here; the foreign total and discount updates take only an amount.
 */
package com.selsavia.arch.datatypes;

import com.selsavia.arch.product.PriceList;
import com.selsavia.pos.core.ordersummary.ISummarizedItem;

import java.math.BigDecimal;
import java.util.List;

public interface ITransactionItem extends ISummarizedItem {
    public void updateTotalAmount(BigDecimal amount, int action);
    public void updateTotalBaseAmount(BigDecimal amount, int action);
    public void updateTotalTaxAmount(BigDecimal amount, int action);
    public void updateForeignTotalAmount(BigDecimal amount);

    public ITax getProductTax();
    public PriceList getPriceList();

    public List getTransactionItems();
    
    public void updateUnitDiscount(BigDecimal amount);
    public void updateTotalDiscount(BigDecimal amount);
}
