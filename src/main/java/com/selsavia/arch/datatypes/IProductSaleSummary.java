package com.selsavia.arch.datatypes;

import java.math.BigDecimal;

/**
 * Daily sales totals for one product. The array getters are indexed by sale type. The ProductOnly
 * values leave out the proportional share of non products that the plain totals add in. A tc
 * counts a transaction once, even when the product appears in both its order and its side order.
 */
public interface IProductSaleSummary {
    /**
	 * @return the aggregated quantity of product sold in current day
	 */
	public abstract long[] getQtySoldBySaleType();

	/**
	 * @return the aggregated amount sold in current day
	 */
	public abstract BigDecimal[] getAmntSoldBySaleType();

	/**
	 * @return the aggregated proportional quantity of non product sold in current day
	 */
	public abstract long getQtySoldNonProduct();

	/**
	 * @return the aggregated proportional amount sold in current day
	 */
	public abstract BigDecimal getAmntSoldNonProduct();

	/**
	 * @return the aggregated quantity of product sold in current day but
	 *         without adding the proportional contribution of non products
	 */
	public abstract long getQtySoldProductOnly();

	/**
	 * @return the aggregated amount sold in current day but without adding the
	 *         proportional contribution of non products
	 */
	public abstract BigDecimal getAmntSoldProductOnly();

	/**
	 * In this context, a tc is a unique transaction where a specific product
	 * was sold. If the product was sold in two sessions (an order and a side
	 * order), the tc count will be one.
	 * 
	 * @return the aggregated tc of product sold in current day
	 */
	public abstract int[] getTcBySaleType();

    /**
     * In this context, a tc is a unique transaction where a specific product
     * was sold. If the product was sold in two sessions (an order and a side
     * order), the tc count will be one.
     * 
     * @param saleType The sale type to query for.
     * 
     * @return the aggregated tc of product sold in current day
     */
    public int getTcBySaleType(int saleType);
}
