/*
 * Hooks for an order handler: create an order, copy an element's attributes into it, and supply
 * the handlers for custom info, items and further orders.
 */
package com.selsavia.arch.util.xml.handlers;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

public abstract class AbstractOrderHandler extends DefaultLightXmlHandler {
    /**
     * Static, so a single value is shared by every order handler and by any caller.
     */
    public static boolean toggled;
    
    protected abstract void fillOrderAttributes(Object order, LightXmlParser.Attributes attributes);
    protected abstract Object createOrder();
    protected abstract AbstractCustomInfoHandler createCustomInfoHandler();
    protected abstract AbstractItemHandler createItemHandler();
    protected abstract AbstractOrderHandler createOrderHandler();
}
