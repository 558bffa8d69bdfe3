/*
 * Keeps running tc and cars totals for one number and name and renders them as a single XML
 * element. Callers add to the totals with updateTc and updateCars, or overwrite cars with setCars,
 * and then call toXml. The tag and attribute names come from the static strings table, which chars
 * and decode build once when the class loads.
 */
package com.selsavia.newprod.statistic;

import com.selsavia.arch.util.xml.XMLString;

import java.io.Serializable;

public class CODcounter implements Serializable {

	private static final long serialVersionUID = 3991972308347527537L;
	private String number; 
	private final String name;
	/**
	 * Only updateTc changes this; it starts at zero and has no setter.
	 */
	private int tc;
	private int cars;
	
	public void setNumber(String number) {
		this.number = number;
	}

	public void setCars(int cars) {
		this.cars = cars;
	}

	private static String[] strings = new String[] {
		decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars(""))};

	public CODcounter(String number, String name) {
		this.number = number;
		this.name = name;
	}
	
	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public int getTc() {
		return tc;
	}
	
	/**
	 * Adds to the total rather than replacing it: on a fresh counter, updateTc(3) followed by
	 * updateTc(2) leaves tc at 5.
	 */
	public void updateTc(int tc) {
		this.tc += tc;
	}

	public int getCars() {
		return cars;
	}

	public void updateCars(int cars) {
		this.cars += cars;
	}

	/**
	 * Opens the tag named by strings[2] and writes number, name, tc and cars as attributes in that
	 * order before closing the tag.
	 */
	public String toXml() {
		XMLString xmls = new XMLString(false);
		xmls.addTagDontClose(strings[2]);
		xmls.addNonZeroAttribute(strings[1], number);
		xmls.addNonZeroAttribute(strings[4], name);
		xmls.addNonZeroAttribute(strings[0], tc);
		xmls.addNonZeroAttribute(strings[3], cars);
		xmls.closeTag();	
		return xmls.toString();
	}

	/**
	 * A one-character input is XORed with 92 here, and decode then XORs it again with its index-0
	 * key of 24.
	 */
	private static char[] chars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1)
			c[0] = (char) (c[0] ^ 92);
		return c;
	}
	
	/**
	 * Changes each character in place with a key chosen by its index modulo 5 (24, 69, 124, 34 or
	 * 92 for remainders 0 to 4), then interns the result.
	 */
	private static String decode(char[] c) {
		for (int i = 0, simpleOderIndex = c.length; simpleOderIndex > i; i++) {
			c[i] = (char) (c[i] ^ (i % 5 != 0
					? (i % 5 != 1
							? (i % 5 != 2 ? (i % 5 != 3 ? 92 : 34) : 124) : 69)
					: 24));
		}
		return new String(c).intern();
	}

}
