/*
 * Holds a single value, queue, and exposes it to XML mapping as one decoded tag attribute with no
 * child parameters.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * <p>
 * Title: Display
 * </p>
 * <p>
 * Description: Hold the attributes of display
 * </p>
 * 
 */
public class Display implements IXMLalizable
{

	private static final String[] ATTRIBUTES = new String[]
	{ decodeString(decodeChars("")), };

	private String queue = null;

	public String getQueue()
	{
		return queue;
	}

	public void setQueue(String queue)
	{
		this.queue = queue;
	}

	/**
	 * Returns queue directly, so the result is null until setQueue is called.
	 */
	public String toString()
	{
		return queue;
	}

	/**
	 * This type maps to attributes only; retrieveParameters returns null, so the one decoded name
	 * here is its whole XML shape.
	 */
	public String[] retrieveTagAttributes()
	{
		return ATTRIBUTES;
	}

	public String[] retrieveParameters()
	{
		return null;
	}

	private static char[] decodeChars(String s)
	{
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= '}';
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
				c ^= '\022';
				break;

			case 1:
				c ^= 'v';
				break;

			case 2:
				c ^= ']';
				break;

			case 3:
				c ^= '4';
				break;

			default:
				c ^= '}';
				break;
			}
			ac[j] = c;
		}

		return (new String(ac)).intern();
	}

}
