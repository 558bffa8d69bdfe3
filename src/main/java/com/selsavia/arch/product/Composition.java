/*
 * Holds a raw list of Component objects and finds one by product code. COMPONENT names a class
 * that is resolved once during static initialization from an encoded literal through decodeChars,
 * decodeString and classForName.
 */
package com.selsavia.arch.product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Composition implements Serializable
{

	private ArrayList component = null;
	public static final String COMPONENT = (Composition.componentClass == null ? (Composition.componentClass = classForName(decodeString(decodeChars("")))) : Composition.componentClass)
			.getName();
	/**
	 * This field has no initializer, so the value assigned inside COMPONENT's initializer survives
	 * textual-order static initialization.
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

	/**
	 * Scans the list in order and returns the first element whose product code equals the
	 * argument, or null when none does. Each element is cast to Component, so the list must hold
	 * only that type.
	 */
	public Component getComponent(String productCode)
	{
		for (Iterator i = component.iterator(); i.hasNext();)
		{
			Component sc = (Component) i.next();

			if (sc.getProductCode().equals(productCode))
			{
				return sc;
			}

		}

		return null;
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
			ac[0] ^= '{';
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
				c ^= ';';
				break;

			case 1:
				c ^= '\r';
				break;

			case 2:
				c ^= 'c';
				break;

			case 3:
				c ^= '\036';
				break;

			default:
				c ^= '{';
				break;
			}
			ac[j] = c;
		}

		return (new String(ac)).intern();
	}

}
