package com.selsavia.arch.datatypes;

import com.selsavia.arch.product.Tax;

import java.math.BigDecimal;

/**
 * This interface describes the structure of the Pricing data type
 */
public interface IPricing {

	// Price Code Constants
	public static final int EATIN = 0x00;
	public static final int TAKEOUT = 0x01;
	public static final int OTHER = 0x02;

	public BigDecimal getPrice();

	public int getPriceCode();

	public Tax getTax();

	public void setPrice(BigDecimal price);

	public void setPriceCode(int priceCode);

	public void setTax(Tax tax);

	/**
	 * Indexed by price code, so PRICECODE[TAKEOUT] is "TAKEOUT"; the order must follow EATIN,
	 * TAKEOUT and OTHER.
	 */
	public static String PRICECODE[] = { "EATIN", "TAKEOUT", "OTHER" };
}
