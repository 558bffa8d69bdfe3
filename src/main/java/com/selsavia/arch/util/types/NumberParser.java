/*
 * Parses signed integers straight from ASCII bytes in a given radix without building a String,
 * with long and int variants that share one algorithm. The short overloads cover the whole array,
 * defaulting to radix 10, and delegate to the offset/length form. In that form, a null array, bad
 * radix, empty range, lone sign, non-digit byte or overflow raises NumberFormatException whose
 * message is assembled from the strings table.
 */
package com.selsavia.arch.util.types;

public final class NumberParser 
{
	/**
	 * Message fragments decoded once at class load: 3 for a null array, 0 with 4 or 2 around a bad
	 * radix, 1 before the offending text.
	 */
	private static String[] strings = 
	{
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode(""))
	};

	public static long parseLong(byte[] target) 
	{
		return parseLong(target, 0, target.length, 10);
	}

	public static long parseLong(byte[] target, int radix) 
	{
		return parseLong(target, 0, target.length, radix);
	}

	/**
	 * Radix must be 2 to 36, as for Character.digit; only a leading '-' is recognized, so a
	 * leading '+' fails the digit check.
	 */
	public static long parseLong(byte[] target, int offset, int length, int radix) 
	{
		if (target == null) 
		{
			throw new NumberFormatException(strings[3]);
		}
		else if (radix < 2) 
		{
			throw new NumberFormatException(strings[0] + radix + strings[4]);
		}
		else if (radix > 36) 
		{
			throw new NumberFormatException(strings[0] + radix + strings[2]);
		}
		else 
		{
		    long     result 	= 0;
		    boolean  negative 	= false;
		    int      i 			= offset;
		    // Most negative result allowed: -Long.MAX_VALUE for positive input, switched to
		    // Long.MIN_VALUE after a '-'.
		    long     limit  	= -Long.MAX_VALUE;
		    long     multmin;
		    int      digit;

		    int 	 end 		= length + offset;

			if (end > offset) 
		    {
		    	if (target[offset] == '-') 
		    	{
		    		negative = true;
		    		limit    = Long.MIN_VALUE;
		    		++i;
		    	}

		    	// Smallest result that can still be multiplied by radix without passing limit.
		    	multmin = limit / (long) radix;

		    	if (i < end) 
		    	{
		    		digit = Character.digit((char) target[i++], radix);

		    		if (digit < 0) 
		    		{	
						throw new NumberFormatException(strings[1] + new String(target, offset, length) + "");
		    		} 
		    		else 
		    		{
		    			result = -digit;
		    		}
		    	}
		    	
		    	// Accumulate negatively so that the full range down to MIN_VALUE fits
		    	while (i < end) 
		    	{
					digit = Character.digit((char) target[i++], radix);

		    		if (digit < 0) 
		    		{	
						throw new NumberFormatException(strings[1] + new String(target, offset, length) + "");
		    		} 
		    		else if (result < multmin) 
		    		{	
						throw new NumberFormatException(strings[1] + new String(target, offset, length) + "");
		    		} 
		    		else 
		    		{
			    		result *= radix;
		    			
						// Tests result - digit >= limit without letting the subtraction itself
						// overflow.
						if (result < limit + digit)
						{	
							throw new NumberFormatException(strings[1] + new String(target, offset, length) + "");
						} 
						else
						{
				    		result -= digit;
						}
		    		}
		    	}

		    	if (negative) 
		    	{
		    		// A lone '-' leaves i at offset + 1 and is rejected; "-5" ends at offset + 2
		    		// and returns -5.
		    		if (i > offset + 1) 
		    		{
		    			return result;
		    		} 
		    		else 
		    		{
						throw new NumberFormatException(strings[1] + new String(target, offset, length) + "");
		    		}
		    	} 
		    	else 
		    	{
		    		// Positive input was built as its negation and never reached Long.MIN_VALUE,
		    		// so negating is exact.
		    		return -result;
		    	}
		    } 
		    else 
		    {
						// A length of 0 or less gives no digits and is rejected.
						throw new NumberFormatException(strings[1] + new String(target, offset, length) + "");
		    }
		}
	}

	public static int parseInt(byte target[]) 
	{
		return parseInt(target, 0, target.length, 10);
	}

	public static int parseInt(byte target[], int radix) 
	{
		return parseInt(target, 0, target.length, radix);
	}

	/**
	 * Same algorithm as parseLong with int bounds.
	 */
	public static int parseInt(byte target[], int offset, int length, int radix) 
	{
		if (target == null) 
		{
			throw new NumberFormatException(strings[3]);
		}
		else if (radix < 2) 
		{
			throw new NumberFormatException(strings[0] + radix + strings[4]);
		}
		else if (radix > 36) 
		{
			throw new NumberFormatException(strings[0] + radix + strings[2]);
		}
		else 
		{
		    int      result 	= 0;
		    boolean  negative 	= false;
		    int      i 			= offset;
		    int      limit  	= -Integer.MAX_VALUE;
		    int      multmin;
		    int      digit;

		    int 	 end 		= length + offset;

		    if (end > offset) 
		    {
		    	if (target[offset] == '-') 
		    	{
		    		negative = true;
		    		limit    = Integer.MIN_VALUE;
		    		++i;
		    	}

		    	multmin = limit / radix;

		    	if (i < end) 
		    	{
		    		digit = Character.digit((char) target[i++], radix);

		    		if (digit < 0) 
		    		{	
						throw new NumberFormatException(strings[1] + new String(target, offset, length) + "");
		    		} 
		    		else 
		    		{
		    			result = -digit;
		    		}
		    	}
		    	
		    	// Accumulate negatively so that the full range down to MIN_VALUE fits
		    	while (i < end) 
		    	{
					digit = Character.digit((char) target[i++], radix);

		    		if (digit < 0) 
		    		{	
						throw new NumberFormatException(strings[1] + new String(target, offset, length) + "");
		    		} 
		    		else if (result < multmin) 
		    		{	
						throw new NumberFormatException(strings[1] + new String(target, offset, length) + "");
		    		} 
		    		else 
		    		{
			    		result *= radix;
		    			
						// Example "2147483648": after nine digits result is -214748364, times 10
						// gives -2147483640, below -2147483647 + 8, so it throws; with a leading
						// '-' the limit is MIN_VALUE and -2147483648 is returned.
						if (result < limit + digit)
						{	
							throw new NumberFormatException(strings[1] + new String(target, offset, length) + "");
						} 
						else
						{
				    		result -= digit;
						}
		    		}
		    	}

		    	if (negative) 
		    	{
		    		if (i > offset + 1) 
		    		{
		    			return result;
		    		} 
		    		else 
		    		{
						throw new NumberFormatException(strings[1] + new String(target, offset, length) + "");
		    		}
		    	} 
		    	else 
		    	{
		    		return -result;
		    	}
		    } 
		    else 
		    {
						throw new NumberFormatException(strings[1] + new String(target, offset, length) + "");
		    }
		}
	}
	
	private static char[] decode (String s) 
	{
		char[] chars = s.toCharArray();

		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 109);
		return chars;
	}

	/**
	 * XORs each char in place by its position modulo 5; the interned result fills strings.
	 */
	private static String decode (char[] chars) 
	{
		for (int i = 0, length = chars.length; i < length; i++) 
		{
		    chars[i] ^= (i % 5) == 0 ? (byte)91 : (i % 5) == 1 ? (byte)93 : (i % 5) == 2 ? (byte)61 : (i % 5) == 3 ? (byte)70 : (byte)109;
		}
		return new String(chars).intern();
	}
}
