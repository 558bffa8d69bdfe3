/*
 * Holds a start string and an end string for one day, exposed as two tag attributes through
 * retrieveTagAttributes, with no child parameters. The two attribute names are built once at class
 * initialisation by toChars and unscramble.
 */
package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * Day wrapper.
 *
 */
public class Day implements IXMLalizable
{
    private String start;
    private String end;
    /**
     * Built once and shared by every Day instance, since retrieveTagAttributes returns this array
     * itself.
     */
    private final static String[] ATTRIBUTES = { unscramble(toChars("")), unscramble(toChars("")) };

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
        return null;
    }

    public String getStart()
    {
        return start;
    }

    public void setStart(String start)
    {
        this.start = start;
    }

    public String getEnd()
    {
        return end;
    }

    public void setEnd(String end)
    {
        this.end = end;
    }


        private static char[] toChars(String word) {
            char[] lett = word.toCharArray();
            if (lett.length == 1) {
                lett[0] = (char)(lett[0] ^ 0x24);
            }
            return lett;
        }
    /**
     * Overwrites the given array and interns the result. Position 0 uses key 0x17, and toChars
     * adds 0x24 for a single character, so that character is XORed by 0x33 overall.
     */
    private static String unscramble(char[] cArray) {
            for (int i = 0, length = cArray.length; i < length; i++) {
                switch (i % 5) {
                case 3: cArray[i] = (char)(cArray[i] ^ 0x6a); break;
                case 0: cArray[i] = (char)(cArray[i] ^ 0x17); break;
                case 4: cArray[i] = (char)(cArray[i] ^ 0x24); break;
                case 2: cArray[i] = (char)(cArray[i] ^ 0x25); break;
                default: cArray[i] = (char)(cArray[i] ^ 0x35); break;
                }
            }
            return (new String(cArray)).intern();
        }
}
