/*
 * Abstract base for a named key with a string value; subclasses decide how keys are added from an
 * XMLString or an XMLElement and how an element is validated.
 */
package com.selsavia.arch.util.xml;

import com.selsavia.arch.exception.recoverable.XMLException;

import org.w3c.dom.Element;

public abstract class XmlKey {
	/**
	 * Both fields stay null until set; the accessors store and return them as given, with no
	 * checks.
	 */
	private String name;
	private String value;

	public abstract void addKey(XMLString key);

	public abstract void addKey(XMLElement key);

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Verifies whether the key value is valid or not
	 */
  public abstract boolean validate(Element e) throws XMLException;
}
