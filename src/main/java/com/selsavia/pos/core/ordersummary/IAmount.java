/*
 * Exposes an amount as total, base and tax at three stages: before promotion, before discount and
 * after discount. Each value is reachable both through a named getter and through an int-indexed
 * getter.
 */
package com.selsavia.pos.core.ordersummary;

import java.math.BigDecimal;

public interface IAmount {
	/**
	 * These values 0 to 2 are what the indexed getters take as whichOne.
	 */
	public final static int BEFORE_PROMO = 0;
	public final static int BEFORE_DISCOUNT = 1;
	public final static int AFTER_DISCOUNT = 2;

	public BigDecimal getBeforePromoTotalAmount();
	public BigDecimal getBeforeDiscountTotalAmount();
	public BigDecimal getAfterDiscountTotalAmount();

	public BigDecimal getBeforePromoBaseAmount();
	public BigDecimal getBeforeDiscountBaseAmount();
	public BigDecimal getAfterDiscountBaseAmount();

	public BigDecimal getBeforePromoTaxAmount();
	public BigDecimal getBeforeDiscountTaxAmount();
	public BigDecimal getAfterDiscountTaxAmount();

	public BigDecimal getTotalAmount(int whichOne);
	public BigDecimal getBaseAmount(int whichOne);
	public BigDecimal getTaxAmount(int whichOne);
}
