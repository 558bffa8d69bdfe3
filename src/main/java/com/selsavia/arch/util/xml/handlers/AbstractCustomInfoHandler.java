/*
 * Hook that receives an element's attributes; unlike the sibling handlers it is given no target
 * object to fill.
 */
package com.selsavia.arch.util.xml.handlers;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

public abstract class AbstractCustomInfoHandler extends DefaultLightXmlHandler {
    
    protected abstract void fillInfoAttributes(LightXmlParser.Attributes attributes);
}
