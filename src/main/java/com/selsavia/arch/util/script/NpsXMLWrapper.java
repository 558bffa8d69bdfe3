package com.selsavia.arch.util.script;

import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.util.xml.XML;
import com.selsavia.arch.util.xml.XMLElement;

import java.util.Vector;

/**
 * Wraps an XML document for use from scripts.
 */
public final class NpsXMLWrapper {

    private final XML xml;

    /**
     * Constructor.
     * @param xml The xml wrapped.
     * @throws XMLException Invalid xml
     */
    public NpsXMLWrapper(StringBuffer xml) throws XMLException {
        this.xml = new XML(xml);
    }
    
    /**
     * Constructor.
     * @param xml The xml wrapped.
     * @throws XMLException Invalid xml
     */
    public NpsXMLWrapper(String xml) throws XMLException {
        this(new StringBuffer(xml));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XML#find(java.lang.String)
     */
    public Vector find(String path) {
        return wrap(xml.find(path));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XML#find(java.lang.String, java.lang.String)
     */
    public Vector find(String path, String attrName) {
        return wrap(xml.find(path, attrName));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XML#find(java.lang.String, java.lang.String, java.lang.String)
     */
    public NpsXMLElementWrapper find(String tagName, String attrName, String attrValue) {
        return wrap(xml.find(tagName, attrName, attrValue));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XML#findByAttribute(java.lang.String, java.lang.String, java.lang.String)
     */
    public Vector findByAttribute(String name, String attrName, String attrValue) {
        return wrap(xml.findByAttribute(name, attrName, attrValue));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XML#findFirst(java.lang.String)
     */
    public NpsXMLElementWrapper findFirst(String path) {
        return wrap(xml.findFirst(path));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XML#findFirst(java.lang.String, java.lang.String)
     */
    public NpsXMLElementWrapper findFirst(String path, String attrName) {
        return wrap(xml.findFirst(path, attrName));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XML#findLast(java.lang.String)
     */
    public NpsXMLElementWrapper findLast(String path) {
        return wrap(xml.findLast(path));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XML#findLast(java.lang.String, java.lang.String)
     */
    public NpsXMLElementWrapper findLast(String path, String attrName) {
        return wrap(xml.findLast(path, attrName));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XML#toString()
     */
    public String toString(){
        return xml.toString();
    }

    /**
     * Wraps the XML element list.
     * @param list A list of XMLElement
     * @return The list of NPSXMLElementWrapper
     */
    private static Vector wrap(Vector list) {
        final int size = list.size();
        for(int i = 0; i<size; i++) {
            list.set(i, wrap((XMLElement)list.get(i)));
            if(NPSProcessor.flag){break;};
        }
        return list;
    }

    /**
     * Wraps the XML element.
     * @param toBeWrapped the XMLElement to wrap
     * @return the wrapped XMLElement
     */
    private static NpsXMLElementWrapper wrap(XMLElement toBeWrapped) {
        return (toBeWrapped == null) ? null : new NpsXMLElementWrapper(toBeWrapped);
    }
}
