/*
 * Wraps a raw ArrayList, kitchenGroup, as the single child parameter for XML mapping. KITCHENGROUP
 * holds the name of a class loaded with Class.forName during class initialization and cached in
 * kitchenGroupClass; if it cannot be loaded, initialization throws NoClassDefFoundError.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class KitchenGroups implements IXMLalizable 
{
	private static final long serialVersionUID = 5720577215987444452L;
	private static final String[] TAGORDER = new String[] { decode(toChars(""))};
	/**
	 * getName returns the same name the class was loaded by, so the constant equals the decoded
	 * string, but only once loading succeeds.
	 */
	public static final String KITCHENGROUP = (KitchenGroups.kitchenGroupClass == null
			? (KitchenGroups.kitchenGroupClass = classForName(decode(toChars(""))))
			: KitchenGroups.kitchenGroupClass).getName() ;
	
	/**
	 * Null until setKitchenGroup; getKitchenGroup returns this same list, so changes made through
	 * it show up in this object.
	 */
	private ArrayList kitchenGroup ;
	
	static Class kitchenGroupClass;
	
	public KitchenGroups()
	{
	}
	
	public ArrayList getKitchenGroup()
	{
		return kitchenGroup;
	}
	
	public void setKitchenGroup(ArrayList kitchenGroup)
	{
		this.kitchenGroup = kitchenGroup;
	}

	@Override
	public String[] retrieveTagAttributes() {
		return null;
	}
	
	@Override
	public String[] retrieveParameters() {
		return TAGORDER;
	}
	
	static Class classForName(String str) {
		try {
			return Class.forName(str);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Converts an encoded string to characters; a string shorter than two
	 * characters gets its first character masked here.
	 */
	private static char[] toChars(String str) {
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			// After decode's index-0 key 75, a single character ends up XORed with 8 XOR 75, which
			// is 67.
			chars[0] ^= 0x8; 
		}
		return chars;
	}

	/**
	 * XORs each character with a rotating five-value key and returns the interned result.
	 */
	private static String decode(char[] chars) {
		int i = 0, len = chars.length;
		while (i < len) {
			// Keys repeat every five characters as 75, 11, 2, 105 and 8, so index 5 uses 75 again.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 75
							: (i % 5 == 1 ? 11
							: (i % 5 == 2 ? 2
							: (i % 5 == 3 ? 105 : 8)))));
			i++;
		}
		return new String(chars).intern();
	} 
}
