/*
 * Holds two flags, doNotPrint and status, both false by default, and maps them to XML as two
 * decoded tag attributes with no child parameters.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

public class Grillable implements IXMLalizable
{

	private boolean doNotPrint;

	private boolean status;

	/**
	 * Built once at class load. retrieveTagAttributes returns this array, so its order is the
	 * order the attributes are reported in.
	 */
	private static final String[] ATTRIBUTES = new String[]
	{ decodeString(decodeChars("")),
			decodeString(decodeChars("")), };

	public boolean getDoNotPrint()
	{
		return doNotPrint;
	}

	public void setDoNotPrint(boolean doNotPrint)
	{
		this.doNotPrint = doNotPrint;
	}

	public String[] retrieveTagAttributes()
	{
		return ATTRIBUTES;
	}

	public String[] retrieveParameters()
	{
		return null;
	}

	public boolean getStatus()
	{
		return status;
	}

	public void setStatus(boolean status)
	{
		this.status = status;
	}

	/**
	 * Only a one-character input is altered, XORed with the key decodeString uses at index 4 mod
	 * 5; a longer input comes back as its plain char array.
	 */
	private static char[] decodeChars(String s)
	{
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 'S';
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
				c ^= '\036';
				break;

			case 1:
				c ^= 'J';
				break;

			case 2:
				c ^= 'j';
				break;

			case 3:
				c ^= '?';
				break;

			default:
				c ^= 'S';
				break;
			}
			ac[j] = c;
		}

		return (new String(ac)).intern();
	}

}
