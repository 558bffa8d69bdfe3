/*
 * Represents a product size as a code and an entry, gives both as XML attribute names, and orders
 * sizes by the numeric value of the entry.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

public class Size implements IXMLalizable, Comparable {

	private String code;

	private String entry;

	private static final String[] ATTRIBUTES = { decodedString(encodedChars("")),
			decodedString(encodedChars("")) };

	/**
	 * default constructor
	 */
	public Size() {
	}

	public String getCode() {
		return code;
	}

	public String getEntry() {
		return entry;
	}

	public void setCode(String c) {
		code = c;
	}

	public void setEntry(String e) {
		entry = e;
	}

	public String[] retrieveTagAttributes() {
		return ATTRIBUTES;
	}

	public String[] retrieveParameters() {
		return null;
	}

	/**
	 * Against another Size, both entries must parse as ints or NumberFormatException is thrown.
	 * The result is their difference: entries 12 and 16 give -4, so 12 sorts first. Against any
	 * other object, entry is compared as text with that object's toString. A null entry throws
	 * NullPointerException on either path.
	 */
	public int compareTo(Object o) {
		if (!(o instanceof Size))
			return entry.compareTo(o.toString());
		return Integer.parseInt(entry)
				- Integer.parseInt(((Size) o).getEntry());
	}

	private static char[] encodedChars(String p) {
		char[] chars = p.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x68;
		return chars;
	}

	// XORs each char with a key repeating every five positions
	private static String decodedString(char[] val) {
		char[] res = val;
		for (int i = 0; (val.length > i); i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 120;
				break;
			case 1:
				key = 42;
				break;
			case 2:
				key = 8;
				break;
			case 3:
				key = 83;
				break;
			default:
				key = 104;
				break;
			}
			res[i] ^= key;
		}
		return new String(res).intern();
	}
}
