/*
 * Holds a gift coupon's legacy id and amount for XML mapping, with two child parameter names built
 * at class load. Identity is the legacy id alone: toString returns it, and equals and hashCode
 * both go through toString, so coupons with the same legacy id but different amounts are equal and
 * hash alike.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.math.BigDecimal;

public class GiftCoupon implements IXMLalizable 
{
	private static final String[] TAGORDER = new String[] { decode(toChars(""))
		, decode(toChars(""))};
		
	private String legacyId;
	/**
	 * Begins as a zero BigDecimal, so getAmount returns a value before setAmount is called.
	 */
	private BigDecimal amount = new BigDecimal(0.0d);
	
	public String getLegacyId() {
		return legacyId;
	}
	
	public void setLegacyId(String legacyId) {
		this.legacyId = legacyId;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GiftCoupon) {
			return ((GiftCoupon)o).toString().equals(toString());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return legacyId;
	}

	@Override
	public String[] retrieveTagAttributes() {
		return null;
	}

	@Override
	public String[] retrieveParameters() {
		return TAGORDER;
	}
	
	public BigDecimal getAmount() {
		return amount;
	}
	
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
	
	/**
	 * Converts an encoded string to characters; a string shorter than two
	 * characters gets its first character masked here.
	 */
	private static char[] toChars(String str) {
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			// With the decode key 66 at index 0, a single character ends up XORed with 0x18 XOR
			// 66, which is 0x5A.
			chars[0] ^= 0x18; 
		}
		return chars;
	}

	/**
	 * XORs each character with a rotating five-value key and returns the interned result.
	 */
	private static String decode(char[] chars) {
		int i = 0, len = chars.length;
		while (i < len) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 66
							: (i % 5 == 1 ? 62
							: (i % 5 == 2 ? 60
							: (i % 5 == 3 ? 99 : 24)))));
			i++;
		}
		return new String(chars).intern();
	}
}
