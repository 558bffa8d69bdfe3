/*
 * Presents a wrapped summarized tender in the other currency. It forwards every value unchanged
 * except that the local and foreign amounts are swapped, and isLocalCurrency always reports false.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.pos.core.ordersummary.ISummarizedTender;

import java.math.BigDecimal;

public class FCTender
    implements ISummarizedTender
{
    private final ISummarizedTender tender;

    public FCTender(ISummarizedTender tender)
    {
        super();
        this.tender = tender;
    }

    public String getExtAuth()
    {
        return tender.getExtAuth();
    }

    public String getFiscalIndex()
    {
        return tender.getFiscalIndex();
    }

    /**
     * Returns the wrapped tender's local amount.
     */
    public BigDecimal getForeignAmount()
    {
        return tender.getLocalAmount();
    }

    public String getId()
    {
        return tender.getId();
    }

    public int getKind()
    {
        return tender.getKind();
    }

    public boolean isLocalCurrency()
    {
        return false;
    }

    /**
     * Returns the wrapped tender's foreign amount, completing the swap.
     */
    public BigDecimal getLocalAmount()
    {
        return tender.getForeignAmount();
    }

    public String getName()
    {
        return tender.getName();
    }

    public int getQuantity()
    {
        return tender.getQuantity();
    }

    public String getTenderChangeId()
    {
        return tender.getTenderChangeId();
    }

    public int getTenderChangeType()
    {
        return tender.getTenderChangeType();
    }

    public String getTenderOverringId()
    {
        return tender.getTenderOverringId();
    }
}
