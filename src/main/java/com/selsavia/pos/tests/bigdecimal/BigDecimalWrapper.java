/*
 * Parses decimal strings into BigDecimal values and prints their quotient, dividing each of two
 * stored dividends by 3 and then by 6.
 */
package com.selsavia.pos.tests.bigdecimal;

import java.math.BigDecimal;

public class BigDecimalWrapper {

	private static String[] strings = {
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")) };

	private static void testA(String sA, String sB){

		BigDecimal A = new BigDecimal(sA);
		BigDecimal B = new BigDecimal(sB);

		// The quotient keeps the dividend's scale, and rounding mode 5 is ROUND_HALF_DOWN. For
		// example, 10.00 divided by 3 gives 3.33, and 0.3 divided by 6 is exactly 0.05, a tie,
		// which rounds down to 0.0.
		System.out.println(A.divide(B,5));
	}

	public static void main(String[] args) {
		testA(strings[0],"3");
		testA(strings[1],"3");
		testA(strings[0],"6");
		testA(strings[1],"6");
	}

	private static char[] toKeyChars(String str){
		char[] chars = str.toCharArray();
		if(chars.length==1) chars[0] = (char) ((int) chars[0] ^ 25);
		return chars;
	}

	// XORs each character with a five-value repeating key
	private static String fromKeyChars(char[] chars){
		int keyIndex = 0;
		char[] keys = new char[16];
		keys[keyIndex++] = 85;
		keys[keyIndex++] = 102;
		keys[keyIndex++] = 90;
		keys[keyIndex++] = 43;
		keys[keyIndex++] = 25;
		for(int i=0; i<chars.length; i++){
			char c = chars[i];
			c = (char) ((int) c ^ keys[i%keyIndex]);
			chars[i] = c;
		}
		return new String(chars).intern();
	}

}
