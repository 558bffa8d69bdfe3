/*
 * Formats numbers for display and reports and turns localized number text back into BigDecimal
 * form, using the store's locale and currency decimals. Every path shares one static DecimalFormat
 * built lazily by assertNumberFormatter, plus a cached locale and fraction-digit count; setLocale
 * and setMinimumFractionDigits drop the formatter so the next call rebuilds it. The formatNumber
 * overloads funnel into the three-argument version, which applies a mask or full precision and
 * then trims or pads. formatAsCalculatorDisplay normalizes input with toRealNumber, splits off any
 * leading non-digit prefix, optionally shifts the decimal point, then formats.
 */
package com.selsavia.arch.util.types;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.script.ReportFormatter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumberHelper 
{
	public static final int INTEGER_FORMAT 	= 0;
	public static final int DECIMAL_FORMAT 	= 1;
	/**
	 * Fraction digits used when no mask is given; cutUnecessaryDigits assumes exactly this many
	 * digits follow the separator, so the two must stay in step.
	 */
	public static final int DIGITS_PRECISION= 10; 
	
	/**
	 * -1 means not yet loaded; assertNumberFormatter reads the store value only in that state, so
	 * a value from setMinimumFractionDigits is kept.
	 */
	private static int minimumFractionDigits = -1;

	private static Locale locale = null;
	
	/**
	 * Shared and mutated by applyPattern and the fraction-digit setters, which is why the methods
	 * using it are synchronized.
	 */
	private static DecimalFormat numberFormatter = null;
	
	private static String[] strings = 
	{
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode(""))
	};

	public static synchronized String formatNumber(Number value, String mask, int outputLength)
	{  
		String     	resultValue = null;

		// A null value, or one whose string form equals strings[1], yields null.
		if ((value == null) || value.toString().equals(strings[1])) 
		{
			return resultValue;
		}
		
		assertNumberFormatter();

		if (mask != null) 
		{
			numberFormatter.applyPattern(mask);
		}
		else 
		{
			/*
			 * Format with full precision; the calculator display cuts the extra digits afterwards
			 */
			numberFormatter.setMinimumFractionDigits(DIGITS_PRECISION);
			numberFormatter.setMaximumFractionDigits(DIGITS_PRECISION);
		}
		
		// -1 means no fixed width, so the zero check, padding and overflow stars are skipped.
		if (outputLength == -1) 
		{ 
			resultValue = numberFormatter.format(value);

			if (mask == null) 
			{
				/*
				 * Cut the digits beyond the currency decimals of the store
				 */
				resultValue = cutUnecessaryDigits(resultValue);
			}
		}
		else 
		{
			resultValue = numberFormatter.format(value);
			
			if (mask == null) 
			{
				/*
				 * Cut the digits beyond the currency decimals of the store
				 */
				resultValue = cutUnecessaryDigits(resultValue);
			}
			
			// Drop the first character of a zero value that starts with the marker
			try 
			{
				// The first character is removed only when the text starts with strings[0] and
				// still parses to zero; a parse failure leaves the text as it is.
				if (resultValue.startsWith(strings[0])) 
				{
					if (numberFormatter.parse(resultValue).doubleValue() == 0) 
					{
						resultValue = resultValue.substring(1);
					}
				}
			}
			catch (ParseException exception) 
			{
			}

			// fill with '*' if length > outputLength
			if (resultValue.length() > outputLength) 
			{
				// Text wider than outputLength is replaced by that many asterisks, not truncated,
				// e.g. width 4 with "12,345.00" gives "****".
				resultValue = ReportFormatter.replicate("*", outputLength);
			} 
			else 
			{
				resultValue = ReportFormatter.setOnRight(resultValue, outputLength);
			}
		}
		
		if (mask != null) 
		{
			// The applied pattern would otherwise stay on the shared formatter, so the next call
			// starts from a fresh locale formatter.
			numberFormatter = null;
		}
		
		return resultValue;
	}
	
	public static NumberFormat getKVSNumberFormat(Locale locale)
	{
		NumberFormat nbFormat = NumberFormat.getNumberInstance(locale);
		NumberFormat cyFormat = NumberFormat.getCurrencyInstance(locale);

		// Fraction-digit limits come from the locale's currency format, e.g. a locale whose
		// currency uses 2 decimals gets numbers with exactly 2 decimals.
		nbFormat.setMinimumFractionDigits(cyFormat.getMinimumFractionDigits());
		nbFormat.setMaximumFractionDigits(cyFormat.getMaximumFractionDigits());
		
		return nbFormat;
	}
	
	private static void assertNumberFormatter() 
	{
		if (numberFormatter == null) 
		{
			numberFormatter = (DecimalFormat) NumberFormat.getNumberInstance(getLocale());

			if (minimumFractionDigits == -1) 
			{
				minimumFractionDigits = StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyDecimals();
			}
		}
	}
	
	/*
	 * Private helper method to help in calculator display 
	 */
	private static String cutUnecessaryDigits(String resultValue) 
	{
		/*
		 * The value was formatted with DIGITS_PRECISION fraction digits; keep only
		 * the currency decimals of the store
		 */
		int 	isExpectedFractionDigits = DIGITS_PRECISION;  
		// Characters dropped are 10 minus the currency decimals, e.g. 2 decimals turns
		// "1,234.5000000000" into "1,234.50" by removing 8; with 0 decimals the -1 makes it 11,
		// giving "1,234".
		int 	isRealFractionDigits 	 = minimumFractionDigits;	

		if (isRealFractionDigits == 0) 
		{
			// no decimals: also drop the decimal separator
			isRealFractionDigits = -1;
		}

		// Cut unnecessary digits
		resultValue = resultValue.substring(0, resultValue.length() - (isExpectedFractionDigits - isRealFractionDigits));
		
		return resultValue;
	}
	
	public static String formatNumber(Number value, String mask) 
	{
		String formated = null;

		if (mask == null) 
		{
			formated = formatNumber(value);
		}
		else 
		{
			// With a mask the output width is the mask length, e.g. "#,##0.00" pads or stars to 8
			// characters.
			formated = formatNumber(value, mask, mask.length());
		}

		return formated;
	}

	public static String formatNumber(double value, String mask) 
	{
		return formatNumber(new Double(value), mask);
	}
	
	public static String formatNumber(Number value, int outputLength) 
	{
		return formatNumber(value, (String) null, outputLength);
	}

	public static String formatNumber(double value, int outputLength) 
	{
		return formatNumber(new Double(value), outputLength);
	}
	
	public static String formatNumber(Number value) 
	{
		return formatNumber(value, ForeignCurrencyHelper.getForeignCurrencyMask(false), -1);
	}
	
	/**
	 * Formats the value with the display mask of the given tender.
	 */
	public static String formatNumberByTender(BigDecimal value, String tenderId) 
	{
		String mask = ForeignCurrencyHelper.getDisplayMaskByTender(tenderId);

		return NumberHelper.formatNumber(value, mask, -1);
	}

	public static String formatNumber(double value) 
	{
		return formatNumber(new Double(value), -1);
	}

	/**
	 * Pads the trimmed string with zeros on the left up to totalLength.
	 */
	public static String setZerosOnLeft(String string, int totalLength) 
	{
		if (string != null) 
		{
			// Padding is measured on the trimmed text, e.g. " 42 " with totalLength 5 gets 3
			// zeros, giving "00042".
			int zerosSize = totalLength - string.trim().length();

			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(ReportFormatter.replicate("0", zerosSize));
			stringBuffer.append(string.trim());
			
			return stringBuffer.toString();
		} 
		else 
		{
			return null;
		}
	}
	
	public static String formatAsCalculatorDisplay(String stringValue) 
	{
		return formatAsCalculatorDisplay(stringValue, null, false);
	}

	public static String formatAsCalculatorDisplay	(	
														String stringValue,
														String formatMask	
													) 
	{
		return formatAsCalculatorDisplay(stringValue, formatMask, false);
	}

	public static String formatAsCalculatorDisplay	(	
														String 	stringValue,
														boolean shiftDecimalPointRight
													) 
	{
		return formatAsCalculatorDisplay(stringValue, null, shiftDecimalPointRight);
	}

	public static synchronized String formatAsCalculatorDisplay	(	
																	String stringValue,
																	String formatMask,
																	boolean shiftDecimalPointRight	
																)
	{
		if (stringValue == null || stringValue.length() == 0) 
		{
			stringValue = "0";
		}

		assertNumberFormatter();

		String 	result 	= toRealNumber(stringValue);
		String 	prefix 	= "";							// get any prefix like currency symbol (e.g. '$' or 'D$')
		int		offset	=  0;

		// Text before the first digit becomes the prefix and is put back in front of the formatted
		// number; with no digit the prefix stays empty.
		for (int i = offset; i < result.length(); i++) 
		{
			if (Character.isDigit(result.charAt(i))) 
			{
				prefix 		= result.substring	(0, i);
				result 		= result.substring  (i, result.length());
				
				break;
			}
		}
		
		if (formatMask == null) 
		{
			if (shiftDecimalPointRight) 
			{
				// Without a mask the shift uses the currency decimals held in
				// minimumFractionDigits.
				result = moveDecimalPoint(result, minimumFractionDigits);
			}
			
			result = new StringBuffer().append(prefix).append(formatNumber(new BigDecimal(result))).toString();
		}
		else 
		{
			if (shiftDecimalPointRight) 
			{
				int 	decimalDigits 		= 0;
				int		decimalPointIndex 	= formatMask.indexOf('.');

				if (decimalPointIndex != -1) 
				{
					// Digits after the mask's first '.', e.g. "#,##0.00" has '.' at index 5 and
					// length 8, so 8 - 1 - 5 = 2.
					decimalDigits = formatMask.length() - 1 - decimalPointIndex;
				}
				
				result = moveDecimalPoint(result, decimalDigits);
			}
			
			result = new StringBuffer().append(prefix).append(formatNumber(new BigDecimal(result), formatMask)).toString();
		}

		return result;
	}
	
	private static String moveDecimalPoint(String value, int decimalDigits) 
	{
		// Nothing moves when decimalDigits is 0 or less. A value no longer than decimalDigits is
		// scaled down, e.g. "5" with 2 gives "0.05"; a longer one is multiplied by ten, e.g. "123"
		// with 2 gives "1230".
		if (decimalDigits > 0)
		{
			if (value.length() <= decimalDigits) 
			{
				value = new BigDecimal(value).movePointLeft(decimalDigits).toString();
			}
			else
			{
				value = new BigDecimal(value).movePointRight(1).toString();
			}
		}
		
		return value;
	}
	
	public static BigDecimal toBigDecimal(String value) 
	{
		String realNumber = toRealNumber(value);
		
		return new BigDecimal(realNumber);
	}

	/**
	 * Converts a localized number string into the form accepted by BigDecimal,
	 * depending on the grouping separator and the fraction digits of the locale.
	 * @param value
	 * @return the converted string
	 */
	public static synchronized String toRealNumber(String value) 
	{
		assertNumberFormatter();

		// What is removed depends on whether the locale groups with '.'; replaceAll treats
		// strings[2] and strings[3] as regular expressions.
		if (numberFormatter.getDecimalFormatSymbols().getGroupingSeparator() == '.') 
		{
			// A ',' after the first character triggers both replacements; a ',' only at index 0
			// does not.
			if (value.indexOf(",") > 0) 
			{
				value = value.replaceAll(strings[2], "");
				value = value.replaceAll(strings[3], ".");
			}
			else if (minimumFractionDigits == 0) 
			{
				value = value.replaceAll(strings[2], "");
			}
		}
		else 
		{
			value = value.replaceAll(strings[3], "");
		}
		
		return value;
	}
	
	public static Locale getLocale() 
	{
		// Cached after the first store lookup; setLocale(null) makes the next call reload it.
		if (locale == null) 
		{
			locale = StoreDB.getInstance().getStoreProfile().getLocalization().getLocale();
		}
		
		return locale;
	}
	
	public static void setLocale(Locale locale) 
	{
		NumberHelper.locale = locale;
		numberFormatter = null;
	}

	public static void setMinimumFractionDigits(int digits) 
	{
		minimumFractionDigits = digits;
		// The next call rebuilds the formatter but keeps this digit count, since it is only
		// reloaded while -1.
		numberFormatter = null;
	}
	
	/**
	 * Only a one-character input is XORed with a fixed value before the positional pass; longer
	 * input is returned unchanged.
	 */
	private static char[] decode (String s) 
	{
		char[] chars = s.toCharArray();

		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 121);
		return chars;
	}

	/**
	 * XORs each char in place with a value picked by its position modulo 5 and returns the
	 * interned string.
	 */
	private static String decode (char[] chars) 
	{
		for (int i = 0, length = chars.length; i < length; i++) 
		{
		    chars[i] ^= (i % 5) == 0 ? (byte)112 : (i % 5) == 1 ? (byte)66 : (i % 5) == 2 ?
		                                                                                     (byte)34 :
		        (i % 5) == 3 ?
		                            (byte)76 :
		                            (byte)121;
		}
		return new String(chars).intern();
	}
}
