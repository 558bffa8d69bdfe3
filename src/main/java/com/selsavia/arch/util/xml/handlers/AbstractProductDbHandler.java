/*
 * Hooks for a product-database handler: create the database object, fill it from an element's
 * attributes, and supply handlers for its products and for further product databases.
 */
package com.selsavia.arch.util.xml.handlers;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

public abstract class AbstractProductDbHandler extends DefaultLightXmlHandler  {

    protected abstract Object createProductDb();

    protected abstract AbstractProductDbHandler createProductDbHandler();

    protected abstract AbstractProductHandler createProductHandler();

    protected abstract void fillProductDbAttributes(Object productDb, LightXmlParser.Attributes attributes);
}
