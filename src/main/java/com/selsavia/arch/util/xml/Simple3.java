/*
 * Carries the same fields, accessors and starting bits 1 and 3 as Simple2, and reports "value" and
 * "name" as tag attributes, but it returns null for its parameters.
 */
package com.selsavia.arch.util.xml;

import java.util.BitSet;

class Simple3 implements IXMLalizable
{
	private String 	name;
	private int 		value;
	private long 		value2;
	private BitSet 	domains = new BitSet();
	public static final String[] DOMAINS = new String[] 
		{"POSITION-0","POSITION-1","POSITION-2","POSITION-3","POSITION-4"}; 

public Simple3(String name,int value)
{
	this.name 	= name;
	this.value	= value;
	domains.set(1);
	domains.set(3);
}
public String[] retrieveTagAttributes()
{
	return new String[]{"value","name"};
}
public String[] retrieveParameters() 
{
	// Callers get null rather than an empty array, so they must check for it before iterating.
	return null;
}
	public String getName()
	{
		return name;
	}

	public int getValue() 
	{
		return value;
	}

	public void setName(String string) {
		name = string;
	}

	public void setValue(int i) {
		value = i;
	}

	public long getValue2() {
		return value2;
	}

	public void setValue2(long l) {
		value2 = l;
	}

	public BitSet getDomains() {
		return domains;
	}

	public void setDomains(BitSet set) {
		domains = set;
	}

}
