/*
 * Declares a tender line that pairs a TenderType with local and foreign BigDecimal amounts and a
 * fiscal index string, and inherits its kind from ITransactionTenderType.
 */
package com.selsavia.arch.datatypes;

import com.selsavia.arch.config.wrappers.TenderType;

import java.math.BigDecimal;

public interface ITransactionTender extends ITransactionTenderType {
    public TenderType getTenderType ();
    public void setTenderType ( TenderType tt );
    public BigDecimal getLocalAmount();
    public BigDecimal getForeignAmount();
    public void setLocalAmount(BigDecimal amt);
    public void setForeignAmount(BigDecimal amt);
    public String getFiscalIndex();
    public void setFiscalIndex(String fiscalIndex);
}
