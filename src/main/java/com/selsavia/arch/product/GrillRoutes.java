/*
 * Holds one BitSet of routes to satisfy IRoute and exposes it to XML mapping as a single decoded
 * child parameter name with no tag attributes.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.datatypes.IRoute;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.BitSet;

public class GrillRoutes implements IRoute, IXMLalizable
{

	private static final String[] TAGORDER = new String[]
	{ decodeString(decodeChars("")), };

	/**
	 * Null until setRoute runs. The stored value is the caller's BitSet reference, not a copy.
	 */
	private BitSet route;

	public BitSet getRoute()
	{
		return route;
	}

	public void setRoute(BitSet route)
	{
		this.route = route;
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
			ac[0] ^= 'z';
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
				c ^= 'a';
				break;

			case 1:
				c ^= 'Z';
				break;

			case 2:
				c ^= '~';
				break;

			case 3:
				c ^= '<';
				break;

			default:
				c ^= 'z';
				break;
			}
			ac[j] = c;
		}

		return (new String(ac)).intern();
	}

}
