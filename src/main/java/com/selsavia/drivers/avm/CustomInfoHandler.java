/*
 * Copies attributes of one XML element type into the order's info map. handlerFor returns this
 * handler only for the element named by keys[0], and start reads the key and value attributes of
 * that element. A value attribute that is missing leaves the order unchanged.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.handlers.AbstractCustomInfoHandler;

public class CustomInfoHandler extends AbstractCustomInfoHandler {
    /**
     * Receives every info entry parsed by this handler.
     */
    private Order order;
    
    public CustomInfoHandler(Order order) {
        this.order = order;
    }
    
    public void start(String type, LightXmlParser.Attributes attrs) {
        if (keys[0].equals(type))
            fillInfoAttributes(attrs);
    }

    public LightXmlHandler handlerFor(String type) {
        if (keys[0].equals(type))
            return this;
        return null;
    }
    
    /**
     * keys[2] names the info key attribute and keys[1] the value attribute.
     */
    protected void fillInfoAttributes(LightXmlParser.Attributes attrs) {
    	String key = toStr(attrs, keys[2], true);
    	String val = toStr(attrs, keys[1], false);
        if (val != null)
            order.setInfo(key, val);
    }
    
    private static char[] toChars(String s) {
		char[] chs = s.toCharArray();
		if (chs.length == 1) chs[0] ^= 0x20;
		return chs;
	}
	
	private static String toText(char[] chs) {
		final String key = "35\u0012| ";
		for (int i = 0, e = chs.length; i < e; i++) {
	    	chs[i] ^= key.charAt(i % key.length());
	    }
		return new String(chs).intern();
	}

	private static String[] keys = {
		toText(toChars("")), toText(toChars("")), toText(toChars(""))
	}; 
}
