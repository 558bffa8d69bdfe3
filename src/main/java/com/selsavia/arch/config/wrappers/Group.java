package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

public class Group implements IXMLalizable {
	private static final String[] ATTRIBUTES = new String[] { decode(toChars("")), decode(toChars(""))};
	
	private String id = null;
	private String path = null;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	@Override
	public String toString() {
		return id;
	}

	@Override
	public String[] retrieveTagAttributes() {
		return ATTRIBUTES;
	}

	@Override
	public String[] retrieveParameters() {
		return null;
	}
	
	/**
	 * Converts an encoded string to characters; a string shorter than two
	 * characters gets its first character masked here.
	 */
	private static char[] toChars(String str) {
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7a; 
		}
		return chars;
	}

	/**
	 * XORs each character with a rotating five-value key and returns the interned result.
	 */
	private static String decode(char[] chars) {
		int i = 0, len = chars.length;
		while (i < len) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 35
							: (i % 5 == 1 ? 47
							: (i % 5 == 2 ? 126
							: (i % 5 == 3 ? 47 : 122)))));
			i++;
		}
		return new String(chars).intern();
	}
}
