/*
 * Holds a name, a reference to a Simple and a raw list of items behind plain getters and setters
 * with no checks.
 */
package com.selsavia.arch.util.xml;

import java.util.ArrayList;

class SimpleCollection {
	private String name;
	private Simple anotherObject;
	/**
	 * Starts as an empty list, not null.
	 */
	private ArrayList items=new ArrayList();
	public ArrayList getitems() {
		return items;
	}
	public String getName() {
		return name;
	}
	public void setitems(ArrayList items) {
		this.items = items;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Simple getAnotherObject() {
		return anotherObject;
	}
	public void setAnotherObject(Simple anotherObject) {
		this.anotherObject = anotherObject;
	}
	
	
}
