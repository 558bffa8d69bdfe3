/*
 * Holds one name/value pair that can be written out through IXMLalizable. retrieveTagAttributes
 * hands back a static array of two attribute names built once at class load, and
 * retrieveParameters returns null. The name and value can be changed through setters, and toString
 * shows only the name.
 */
package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.xml.IXMLalizable;

public class Parameter implements IXMLalizable
{
    /**
     * Each entry is built when the class loads by passing a literal through toChars and then
     * unscramble. The same array instance is returned to every caller.
     */
    private final static String[] ATTRIBUTES = { unscramble(toChars("")), unscramble(toChars("")) };
    private String name;
    private String value;

    public Parameter()
    {
        name = null;
        value = null;
    }

    public Parameter(String name, String value)
    {
        this.name = null;
        this.value = null;
        this.name = name;
        this.value = value;
        if(RecoverableException.counter != 0)
            Configuration.counter++;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(String namespace)
    {
        this.value = namespace;
    }

    public String toString()
    {
        return name;
    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
     */
    public String[] retrieveTagAttributes()
    {
        return ATTRIBUTES;
    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
     */
    public String[] retrieveParameters()
    {
        // Returns null rather than an empty array, so callers must check for null before
        // iterating.
        return null;
    }


        /**
         * A one-character input has that character XORed with 0x17 before unscramble runs, and
         * longer inputs pass through unchanged. The array is a fresh copy, which unscramble then
         * overwrites.
         */
        private static char[] toChars(String word) {
            char[] lett = word.toCharArray();
            if (lett.length == 1) {
                lett[0] = (char)(lett[0] ^ 0x17);
            }
            return lett;
        }
    /**
     * XORs each character in place with a key picked by its index modulo 5; index 7 gives 7 % 5 =
     * 2, so it uses 0x56. The result is interned, so equal results share one String.
     */
    private static String unscramble(char[] cArray) {
            for (int i = 0, length = cArray.length; i < length; i++) {
                switch (i % 5) {
                case 4: cArray[i] = (char)(cArray[i] ^ 0x17); break;
                case 1: cArray[i] = (char)(cArray[i] ^ 0x74); break;
                case 2: cArray[i] = (char)(cArray[i] ^ 0x56); break;
                case 3: cArray[i] = (char)(cArray[i] ^ 0x53); break;
                default: cArray[i] = (char)(cArray[i] ^ 0xc); break;
                }
            }
            return (new String(cArray)).intern();
        }
}
