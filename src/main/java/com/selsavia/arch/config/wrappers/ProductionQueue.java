/*
 * Holds one name value for an XML-mapped element and reports, through the IXMLalizable methods,
 * one attribute name and no child parameters. That attribute name is built once, when the class
 * loads, by passing a literal through toChars and then decode, which undo a per-position character
 * mask.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * ProductionQueue tag
 */

public class ProductionQueue implements IXMLalizable {

    private static final long serialVersionUID = -4576194568730138255L;
    private static final String[] ATTRIBUTES = new String[] { decode(toChars("")) };
    private String name = "";

    public ProductionQueue() {

    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String[] retrieveTagAttributes() {

        return ATTRIBUTES;
    }

    public String[] retrieveParameters() {
        // Null, not an empty array, is what callers receive when there are no parameters.
        return null;
    }

    /**
     * Converts an encoded string to chars, masking a single-character string once more.
     */
    private static char[] toChars(String value) {
        char[] tempchars = value.toCharArray();
        if (tempchars.length == 1) {
            // Only a one-character input gets this extra pass; with decode's index-0 key 0x25 the
            // net mask is 0x2e ^ 0x25 = 0x0b.
            tempchars[0] ^= 0x2e;
        }
        return tempchars;
    }

    /**
     * Reverses the rotating XOR mask of an encoded tag name.
     */
    private static String decode(char[] achars) {
        char[] tempchars = achars;
        for (int loopindex = 0, n = tempchars.length; (loopindex) < (n); loopindex++) {
            // The key is picked by index mod 5: index 7 gives 7 % 5 = 2, so that char is XORed
            // with 0x7a, and index 4 falls to the default key 0x2e.
            switch (loopindex % (5)) {
            case 0:
                tempchars[loopindex] ^= 0x25;
                break;
            case 1:
                tempchars[loopindex] ^= 0x19;
                break;
            case 2:
                tempchars[loopindex] ^= 0x7a;
                break;
            case 3:
                tempchars[loopindex] ^= 0x7d;
                break;
            default:
                tempchars[loopindex] ^= 0x2e;
                break;
            }
        }
        // intern() returns the pooled instance, so equal decoded names share one String object.
        return new String(tempchars).intern();
    }
}
