package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

public class ElectronicPayment implements IXMLalizable 
{
	private static final String[] TAGORDER = new String[] { decode(toChars(""))};
	
	private String legacyId;
	
	public String getLegacyId() {
		return legacyId;
	}
	
	public void setLegacyId(String legacyId) {
		this.legacyId = legacyId;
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
			chars[0] ^= 0x1d; 
		}
		return chars;
	}

	/**
	 * XORs each character with a rotating five-value key and returns the interned result.
	 */
	private static String decode(char[] chars) {
		int i = 0, len = chars.length;
		while (i < len) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 58
							: (i % 5 == 1 ? 101
							: (i % 5 == 2 ? 52
							: (i % 5 == 3 ? 115 : 29)))));
			i++;
		}
		return new String(chars).intern();
	}
}
