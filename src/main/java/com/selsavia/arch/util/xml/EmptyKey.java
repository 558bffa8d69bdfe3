/*
 * A key with an empty name and value that adds nothing to XMLString or XMLElement keys and accepts
 * every element.
 */
package com.selsavia.arch.util.xml;

import com.selsavia.arch.exception.recoverable.XMLException;

import org.w3c.dom.Element;

public class EmptyKey extends XmlKey {
	
	public EmptyKey() {
		setName("");
		setValue("");
	}
	
	public void addKey( XMLString key ) {
	}
	
	public void addKey( XMLElement eml ) {
	}

	public boolean validate( Element e ) throws XMLException {
		return true;
	}
}
