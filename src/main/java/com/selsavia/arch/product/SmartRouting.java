/*
 * Carries a product's routing choices as two strings and a CytGroupDisplayOrder, with three XML
 * parameter names built at class load.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

public class SmartRouting implements IXMLalizable {

	/**
	 * Three names, matching the number of fields. They are computed once when the class
	 * initializes and shared by all instances.
	 */
	private static final String[] TAGORDER = {
			decodedString(encodedChars("")),
			decodedString(encodedChars("")),
			decodedString(encodedChars(""))
			};

	private String cytProduct;

	private String cytIngredientGroup;

	/**
	 * Stored and returned by reference, so a caller that changes the returned object changes this
	 * instance's state too.
	 */
	private CytGroupDisplayOrder cytGroupDisplayOrder;

	public String getCytIngredientGroup() {
		return cytIngredientGroup;
	}

	public void setCytIngredientGroup(String aCytIngredientGroup) {
		cytIngredientGroup = aCytIngredientGroup;
	}

	public String getCytProduct() {
		return cytProduct;
	}

	public void setCytProduct(String aCytProduct) {
		cytProduct = aCytProduct;
	}

	public String[] retrieveTagAttributes() {
		return null;
	}

	/**
	 * Returns the shared static array itself, so writing into it alters the names for every
	 * instance.
	 */
	public String[] retrieveParameters() {
		return TAGORDER;
	}

	public CytGroupDisplayOrder getCytGroupDisplayOrder() {
		return cytGroupDisplayOrder;
	}

	public void setCytGroupDisplayOrder(CytGroupDisplayOrder displayOrder) {
		cytGroupDisplayOrder = displayOrder;
	}

	private static char[] encodedChars(String p) {
		char[] chars = p.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x16;
		return chars;
	}

	// XORs each char with a key repeating every five positions
	private static String decodedString(char[] val) {
		char[] res = val;
		for (int i = 0; (val.length > i); i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 44;
				break;
			case 1:
				key = 4;
				break;
			case 2:
				key = 68;
				break;
			case 3:
				key = 11;
				break;
			default:
				key = 22;
				break;
			}
			res[i] ^= key;
		}
		return new String(res).intern();
	}
}
