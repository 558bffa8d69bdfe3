/*
 * Models a configuration element holding a list of day parts, reporting one child tag name and no
 * attributes. At class initialisation TAGORDER is built first. Then DAYPART loads a class by name
 * through loadClass, caches it in dayPartClass and keeps its name.
 */
package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class DayParts implements IXMLalizable
{
    private final static String[] TAGORDER = { unscramble(toChars("")) };
    /**
     * Null until setDayPart runs; getDayPart returns the stored list itself.
     */
    private ArrayList daypart;
    /**
     * Relies on textual order: dayPartClass is declared below and has no initializer, so the value
     * assigned here survives. Giving it one, such as = null, would clear it again after this line
     * runs.
     */
    public final static String DAYPART = (DayParts.dayPartClass == null
            ? (DayParts.dayPartClass = loadClass(unscramble(toChars(""))))
            : DayParts.dayPartClass).getName();
    static Class dayPartClass;

    public DayParts()
    {
    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
     */
    public String[] retrieveTagAttributes()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
     */
    public String[] retrieveParameters()
    {
        return TAGORDER;
    }

    public ArrayList getDayPart()
    {
        return daypart;
    }

    public void setDayPart(ArrayList daypart)
    {
        this.daypart = daypart;
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(((ClassNotFoundException)e).getMessage());
        }
    }


        private static char[] toChars(String word) {
            char[] lett = word.toCharArray();
            if (lett.length == 1) {
                lett[0] = (char)(lett[0] ^ 0x41);
            }
            return lett;
        }
    /**
     * Changes the passed array in place. A one-character input from toChars ends up XORed with
     * 0x41 then 0x38, a net 0x79.
     */
    private static String unscramble(char[] cArray) {
            for (int i = 0, length = cArray.length; i < length; i++) {
                switch (i % 5) {
                case 0: cArray[i] = (char)(cArray[i] ^ 0x38); break;
                case 2: cArray[i] = (char)(cArray[i] ^ 0x31); break;
                case 1: cArray[i] = (char)(cArray[i] ^ 0x40); break;
                case 3: cArray[i] = (char)(cArray[i] ^ 0x7f); break;
                default: cArray[i] = (char)(cArray[i] ^ 0x41); break;
                }
            }
            return (new String(cArray)).intern();
        }
}
