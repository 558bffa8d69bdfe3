/*
 * Wraps a Hashtable of Parameter objects keyed by name and serves their values with a
 * caller-supplied fallback. For XML mapping it reports one decoded child parameter name and no
 * attributes. PARAMETER carries the name of a class resolved once at class initialization from an
 * encoded literal.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.Hashtable;

public class CustomParameters implements IXMLalizable
{

	private static final String[] TAGORDER = new String[]
	{ decodeString(decodeChars("")), };

	public static final String PARAMETER = (CustomParameters.parameterClass == null ? (CustomParameters.parameterClass = classForName(decodeString(decodeChars(""))))
			: CustomParameters.parameterClass).getName();
	/**
	 * Starts as an empty table, so lookups work before setParameter is called. setParameter
	 * replaces the whole table reference rather than merging entries.
	 */
	private Hashtable parameters = new Hashtable();
	static Class parameterClass;

	public String[] retrieveTagAttributes()
	{
		return null;
	}

	public String[] retrieveParameters()
	{
		return TAGORDER;
	}

	public Hashtable getParameter()
	{
		return parameters;
	}

	/**
	 * Falls back to defaultValue in two cases: when the key is absent, and when the stored
	 * Parameter's value is null. For example, a key mapped to a Parameter with a null value
	 * returns defaultValue, not null.
	 */
	public String getParameter(String key, String defaultValue)
	{
		Parameter p = (Parameter) parameters.get(key);
		if (p != null && p.getValue() != null)
			return p.getValue();

		return defaultValue;
	}

	public void setParameter(Hashtable parameters)
	{
		this.parameters = parameters;
	}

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
			ac[0] ^= 'b';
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
				c ^= 'e';
				break;

			case 1:
				c ^= 'J';
				break;

			case 2:
				c ^= '\r';
				break;

			case 3:
				c ^= 'k';
				break;

			default:
				c ^= 'b';
				break;
			}
			ac[j] = c;
		}

		return (new String(ac)).intern();
	}

}
