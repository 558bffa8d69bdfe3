package com.selsavia.arch.datatypes;

import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogTransaction;
import com.selsavia.pos.core.newtransaction.TransactionTenders;

import java.math.BigDecimal;
import java.util.List;

public interface ITransaction extends IOrderSummary {

    //Get the tender manager object for details.
    public TransactionTenders getTenderManager();
    
    // Get the items of the transaction
    public List getTransactionItems();
    
    // Change the values (Status) for every productionside (just usable to change kitchen values)
    public void updateProductionValues(int production, int queue, String status);
    
    // Fire the edecrecording events
    public void doCloseSale(TlogText tlog);
    /**
     * Unlike doCloseSale, which takes a TlogText, the void and serve events take a
     * TlogTransaction.
     */
    public void doVoidTransaction(TlogTransaction tlog);
    public void doServeSale(TlogTransaction tlog);
    
    // Before discount Taxes
    public void updateBeforeDiscountTaxList(List input);
    /**
     * Raw List; the element type is not fixed here.
     */
    public List getBeforeDiscountTaxList();
    public String createTaxString();
    
    // Update the TOTAL values in the whole transaction level
    public void updateTotalProductAmount(BigDecimal amount, int action);
    public void updateTotalBaseAmount(BigDecimal amount, int action);
    public void updateTotalTaxAmount(BigDecimal amount, int action);
    /**
     * Unlike the three total updates above, the foreign-total and rounding-difference updates take
     * no action code.
     */
    public void updateForeignTotalAmount(BigDecimal amount);
    public void updateRoundingDiff(BigDecimal amount);
    
    public String getProductionSide();
    
    public String getCustomInfo(String tag);
    
    public BigDecimal getForeignBeforePromoAmount();

}
