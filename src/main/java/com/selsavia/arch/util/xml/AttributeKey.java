/*
 * Holds a name/value pair parsed from "[name=value]", adds it as an attribute to XMLString or
 * XMLElement keys, and matches DOM elements whose attribute equals that value.
 */
package com.selsavia.arch.util.xml;

import org.w3c.dom.Element;

public class AttributeKey extends XmlKey {
	/*
	 * Construct the AttributeKey
	 *    
	 * @param aKey	Must contain "[name=value]"
	 */
	public AttributeKey( String aKey ) {
		// For example, "item[id=7]" gives name id and value 7.
		String parsingString = aKey.substring( aKey.indexOf("[")+1, aKey.indexOf("]"));
		setName(parsingString.substring(0, parsingString.indexOf("=")));
		setValue(parsingString.substring(parsingString.indexOf("=")+1));
	}
	
	public void addKey( XMLString key ) {
		key.addAttribute( getName(), getValue());
	}
	
	public void addKey( XMLElement key ) {
		if (this.getName().equals("")==false) {
			key.setAttribute( getName(), getValue());
		}
	}
	
	public boolean validate( Element e ) {
		return (e.getAttribute(getName()).equals(getValue()));
	}
}
