/*
 * Names bit positions 0 to 12 in a BitSet of grand total options, which implementers store and
 * return through the setter and getter.
 */
package com.selsavia.arch.datatypes;

import java.util.BitSet;

public interface IGrandTotalExclusions 
{
	static final int GT_PROMO = 0;

	static final int GT_WASTE = 1;

	static final int GT_EMPMEAL = 2;

	static final int GT_MGRMEAL = 3;

	static final int GT_REFUND = 4;

	static final int GT_VOID = 5;

	static final int GT_GT = 6;

	static final int GT_VOIDITEM = 7;

	static final int GT_VOIDSALE = 8;

	static final int GT_DISCOUNT = 9;

	static final int GT_GIFT = 10;

	static final int GT_OTHERRECEIPTS = 11;

	static final int GT_COUPON = 12;

	/**
	 * Names indexed by bit number, so GRANDTOTALOPTION[4] is GT_REFUND; the order must stay in
	 * step with the constants.
	 */
	static final String[] GRANDTOTALOPTION = { "GT_PROMO", "GT_WASTE", "GT_EMPMEAL", "GT_MGRMEAL", "GT_REFUND",
			"GT_VOID", "GT_GT", "GT_VOIDITEM", "GT_VOIDSALE", "GT_DISCOUNT", "GT_GIFT", "GT_OTHERRECEIPTS", "GT_COUPON" };


	/**
	 * Set grandtotal option
	 *
     * @param grandTotalOption
	 */
	public void setGrandTotalOption(BitSet grandTotalOption);

	/**
	 * Get GrandTotal Option
	 *
	 */
	public BitSet getGrandTotalOption();

}
