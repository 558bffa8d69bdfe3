package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.datatypes.IGrandTotalExclusions;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.BitSet;

public class GrandTotalExclusions implements IGrandTotalExclusions, IXMLalizable 
{
	private static final String[] TAGORDER = new String[] { decode(toChars(""))};
	
	private BitSet grandTotalOption;
	
	@Override
	public BitSet getGrandTotalOption() {
		return grandTotalOption;
	}
	
	public void setGrandTotalOption(BitSet grandTotalOption) {
		this.grandTotalOption = grandTotalOption;
	}

	@Override
	public String[] retrieveTagAttributes() {
		return null;
	}

	@Override
	public String[] retrieveParameters() {
		return TAGORDER;
	}
	
	/**
	 * Converts an encoded string to characters; a string shorter than two
	 * characters gets its first character masked here.
	 */
	private static char[] toChars(String str) {
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3d; 
		}
		return chars;
	}

	/**
	 * XORs each character with a rotating five-value key and returns the interned result.
	 */
	private static String decode(char[] chars) {
		int i = 0, len = chars.length;
		while (i < len) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 111
							: (i % 5 == 1 ? 28
							: (i % 5 == 2 ? 43
							: (i % 5 == 3 ? 8 : 61)))));
			i++;
		}
		return new String(chars).intern();
	}
}
