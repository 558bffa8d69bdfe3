/*
 * Describes a foreign currency as a bean for XML mapping, with an id, a legacy id, an exchange
 * rate and int settings for exchange mode, orientation, precision and rounding. Identity rests
 * only on id: toString returns it, and both equals and hashCode go through toString, so two
 * instances with the same id are equal whatever their rates or settings. The six child parameter
 * names are built once at class load through toChars and decode.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.datatypes.IForeignCurrency;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.math.BigDecimal;

public class ForeignCurrency implements IForeignCurrency, IXMLalizable 
{
	private static final String[] TAGORDER = new String[] { decode(toChars("")),
	   decode(toChars("")), decode(toChars("")), decode(toChars("")), 
	   decode(toChars("")), decode(toChars(""))};
		
	private String id;
	private String legacyId;
	private int exchangeMode = 0; 
	/**
	 * Starts as zero with scale 0 from the double constructor until setExchangeRate replaces it;
	 * exchangeMode is set to 0 explicitly, and orientation, precision and rounding also start at 0
	 * as int fields.
	 */
	private BigDecimal exchangeRate = new BigDecimal(0.0d);
	private int orientation;
	private int precision;
	private int rounding; 
	
	public BigDecimal getExchangeRate() {
		return exchangeRate;
	}

	@Override
	public int getOrientation() {
		return orientation;
	}

	public int getPrecision() {
		return precision;
	}

	@Override
	public int getRounding() {
		return rounding;
	}
	
	public BigDecimal convertToLocalAmount(BigDecimal foreignAmount) {
		return new BigDecimal(1);
	}
	
	public BigDecimal convertToForeignAmount(BigDecimal foreignAmount) {
		return foreignAmount;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public boolean equals(Object o) {
		// Only ForeignCurrency and its subclasses can match; a null argument fails instanceof and
		// the method returns false.
		if (o instanceof ForeignCurrency) {
			return ((ForeignCurrency)o).toString().equals(toString());
		}
		return false;
		
	}
	
	@Override
	public int hashCode() {
		// Hashing the same id string that equals compares keeps equal objects with equal hash
		// codes, as HashMap and HashSet need.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return id;
	}

	@Override
	public String[] retrieveTagAttributes() {
		return null;
	}

	@Override
	public String[] retrieveParameters() {
		return TAGORDER;
	}
	
	public void setExchangeRate(BigDecimal exchangeRate) {
		this.exchangeRate = exchangeRate;
	}
	
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	public void setPrecision(int precision) {
		this.precision = precision;
	}
	
	public void setRounding(int rounding) {
		this.rounding = rounding;
	}
	
	public String getLegacyId() {
		return legacyId;
	}
	
	public void setLegacyId(String legacyId) {
		this.legacyId = legacyId;
	}

	@Override
	public void setExchangeMode(int exchangeMode) {
		this.exchangeMode = exchangeMode;
	}
	
	@Override
	public int getExchangeMode() {
		return exchangeMode;
	}

	/**
	 * Converts an encoded string to characters; a string shorter than two
	 * characters gets its first character masked here.
	 */
	private static char[] toChars(String str) {
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			// Net mask for one character after decode is 0x53 XOR 115 (0x73), which gives 0x20.
			chars[0] ^= 0x53; 
		}
		return chars;
	}

	/**
	 * XORs each character with a rotating five-value key and returns the interned result.
	 */
	private static String decode(char[] chars) {
		int i = 0, len = chars.length;
		while (i < len) {
			// Keys rotate 115, 93, 52, 10 and 83 by index mod 5, so index 7 uses 52.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 115
							: (i % 5 == 1 ? 93
							: (i % 5 == 2 ? 52
							: (i % 5 == 3 ? 10 : 83)))));
			i++;
		}
		return new String(chars).intern();
	}
}
