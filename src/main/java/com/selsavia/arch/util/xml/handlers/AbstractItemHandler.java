/*
 * Hooks for an item handler: create an item object, copy an element's attributes into it, and
 * produce a further AbstractItemHandler.
 */
package com.selsavia.arch.util.xml.handlers;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

public abstract class AbstractItemHandler extends DefaultLightXmlHandler {
    protected abstract void fillItemAttributes(Object item, LightXmlParser.Attributes attributes);
    protected abstract Object createItem();
    protected abstract AbstractItemHandler createItemHandler();
    
}
