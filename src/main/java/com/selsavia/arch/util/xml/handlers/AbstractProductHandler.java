/*
 * Hooks for a product handler: create a product, fill it from its element's attributes and from
 * each child tag's key, attributes and text value, and supply the handler for its components.
 */
package com.selsavia.arch.util.xml.handlers;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

public abstract class AbstractProductHandler extends DefaultLightXmlHandler {

    protected abstract Object createProduct();

    protected abstract void fillProductTags(Object product, String key, LightXmlParser.Attributes attributes, String value);

    protected abstract void fillProductAttributes(Object product, LightXmlParser.Attributes attributes);

    protected abstract AbstractComponentHandler createComponentHandler();
}
