/*
 * Holds a raw list of components through a getter and setter that share one reference. It also
 * publishes COMPONENT, the name of a class loaded once during static initialization: an encoded
 * literal passes through decodeChars, then decodeString, then classForName.
 */
package com.selsavia.arch.product;

import java.io.Serializable;
import java.util.ArrayList;

public class Comments implements Serializable
{

	private ArrayList component = null;
	public static final String COMPONENT = (Comments.componentClass == null ? (Comments.componentClass = classForName(decodeString(decodeChars(""))))
			: Comments.componentClass).getName();
	/**
	 * This field is set as a side effect of COMPONENT's initializer. It has no initializer of its
	 * own, and that matters: static fields initialize in textual order, so adding one here would
	 * overwrite the cached class.
	 */
	static Class componentClass;

	public ArrayList getComponent()
	{
		return component;
	}

	public void setComponent(ArrayList component)
	{
		this.component = component;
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
				c ^= '\'';
				break;

			case 1:
				c ^= 'x';
				break;

			case 2:
				c ^= '-';
				break;

			case 3:
				c ^= 'P';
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
