/*
 * Two independent stopwatches are kept in static fields. The high one reads System.nanoTime and
 * reports microseconds, and the low one reads System.currentTimeMillis and reports milliseconds. A
 * start call records the current reading, and each get or print call reports the time since then
 * without resetting it, so several readings can follow one start. The fields are shared and
 * unguarded, so only one measurement of each kind can run at a time.
 */
package com.selsavia.arch.util;

public class Performance {

	/**
	 * The value stays -1 until the matching start call runs, so a get before that measures from -1
	 * and not from a real start.
	 */
	private static long high=-1;
	private static long low=-1;
	private static final long FREQ = 1000000000L; // System.nanoTime() ticks per second (sun.misc.Perf is gone in Java 17)
	private static String[] labels = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
        };

	public final static void startHigh() {
		high = getP();
	}

	public final static long getHigh() {
		return elapsed(high, getP());
	}

	public final static void startLow() {
		low = getL();
	}

	public final static long getLow() {
		return getL() - low;
	}

	private final static long getL() {
		return System.currentTimeMillis();
	}

	private final static long getP() {
		return System.nanoTime();
	}

	

	private static long elapsed(long start, long end) {
		// Nanoseconds times 1,000,000 divided by 1,000,000,000 gives microseconds, so 2,500,000 ns
		// becomes 2,500 us. The product fits in a long only for spans below about 9.2e12 ns,
		// roughly 2.5 hours.
		return ((end - start) * 1000000) / FREQ;
	}

	public final static void printHigh(String data) {

		// Prints labels[1], the caller's text, labels[0] and then the elapsed microseconds.
		System.out.println(labels[1]+ data+labels[0] + getHigh()); // us
	}

	public final static void printLow(String data) {
		System.out.println(labels[2]+ data+ labels[0]+ getLow()); // ms
	}
	
        /**
         * Only a one-character string gets the extra XOR with 0x42 before decode, which then XORs
         * every character with a key chosen by its index modulo 5.
         */
        private static char[] toChars(String s) {
		char[] chars                            = s.toCharArray();
                if(chars.length == 1)
                    chars[0]                    ^= 0x42;
                return chars;
        }
        
        // XOR-decodes an obfuscated string literal with a rotating five-value key
        private static String decode(char[] chars) {
                int max                         = chars.length;
                for(int i = 0; i < max; i++) {
                        int mod                 = i % 5;
                        int keyCharacter        = 0;
                        switch(mod) {
                                case 1: {
                                        keyCharacter = 0x2d;
                                        break;
                                }
                                case 2: {
                                        keyCharacter = 0x67;
                                        break;
                                }
                                case 3: {
                                        keyCharacter = 0x11;
                                        break;
                                }
                                case 4: {
                                        keyCharacter = 0x42;
                                        break;
                                }
                                default: {
                                        keyCharacter = 0x44;
                                        break;
                                }
                        }
                        int result              = chars[i] ^ keyCharacter;
                        chars[i]                = (char) result;
                }
                return new String(chars).intern();
        }
}
