/*
 * Describes one tender applied to an order: its local and foreign amounts, identity, fiscal index,
 * change and overring references, quantity and external authorization.
 */
package com.selsavia.pos.core.ordersummary;

import java.math.BigDecimal;

public interface ISummarizedTender {

	public boolean isLocalCurrency();
	
	BigDecimal getForeignAmount();
	
	int getKind();
	
	public BigDecimal getLocalAmount();
	
	public String getName();
	
	public String getId();
	
	public String getFiscalIndex();
	
	public String getTenderChangeId();
	
	public int getTenderChangeType();
	
	public String getTenderOverringId();

	public int getQuantity();

	public String getExtAuth();

}
