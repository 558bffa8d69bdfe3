/*
 * Describes one summarized order line on top of the staged amounts from IAmount. It covers
 * quantities (ordered, charged, promo and BOG), product identity, quantity limits, tax and
 * grouping data, and unit prices and totals that take a currency flag. It links back to its order
 * through getOrderSummary and to nested lines through getSummarizedItems.
 */
package com.selsavia.pos.core.ordersummary;

import com.selsavia.arch.datatypes.IOrderSummary;

import java.math.BigDecimal;
import java.util.List;

public interface ISummarizedItem extends IAmount {

	public int getQuantity();

	public int getQuantityCharged();

	public int getTotalPromoQuantity();

	public int [] getPromoQuantities();

	public int getBOGQuantity();

	public String getItemCode();

	public boolean isGrilled();
	
	/**
	 * The List is raw, so this interface does not fix its element type.
	 */
	List getSummarizedItems();

	int getSpecialModifiers();

	int getMaxQuantity();
	
	int getDefaultQuantity();

	int getMinQuantity();

	BigDecimal getDiscountTotalAmount();

	BigDecimal getDiscountUnitAmount();
	
	boolean isCostInclusive();

	IOrderSummary getOrderSummary();

	int getComponentType();
	
	//	totales
	public BigDecimal getPromoAmount(boolean isForeignCurrency);
	public BigDecimal getGrossTotalAmount(boolean isForeignCurrency);
	public BigDecimal getNetTotalAmount(boolean isForeignCurrency);
	
	//	precio unitario
	public BigDecimal getGrossUnitPrice(boolean isForeignCurrency);
	public BigDecimal getNetUnitPrice(boolean isForeignCurrency);
	
	
	public BigDecimal getTaxTotalAmount(boolean isForeignCurrency);

	public BigDecimal getTaxUnitAmount(boolean isForeignCurrency);

	public BigDecimal getForeignProductPrice();

	public BigDecimal getForeignTotalAmount();

	public String getProductCode();
	
	public BigDecimal getProductPrice();

	public int getTaxId();

	public int getDisplayOrder();

	public int getFamilyGroup();

    public int getProductClass();
    
    int getDayPart();
}
