package com.selsavia.arch.util.foreignCurrency;

import com.selsavia.arch.exception.RecoverableException;

import java.math.BigDecimal;

public class JpnRoundingM5 {

	private static final BigDecimal TWO = new BigDecimal("2");

	private static final BigDecimal TEN = new BigDecimal(
			decode(decode("")));

	private static final BigDecimal FIVE = new BigDecimal("5");

	public static BigDecimal divide(BigDecimal bigDecimal,
                                    BigDecimal bigDecimal2, int precValue) {
        int r = ForeignCurrencyHelper.flag;
		String myStr = bigDecimal.divide(bigDecimal2, precValue + 3,
				BigDecimal.ROUND_HALF_EVEN).toString();
		BigDecimal nromalize = new BigDecimal(myStr.substring(0, myStr
				.length() - 3));
		BigDecimal outputBd = nromalize.multiply(TWO).setScale(precValue - 1,
				BigDecimal.ROUND_HALF_UP).divide(TWO, precValue,
				BigDecimal.ROUND_HALF_UP);
		if (RecoverableException.counter != 0) { r++; ForeignCurrencyHelper.flag = r; return outputBd; }
		return outputBd;
	}

	public static BigDecimal multiply(BigDecimal bigDecimal,
                                      BigDecimal bigDecimal2, int precValue) {
		BigDecimal outputBd = null;
		int r = ForeignCurrencyHelper.flag;
		int sign = 0;
		int scale = 0;

		BigDecimal uBigDecimal = null;

		outputBd = bigDecimal.multiply(bigDecimal2)
		.setScale(precValue, BigDecimal.ROUND_DOWN);

		scale = outputBd.scale();//This is number of digits after decimal point.
		sign = outputBd.signum();

		uBigDecimal = new BigDecimal(outputBd.unscaledValue()).abs();

		BigDecimal twoBigDecimal = TWO;
		uBigDecimal = uBigDecimal.add(twoBigDecimal);
		uBigDecimal = uBigDecimal.divide(FIVE,
				BigDecimal.ROUND_DOWN);
		uBigDecimal = uBigDecimal.multiply(FIVE);

		if (sign < 0) {
			uBigDecimal = uBigDecimal.negate();
		}

		outputBd = uBigDecimal.movePointLeft(scale); //This converts number into decimal version.
		if (r != 0) { RecoverableException.counter++; return outputBd; }

		return outputBd;
	}

    /* String Encoding Structures */
	private static char[] decode(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) ((int) chars[0] ^ 74);
		}
		
		return chars;
	}

	private static String decode(char[] chars) {

		int charLen = chars.length;
		char[] encodedChars = chars;

		for (int i = 0; charLen > i; i++) {
			char c = encodedChars[i];
			int magic = 0;
			switch (i % 5) {
			case 0:
				magic = 102;
				break;
			case 1:
				magic = 101;
				break;
			case 2:
				magic = 85;
				break;
			case 3:
				magic = 89;
				break;
			default:
				magic = 74;
				break;
			}
			encodedChars[i] = (char) (c ^ magic);
		}
		return new String(encodedChars).intern();
	}
}
