/*
 * Holds two BitSets, point and brand, to satisfy IDistribution. It maps them to XML as two decoded
 * child parameter names with no tag attributes.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.datatypes.IDistribution;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.BitSet;

public class Distribution implements IDistribution, IXMLalizable
{

	private static final String[] TAGORDER = new String[]
	{ decodeString(decodeChars("")),
			decodeString(decodeChars("")), };

	/**
	 * Both sets start null. The setters store the caller's BitSet reference, so later changes made
	 * by the caller show through the getters.
	 */
	private BitSet point;

	private BitSet brand;

	public Distribution()
	{}

	public BitSet getBrand()
	{
		return brand;
	}

	public BitSet getPoint()
	{
		return point;
	}

	public void setBrand(BitSet active)
	{
		this.brand = active;
	}

	public void setPoint(BitSet active)
	{
		this.point = active;
	}

	public String[] retrieveTagAttributes()
	{
		return null;
	}

	public String[] retrieveParameters()
	{
		return TAGORDER;
	}

	private static char[] decodeChars(String s)
	{
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= '\006';
		return ac;
	}

	private static String decodeString(char ac[])
	{
		int i = ac.length;
		for (int j = 0; i > j; j++)
		{
			char c = ac[j];
			switch (j % 5)
			{
			case 0:
				c ^= '\r';
				break;

			case 1:
				c ^= '+';
				break;

			case 2:
				c ^= '~';
				break;

			case 3:
				c ^= '\026';
				break;

			default:
				c ^= '\006';
				break;
			}
			ac[j] = c;
		}

		return (new String(ac)).intern();
	}

}
