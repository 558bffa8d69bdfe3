package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * Queue tag
 */

public class Queue implements IXMLalizable {

    private static final String[] ATTRIBUTES = new String[] { decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };
    private String name;
    private String shortName;
    private String type;
    private String id;

    private String productionType;
    private String mirror;

    public Queue() {

    }

    /**
     * @return Returns the id.
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            The id to set.
     */
    public void setId(String id) {
        this.id = id;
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

    /**
     * @return Returns the shortName.
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * @param shortName
     *            The shortName to set.
     */
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * @return Returns the type.
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *            The type to set.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String[] retrieveTagAttributes() {

        return ATTRIBUTES;
    }

    public String[] retrieveParameters() {

        return null;
    }

    public String getProductionType() {
        return productionType;
    }

    public void setProductionType(String productionType) {
        this.productionType = productionType;
    }

    public String getMirror() {
        return mirror;
    }

    public void setMirror(String mirror) {
        this.mirror = mirror;
    }

    /**
     * Converts an encoded string to chars, masking a single-character string once more.
     */
    private static char[] toChars(String value) {
        char[] tempchars = value.toCharArray();
        if (tempchars.length == 1) {
            tempchars[0] ^= 0x49;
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
                tempchars[loopindex] ^= 0x25;
                break;
            case 1:
                tempchars[loopindex] ^= 0x16;
                break;
            case 2:
                tempchars[loopindex] ^= 0x4a;
                break;
            case 3:
                tempchars[loopindex] ^= 0x51;
                break;
            default:
                tempchars[loopindex] ^= 0x49;
                break;
            }
        }
        return new String(tempchars).intern();
    }
}
