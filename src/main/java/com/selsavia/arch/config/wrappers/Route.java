/*
 * Describes one route as an XML bean with two string properties, id and path, both null until set.
 * retrieveTagAttributes gives the XML layer the two attribute names in ATTRIBUTES, decoded once at
 * class load, and retrieveParameters returns null because the tag has no child tags. toString
 * returns the id, so a Route prints as null before setId is called.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * Route tag
 */

public class Route implements IXMLalizable {

    /**
     * Restored at class load by toChars and then decode; retrieveTagAttributes returns this same
     * array on every call.
     */
    private static final String[] ATTRIBUTES = new String[] { decode(toChars("")), decode(toChars(""))};
    private String id = null;
    private String path = null;

    public Route() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return path
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return id
     */
    public String toString() {
        return id;
    }

    public String[] retrieveTagAttributes() {

        return ATTRIBUTES;
    }

    public String[] retrieveParameters() {

        return null;
    }

    /**
     * Converts an encoded string to chars, masking a single-character string once more.
     */
    private static char[] toChars(String value) {
        char[] tempchars = value.toCharArray();
        if (tempchars.length == 1) {
            // A one-char input is XORed with 0x4c here and again with 0x37 by decode's index-0
            // case.
            tempchars[0] ^= 0x4c;
        }
        return tempchars;
    }

    /**
     * Reverses the rotating XOR mask of an encoded tag name.
     */
    private static String decode(char[] achars) {
        char[] tempchars = achars;
        for (int loopindex = 0, n = tempchars.length; (loopindex) < (n); loopindex++) {
            switch (loopindex % (5)) {
            case 0:
                tempchars[loopindex] ^= 0x37;
                break;
            case 1:
                tempchars[loopindex] ^= 0x9;
                break;
            case 2:
                tempchars[loopindex] ^= 0x14;
                break;
            case 3:
                tempchars[loopindex] ^= 0x47;
                break;
            default:
                tempchars[loopindex] ^= 0x4c;
                break;
            }
        }
        return new String(tempchars).intern();
    }
}
