package com.selsavia.arch.datatypes;

public interface IForeignCurrency 
{
	/**
	 * Each int constant is the index of its name in the matching string array, so
	 * EXCHANGEMODE[BY_TOTAL] is "BY_TOTAL".
	 */
	public static final int BY_ITEM = 0;

	public static final int BY_TOTAL = 1;
	
	public static final String[] EXCHANGEMODE = { "BY_ITEM", "BY_TOTAL" }; 
	
	public static final int NATIVE_FOREIGN = 0;

	public static final int FOREIGN_NATIVE = 1;

	public static final String[] ORIENTATION = { "NATIVE_FOREIGN", "FOREIGN_NATIVE" };

	/**
	 * These mirror BigDecimal's int rounding codes, so the values match what BigDecimal expects.
	 */
	public static final int ROUND_HALF_EVEN = java.math.BigDecimal.ROUND_HALF_EVEN;

	public static final int ROUND_HALF_UP = java.math.BigDecimal.ROUND_HALF_UP;

	public static final int ROUND_UP = java.math.BigDecimal.ROUND_UP;

	public static final int ROUND_DOWN = java.math.BigDecimal.ROUND_DOWN;

	public static final int ROUND_HALF_DOWN = java.math.BigDecimal.ROUND_HALF_DOWN;

	/**
	 * BigDecimal reads 7 as ROUND_UNNECESSARY, so this mode must be handled before a value reaches
	 * BigDecimal.
	 */
	public static final int ROUND_JPN_M5 = 7;
	
	/**
	 * Indexed by rounding code. Codes 2 and 3 are CEILING and FLOOR in BigDecimal and have no name
	 * here, hence null.
	 */
	public static final String[] ROUNDING = { "ROUND_UP", "ROUND_DOWN", null, null, 
	                                          "ROUND_HALF_UP", "ROUND_HALF_DOWN", "ROUND_HALF_EVEN", "ROUND_JPN_M5" };


	/**
	 * Gets the exchange orientation (NP or FN)
	 */
	public int getOrientation();

	/**
	 * Gets the exchange rounding
	 */
	public int getRounding();


	/**
	 * Sets the orientation
	 *
	 * @param orientation (see NATIVE_FOREIGN, FOREIGN_NATIVE)
	 */
	public void setOrientation(int orientation);

	/**
	 * Sets the rounding
	 *
	 * @param rounding (see BigDecimal)
	 */
	public void setRounding(int rounding);
	
	/**
	 * Sets the exchange mode
	 *
	 * @param exchangeMode (see BY_ITEM, BY_TOTAL)
	 */
	public void setExchangeMode(int exchangeMode);

	/**
	 * Gets the exchange mode
	 *
	 */
	public int getExchangeMode();

}
