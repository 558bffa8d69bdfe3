/*
 * Models one kitchen group for XML mapping: an int id and an alias sit beside a raw ArrayList of
 * priority entries, which is the single child parameter. During class initialization the name
 * arrays are built through toChars and decode, and PRIORITY is set to the name of a class loaded
 * by Class.forName and cached in priorityClass. If that class cannot be found, class
 * initialization fails with NoClassDefFoundError.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class KitchenGroup implements IXMLalizable 
{
	private static final long serialVersionUID = -2804016848520280878L;
	private static final String[] TAGORDER = new String[] { decode(toChars(""))};
	private static final String[] ATTRIBUTES = new String[] { decode(toChars("")), decode(toChars("")) };
	/**
	 * Runs before the priorityClass declaration below and reads its default null; that declaration
	 * has no initializer, so the class stored by the ternary is kept, while an initializer there
	 * would run afterwards and overwrite it.
	 */
	public static final String PRIORITY = (KitchenGroup.priorityClass == null ?
			(KitchenGroup.priorityClass = classForName(decode(toChars("")))) : KitchenGroup.priorityClass ).getName() ;
	
	private ArrayList priority ;
	/**
	 * id starts at -1 and alias at an empty string, so both hold values before their setters run;
	 * priority stays null until setPriority.
	 */
	private int id = -1;
	private String alias = "";
	static Class priorityClass;
	
	public KitchenGroup()
	{
	}
	
	public ArrayList getPriority() {
		return priority;
	}
	
	public void setPriority(ArrayList priority) {
		this.priority = priority;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String[] retrieveTagAttributes() {
		return ATTRIBUTES;
	}
	
	@Override
	public String[] retrieveParameters() {
		return TAGORDER;
	}
	
	static Class classForName(String str) {
		try {
			return Class.forName(str);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error, which static initialization rethrows as
			// it is, leaving the class unusable for later calls.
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
			// Net one-character mask after decode is 0xb XOR 9, which is 2.
			chars[0] ^= 0xb; 
		}
		return chars;
	}

	/**
	 * XORs each character with a rotating five-value key and returns the interned result.
	 */
	private static String decode(char[] chars) {
		int i = 0, len = chars.length;
		while (i < len) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 9
							: (i % 5 == 1 ? 55
							: (i % 5 == 2 ? 77
							: (i % 5 == 3 ? 23 : 11)))));
			i++;
		}
		return new String(chars).intern();
	}
}
