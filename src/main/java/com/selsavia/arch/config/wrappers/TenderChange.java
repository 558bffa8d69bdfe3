/*
 * Holds the change-giving settings of a tender: an id, a type code, a round-to-minimum flag and a
 * maximum allowed amount. They are exposed through getters and setters and described to
 * IXMLalizable by four attribute names and no child parameters.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.datatypes.ITenderChange;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.math.BigDecimal;

public class TenderChange implements ITenderChange, IXMLalizable
{
	private String id;
	private int type;
	private boolean roundToMinAmount;
	private BigDecimal maxAllowed;
	private static final String[] ATTRIBUTES =new String[] {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))};

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public boolean getRoundToMinAmount() {
		return roundToMinAmount;
	}

	/**
	 * Replaces a null maximum with zero and stores it, so after the first call the field stays
	 * non-null until setMaxAllowed(null) is called again.
	 */
	public BigDecimal getMaxAllowed() {
		if(maxAllowed!=null)
	  		return maxAllowed;
	  	maxAllowed=new BigDecimal(0.0D);
	  	return maxAllowed;
	}

	public void setType(int type1) {
		type = type1;
	}

	public void setId(String id1) {
		id = id1;
	}

	public void setRoundToMinAmount(boolean roundToMinAmount1) {
		roundToMinAmount = roundToMinAmount1;
	}

	public void setMaxAllowed(BigDecimal maxAllowed1) {
		maxAllowed = maxAllowed1;
	}

	public String[] retrieveTagAttributes() {
		return ATTRIBUTES;
	}

	/**
	 * Returns null rather than an empty array; the data is described only by the four attribute
	 * names.
	 */
	public String[] retrieveParameters() {
		return null;
	}
	  // First step of decoding an obfuscated string constant
	  private static char[] toChars(String str) {
		char[] ret = str.toCharArray();
		if(ret.length==1)
			ret[0] = (char)(ret[0]^57);
		return ret;
	  }


	  // XORs the characters with a repeating five-value key
	  private static String decode(char[] str) {
		char[] sresult = str;
		char key;
		for(int i = 0; i < sresult.length; i++) {
			switch(i%5) {
				case 0: // '\0'
					key = '6';
					break;

				case 1: // '\001'
					key = '\001';
					break;

				case 2: // '\002'
					key = '\016';
					break;

				case 3: // '\003'
					key = 'C';
					break;

				default:
					key = '9';
					break;
			}
			sresult[i] = (char)(sresult[i] ^ key);
		}

		return (new String(sresult)).intern();
	  }

	/**
	 * Type starts at -1, apart from any non-negative code, and the maximum starts null so
	 * getMaxAllowed supplies the zero default on first read.
	 */
	public TenderChange()
	{
	  type = -1;
	  this.id=null;
		this.roundToMinAmount=false;
		this.maxAllowed=null;
	}



}
