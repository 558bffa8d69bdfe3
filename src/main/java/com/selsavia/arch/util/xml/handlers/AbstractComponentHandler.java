/*
 * Hooks for a component handler: create an empty component object, then store each child tag's
 * key, attributes and text value into it.
 */
package com.selsavia.arch.util.xml.handlers;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

public abstract class AbstractComponentHandler extends DefaultLightXmlHandler {
    
    protected abstract void fillComponentTags(Object component, String key, LightXmlParser.Attributes attributes, String value);
    
    protected abstract Object createComponent();
}
