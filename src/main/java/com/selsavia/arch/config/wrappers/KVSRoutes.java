package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class KVSRoutes implements IXMLalizable 
{
	private ArrayList route;
	private static final String[] TAGORDER = new String[] { decode(toChars(""))};
	public static final String ROUTE = (KVSRoutes.routeClass == null ?
			(KVSRoutes.routeClass = classForName(decode(toChars("")))) : KVSRoutes.routeClass ).getName() ;
	static Class routeClass;
	
	public ArrayList getRoute() {
		return route;
	}

	public void setRoute(ArrayList route) {
		this.route = route;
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
			chars[0] ^= 0x19; 
		}
		return chars;
	}

	/**
	 * XORs each character with a rotating five-value key and returns the interned result.
	 */
	private static String decode(char[] chars) {
		int i = 0, len = chars.length;
		while (i < len) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 96
							: (i % 5 == 1 ? 119
							: (i % 5 == 2 ? 31
							: (i % 5 == 3 ? 75 : 25)))));
			i++;
		}
		return new String(chars).intern();
	}
}
