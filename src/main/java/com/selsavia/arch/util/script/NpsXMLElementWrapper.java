package com.selsavia.arch.util.script;

import com.selsavia.arch.util.xml.XMLElement;

import java.util.Vector;

import org.mozilla.javascript.Context;

/**
 * Wraps an XMLElement for use from scripts.
 */
public class NpsXMLElementWrapper {

    private final XMLElement xml;

    /**
     * Constructor
     * @param toBeWrapped XMLElement
     */
    public NpsXMLElementWrapper(XMLElement toBeWrapped) {
        this.xml = toBeWrapped;
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XMLElement#find(java.lang.String, java.lang.String, java.lang.String)
     */
    public NpsXMLElementWrapper find(String tagName, String attrName, String attrValue) {
        return wrap(xml.find(tagName, attrName, attrValue));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XMLElement#find(java.lang.String, java.lang.String)
     */
    public Vector find(String name, String attrName) {
        return wrap(xml.find(name, attrName));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XMLElement#find(java.lang.String)
     */
    public Vector find(String path) {
        return wrap(xml.find(path));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XMLElement#findAll(java.lang.String, java.lang.String, java.lang.String)
     */
    public Vector findAll(String name, String attrName, String attrValue) {
        return wrap(xml.findAll(name, attrName, attrValue));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XMLElement#findFirst(java.lang.String)
     */
    public NpsXMLElementWrapper findFirst(String name) {
        return wrap(xml.findFirst(name));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XMLElement#getAttribute(java.lang.String)
     */
    public Object getAttribute(String name) {
        return Context.toObject(xml.getAttribute(name), NPSProcessor.getReportsScope());
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XMLElement#getChild(java.lang.String)
     */
    public NpsXMLElementWrapper getChild(String name) {
        return wrap(xml.getChild(name));
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XMLElement#getChildren()
     */
    public Vector getChildren() {
        return wrap(xml.getChildren());
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XMLElement#getName()
     */
    public Object getName() {
        return Context.toObject(xml.getName(), NPSProcessor.getReportsScope());
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XMLElement#getParent()
     */
    public NpsXMLElementWrapper getParent() {
        return wrap(xml.getParent());
    }

    /* (Sin Javadoc).
     * @see com.selsavia.arch.util.xml.XMLElement#getValue()
     */
    public Object getValue() {
        return Context.toObject(xml.getValue(), NPSProcessor.getReportsScope());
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
