/*
 * Carries a raw list named group for XML mapping, declaring one decoded child parameter name and
 * no tag attributes. CHILDTAG holds the name of a class loaded once during static initialization
 * from an encoded literal via classForName.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class CytGroupDisplayOrder implements IXMLalizable
{

	private static final String[] TAGORDER = new String[]
	{ decodeString(decodeChars("")), };

	public static final String CHILDTAG = (CytGroupDisplayOrder.stringClass == null ? (CytGroupDisplayOrder.stringClass = classForName(decodeString(decodeChars(""))))
			: CytGroupDisplayOrder.stringClass).getName();
	static Class stringClass;

	/**
	 * Null until setGroup runs. getGroup hands back this same list, so edits made by callers
	 * change this object.
	 */
	private ArrayList group;

	public ArrayList getGroup()
	{
		return group;
	}

	public void setGroup(ArrayList group)
	{
		this.group = group;
	}

	public String[] retrieveTagAttributes()
	{
		return null;
	}

	public String[] retrieveParameters()
	{
		return TAGORDER;
	}

	/**
	 * Converts the checked ClassNotFoundException into NoClassDefFoundError, an unchecked error.
	 * That lets it be thrown from a static field initializer, where it aborts loading of this
	 * class.
	 */
	static Class classForName(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	private static char[] decodeChars(String s)
	{
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= '7';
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
				c ^= '\001';
				break;

			case 1:
				c ^= '=';
				break;

			case 2:
				c ^= 'b';
				break;

			case 3:
				c ^= 'Q';
				break;

			default:
				c ^= '7';
				break;
			}
			ac[j] = c;
		}

		return (new String(ac)).intern();
	}

}
