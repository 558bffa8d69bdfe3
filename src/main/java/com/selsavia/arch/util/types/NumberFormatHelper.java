package com.selsavia.arch.util.types;

import com.selsavia.arch.config.StoreDB;

import java.math.BigDecimal;

public class NumberFormatHelper 
{
	private static String separatorRegex = decode(decode(""));
	
	/*
	 * Converts a keypad input string to a BigDecimal by moving the decimal point
	 * left by the number of currency decimals of the store.
	 */
	public static BigDecimal formatedDecimalToBigDecimal(String value) 
	{
		return new BigDecimal(value)
		.movePointLeft(StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyDecimals());
	}

	/**
	 * Remove all matches of the separator pattern from the value.
	 */
	public static String removeSeparator(String value) 
	{
		return value.replaceAll(separatorRegex, "");
	}

	/**
	 * Scales the value to the currency decimals of the store and returns it
	 * as keypad input without separators.
	 */
	public static String bigDecimalToKeypadInput(BigDecimal value) 
	{
		value = value.setScale(StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyDecimals());
		
		return removeSeparator(value.toString());
	}
	
	/**
	 * 
	 * @param value
	 * @return the part of value before the separator, or the whole value if it has none
	 */
	public static String getIntPart(String value) 
	{
		int separatorIndex = -1;

		String intPart = null;
		
		if (value != null) 
		{
			separatorIndex = value.indexOf("");

			if (separatorIndex < 0) 
			{
				intPart = value;
			} 
			else if (separatorIndex == 0) 
			{
				intPart = "";
			} 
			else if (separatorIndex > 0) 
			{
				intPart = value.substring(0, separatorIndex);
			}
		}
		
		return intPart;
	}
	
	public static long getNumericalRepresentation(String value) 
	{		
		long totalValue = 0;

		for (int i = 0; i < value.length(); i++) 
		{
			totalValue += value.charAt(i);		
		}
		
		return totalValue;
	}
	
	private static char[] decode (String s) 
	{
		char[] chars = s.toCharArray();

		if (chars.length == 1) 
		{
			chars[0] = (char) (chars[0] ^ 42);
		}
		
		return chars;
	}

	private static String decode (char[] chars) 
	{
		for (int i = 0, length = chars.length; i < length; i++) 
		{
		    chars[i] ^= (i % 5) == 0 ? (byte)95 : (i % 5) == 1 ? (byte)109 : (i % 5) == 2 ? (byte)102 : (i % 5) == 3 ? (byte)29 : (byte)42;
		}
		
		return new String(chars).intern();
	}
}
