/*
 * A plain data holder for a name, an int, a double, a BigDecimal, a BitSet, a long and a boolean
 * flag, each with a paired getter and setter. Through the IXMLalizable methods it also reports two
 * fixed lists of strings: a shared static array of tag attribute names and a freshly built array
 * of parameter names.
 */
package com.selsavia.arch.util.xml;

import java.math.BigDecimal;
import java.util.BitSet;

class Simple implements IXMLalizable {
    /**
     * A single array shared by every instance and handed out as is, so any change a caller makes
     * to its elements shows up for all instances.
     */
    private static final String[] TAG_ATTRIBUTES = { "Name", "Kanalhil" };
    private String name;
    private int valueInt;
    private double valueDouble;
    private BigDecimal bigNumber;
    private BitSet bit;
    private long valueLong;
    /**
     * Starts as true, and the constructor does not take it, so only setTrueFalse can change it.
     */
    private boolean trueFalse = true;

public Simple(String st,int i,double d,BigDecimal bd, BitSet bit, long lg) {
	super();
	name = st;
	valueInt = i;
	valueDouble = d;
	bigNumber = bd;
	this.bit = bit;
	valueLong = lg;
}
public java.math.BigDecimal getBigNumber() {
	return bigNumber;
}
public java.util.BitSet getBit() {
	return bit;
}
public java.lang.String getName() {
	return name;
}
public double getValueDouble() {
	return valueDouble;
}
public int getValueInt() {
	return valueInt;
}
public long getValueLong() {
	return valueLong;
}
public void setBigNumber(java.math.BigDecimal newBigNumber) {
	bigNumber = newBigNumber;
}
public void setBit(java.util.BitSet newBit) {
	bit = newBit;
}
public void setName(java.lang.String newName) {
	name = newName;
}
public void setValueDouble(double newValueDouble) {
	valueDouble = newValueDouble;
}
public void setValueInt(int newValueInt) {
	valueInt = newValueInt;
}
public void setValueLong(long newValueLong) {
	valueLong = newValueLong;
}
public String[] retrieveTagAttributes() {
	return TAG_ATTRIBUTES;
}
public boolean getTrueFalse() {
	return trueFalse;
}
public void setTrueFalse(boolean newTrueFalse) {
	trueFalse = newTrueFalse;
}
/**
 * Builds a new array on each call, unlike retrieveTagAttributes, so callers may change the result
 * without affecting later calls.
 */
public String[] retrieveParameters() 
{
	return new String[]
		{"ValueInt","valueDouble","bit","BigNumber","TrueFalse"};
}
}
