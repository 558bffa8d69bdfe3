package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class KSGroups implements IXMLalizable 
{
	private ArrayList group;
	private static final String[] TAGORDER = new String[] { decode(toChars(""))};
	public static final String GROUP = (KSGroups.groupClass == null ?
			(KSGroups.groupClass = classForName(decode(toChars("")))) : KSGroups.groupClass ).getName() ;
	static Class groupClass;
	public ArrayList getGroup() {
		return group;
	}

	public void setGroup(ArrayList group) {
		this.group = group;
	}

	public String[] retrieveTagAttributes() {
		return null;
	}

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
			chars[0] ^= 0x1f; 
		}
		return chars;
	}

	/**
	 * XORs each character with a rotating five-value key and returns the interned result.
	 */
	private static String decode(char[] chars) {
		int i = 0, len = chars.length;
		while (i < len) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 41
							: (i % 5 == 1 ? 88
							: (i % 5 == 2 ? 70
							: (i % 5 == 3 ? 59 : 31)))));
			i++;
		}
		return new String(chars).intern();
	}
}
