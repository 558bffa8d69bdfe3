/*
 * Represents a department with an id and a raw list of class departments. It is exposed to XML
 * mapping through two decoded child parameter names and no attributes. CLASSDEPARTMENT names a
 * class resolved once at class initialization, after decodeChars and decodeString turn an encoded
 * literal into the name passed to classForName.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class Department implements IXMLalizable
{

	private static final String[] TAGORDER = new String[]
	{ decodeString(decodeChars("")),
			decodeString(decodeChars("")), };

	private String id;

	/**
	 * Starts null, so code reading getClassDepartment must handle null until setClassDepartment
	 * runs. The setter stores the caller's list itself.
	 */
	private ArrayList classDepartment = null;
	public static final String CLASSDEPARTMENT = (Department.classDepartmentClass == null ? (Department.classDepartmentClass = classForName(decodeString(decodeChars(""))))
			: Department.classDepartmentClass).getName();
	/**
	 * This field has no initializer, so the class cached by CLASSDEPARTMENT's initializer is kept
	 * under textual-order static initialization.
	 */
	static Class classDepartmentClass;

	public ArrayList getClassDepartment()
	{
		return classDepartment;
	}

	public void setClassDepartment(ArrayList classDepartment)
	{
		this.classDepartment = classDepartment;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String[] retrieveTagAttributes()
	{
		return null;
	}

	public String[] retrieveParameters()
	{
		return TAGORDER;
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
			ac[0] ^= '\004';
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
				c ^= 'i';
				break;

			case 1:
				c ^= 't';
				break;

			case 2:
				c ^= '\036';
				break;

			case 3:
				c ^= '[';
				break;

			default:
				c ^= '\004';
				break;
			}
			ac[j] = c;
		}

		return (new String(ac)).intern();
	}

}
