package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

public class Route implements IXMLalizable {

	private String id = null;

	private static final String[] ATTRIBUTES = new String[] {decodedString(encodedChars(""))};

	/**
	 * default constructor
	 */
	public Route() {
	}

	/**
	 * returns the <em>Route's</em> id
	 */
	public String getId() {
		return id;
	}

	/**
	 * sets the <em>Route's</em> id
	 */
	public void setId(String anId) {
		id = anId;
	}

	/**
	 * returns a string representation of this <em>Route</em>
	 */
	public String toString() {
		return id;
	}

	public String[] retrieveTagAttributes() {
		return ATTRIBUTES;
	}

	public String[] retrieveParameters() {
		return null;
	}

	private static char[] encodedChars(String p) {
		char[] chars = p.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x12;
		return chars;
	}

	// XORs each char with a key repeating every five positions
	private static String decodedString(char[] val) {
		char[] res = val;
		for (int i = 0; (val.length > i); i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 116;
				break;
			case 1:
				key = 88;
				break;
			case 2:
				key = 115;
				break;
			case 3:
				key = 20;
				break;
			default:
				key = 18;
				break;
			}
			res[i] ^= key;
		}
		return new String(res).intern();
	}
}
