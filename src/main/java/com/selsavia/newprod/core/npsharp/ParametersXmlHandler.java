/*
 * Collects name/value pairs from parsed XML elements into one map that is handed back when an
 * element ends. value() is called for each element with its attributes. For elements whose name
 * matches the first entry of names, it reads two attributes and stores them as key and value.
 * end() returns the same accumulated map, so every matching element handled by one instance adds
 * to it, and a repeated key replaces the earlier value.
 */
package com.selsavia.newprod.core.npsharp;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

import java.util.HashMap;
import java.util.Map;

public class ParametersXmlHandler extends DefaultLightXmlHandler{
    
	/**
	 * Element and attribute names, built once at class load by passing each literal through
	 * decodeChars and then decodeString. Index 0 is the element name, 2 the key attribute and 1
	 * the value attribute.
	 */
	private static String[] names = new String[]{
    	                              decodeString(decodeChars("")), 
								      decodeString(decodeChars("")), 
	                                  decodeString(decodeChars(""))};
	
    private final Map parameters = new HashMap();
    
    public void value(String name,
            LightXmlParser.Attributes attributes,
            char[] value, int start, int length) {
        if(name.equals(names[0])) {
            String paramName = attributes.getValue(names[2]);
            String paramValue = attributes.getValue(names[1]);
            // An element that lacks either attribute is skipped, so no null key or value is
            // stored.
            if(null != paramName && null != paramValue) {
                this.parameters.put(paramName, paramValue);
            }
        }
    }

    /**
     * Returns the live map itself, whichever element ended.
     */
    public Object end(String name) {
        return this.parameters;
    }
    
    private static char[] decodeChars(final String s) {
	    char[] decrypted = s.toCharArray();
	
	    //Character Constants
	    final int one = 1;
	
	    if (decrypted.length < one + 1) {
	      decrypted[one - 1] = (char)(decrypted[one - 1] ^ 14);
	    }
	    return decrypted;
	  }
    
    /**
     * XORs each char in place with a key picked by its index modulo 5 (101, 16, 39, 5, 14). For
     * example, index 7 uses 39. The result is interned.
     */
    private static String decodeString(final char[] encrypted) {
        char[] decrypted = encrypted;
        String decryptedString;

        char c;
                int i = 0;
        int len = decrypted.length;
        while (i < len) {
            switch (i % 5) {
                case 0:
                    c = 101;
                    break;
                case 1:
                    c = 16;
                    break;
                case 2:
                    c = 39;
                    break;
                case 3:
                    c = 5;
                    break;
                default:
                    c = 14;
            }
            decrypted[i] = (char)(decrypted[i] ^ c);
            ++i;
        }

        decryptedString = new String(decrypted);

        return decryptedString.intern();
    }
}
