/*
 * Decides per start tag whether the SAX handler maps an element or skips it.
 */
package com.selsavia.arch.util.xml;

import org.xml.sax.Attributes;

/**
* Element filter interface
*/
public interface IXMLEnhancedElementFilter {

	boolean acceptObject(String namespaceUri, String localName, String qName, Attributes attributes);
}
