/*
 * Wraps a list for an XML-mapped element that has no attributes and one child parameter name,
 * which retrieveParameters reports. That name is built once, when the class loads, from a literal
 * passed through toChars and then decode, which undo a per-position XOR mask with this class's own
 * keys.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

/*
 * 
 * SizeSelections tag
 */

public class SizeSelections implements IXMLalizable {
    private static final String[] TAGORDER = new String[] { decode(toChars("")) };

    /**
     * This is a raw ArrayList with no element type. It stays null until setSizeSelection is
     * called, and the getter returns whatever was set.
     */
    private ArrayList sizeSelection;

    public String[] retrieveTagAttributes() {

        // Null here signals that the element has no attributes.
        return null;
    }

    public String[] retrieveParameters() {

        return TAGORDER;
    }

    /**
     * @return Returns the sizeSelection.
     */
    public ArrayList getSizeSelection() {
        return sizeSelection;
    }

    /**
     * @param sizeSelection
     *            The sizeSelection to set.
     */
    public void setSizeSelection(ArrayList sizeSelection) {
        this.sizeSelection = sizeSelection;
    }

    /**
     * Converts an encoded string to chars, masking a single-character string once more.
     */
    private static char[] toChars(String value) {
        char[] tempchars = value.toCharArray();
        if (tempchars.length == 1) {
            // Only a one-character input gets this extra pass; with decode's index-0 key 0x3f the
            // net mask is 0x3f ^ 0x40 = 0x7f.
            tempchars[0] ^= 0x40;
        }
        return tempchars;
    }

    /**
     * Reverses the rotating XOR mask of an encoded tag name.
     */
    private static String decode(char[] achars) {
        char[] tempchars = achars;
        // The array is changed in place. toChars hands over the fresh array made by toCharArray,
        // so the literal itself is untouched.
        for (int loopindex = 0, n = tempchars.length; (loopindex) < (n); loopindex++) {
            switch (loopindex % (5)) {
            case 0:
                tempchars[loopindex] ^= 0x3f;
                break;
            case 1:
                tempchars[loopindex] ^= 0x5b;
                break;
            case 2:
                tempchars[loopindex] ^= 0x16;
                break;
            case 3:
                tempchars[loopindex] ^= 0x4d;
                break;
            default:
                tempchars[loopindex] ^= 0x40;
                break;
            }
        }
        return new String(tempchars).intern();
    }
}
