/*
 * Measures how long Integer.MAX_VALUE iterations take for three loop bodies: reading a constant
 * directly, calling an instance getter, and calling a static getter. A warm-up loop runs first,
 * dots mark progress, and the three elapsed times in milliseconds are printed at the end from Date
 * stamps.
 */
package com.selsavia.pos.tests.getterSetter;

import java.util.Date;

public class GetSet {

	private static String[] strings = {
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")) };

	private static final int II = 123;

	private static final int ITERATIONS = Integer.MAX_VALUE;

	public static int getI2() {
		return II;
	}
	
	public int getI(){
		return II;
	}

	public static void main(String[] args) {
		new GetSet().run();
	}

	private void run() {
		System.out.print(strings[2]);
		int i = 0;
		int dummy = 0;
		// MAX_VALUE/10 gives 214748364 warm-up iterations; dummy + i - i leaves dummy unchanged.
		int iterations = (ITERATIONS/10)*1;
		while (i < iterations) {
			dummy = dummy + i-i;
			i++;
		}
		System.out.print('.');
		Date start = new Date();
		i = 0;
		// Because the test is i < ITERATIONS, i stops at Integer.MAX_VALUE without overflowing.
		while (i < ITERATIONS) {
			dummy = II;
			i++;
		}
		Date middle = new Date();
		System.out.print('.');
		dummy = 0;
		Date beginGetters = new Date();
		i = 0;
		while (i < ITERATIONS) {
			// The return value is discarded, so only the loop's time is measured.
			getI();
			i++;
		}
		Date middleGetters = new Date();
		System.out.print('.');
		dummy = 0;
		Date beginStGetters = new Date();
		i = 0;
		while (i < ITERATIONS) {
			getI2();
			i++;
		}
		Date middleStGetters = new Date();
		System.out.println('.');

		System.out.println(strings[3]);
		// Each figure is the difference of two Date millisecond values, so it counts wall-clock
		// time.
		System.out.println(strings[0] + (middle.getTime()-start.getTime()) );
		System.out.println(strings[4] + (middleGetters.getTime()-beginGetters.getTime()) );
		System.out.println(strings[1] + (middleStGetters.getTime()-beginStGetters.getTime()) );
	}


	/**
	 * Only a one-character string is changed here, XORed with the same value as the fifth key;
	 * empty or longer input passes through as a fresh array.
	 */
	private static char[] toKeyChars(String str){
		char[] chars = str.toCharArray();
		if(chars.length==1) chars[0] = (char) ((int) chars[0] ^ 24);
		return chars;
	}

	// XORs each character with a five-value repeating key
	private static String fromKeyChars(char[] chars){
		int keyIndex = 0;
		char[] keys = new char[16];
		keys[keyIndex++] = 47;
		keys[keyIndex++] = 25;
		keys[keyIndex++] = 80;
		keys[keyIndex++] = 55;
		keys[keyIndex++] = 24;
		for(int i=0; i<chars.length; i++){
			char c = chars[i];
			c = (char) ((int) c ^ keys[i%keyIndex]);
			chars[i] = c;
		}
		return new String(chars).intern();
	}

}
