/*
 * Groups seven Day schedules under a name, with slot 0 for Sunday and slots 1 to 6 for Monday to
 * Saturday, reporting seven child tag names and one attribute. The named getters and setters read
 * and write fixed slots of the one day array. getDay reads any slot by index, so both views share
 * the same storage. The tag and attribute names come from toChars and unscramble at class
 * initialisation.
 */
package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * Day part wrapper; index 0 is Sunday, 1 to 6 are Monday to Saturday.
 *
 */
public class DayPart implements IXMLalizable
{
    /**
     * Seven entries, the same count as the day array.
     */
    private final static String[] TAGORDER = { unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")) };
    private final static String[] ATTRIBUTES = { unscramble(toChars("")) };
    private Day[] day;
    private String name;

    public DayPart()
    {
        // Fixed at seven slots, each null until its setter runs; nothing resizes it.
        day = new Day[7];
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
        return TAGORDER;
    }

    public Day getDayPartMonday()
    {
        return day[1];
    }

    public void setDayPartMonday(Day schedule)
    {
        this.day[1] = schedule;
    }

    public Day getDayPartTuesday()
    {
        return day[2];
    }

    public void setDayPartTuesday(Day schedule)
    {
        this.day[2] = schedule;
    }

    public Day getDayPartWednesday()
    {
        return day[3];
    }

    public void setDayPartWednesday(Day schedule)
    {
        this.day[3] = schedule;
    }

    public Day getDayPartThursday()
    {
        return day[4];
    }

    public void setDayPartThursday(Day schedule)
    {
        this.day[4] = schedule;
    }

    public Day getDayPartFriday()
    {
        return day[5];
    }

    public void setDayPartFriday(Day schedule)
    {
        this.day[5] = schedule;
    }

    public Day getDayPartSaturday()
    {
        return day[6];
    }

    public void setDayPartSaturday(Day schedule)
    {
        this.day[6] = schedule;
    }

    public Day getDayPartSunday()
    {
        return day[0];
    }

    public void setDayPartSunday(Day schedule)
    {
        this.day[0] = schedule;
    }
    /**
     * Reads the slot directly: 0 gives Sunday and 6 gives Saturday. An unset day gives null, and
     * an index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    public Day getDay(int index)
    {
        return day[index];
    }


    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }


        private static char[] toChars(String word) {
            char[] lett = word.toCharArray();
            if (lett.length == 1) {
                lett[0] = (char)(lett[0] ^ 0x12);
            }
            return lett;
        }
    /**
     * XORs each character with a key chosen by its index modulo 5, so index 7 uses case 2 and key
     * 0x35. A single character also passes through toChars first, for a net 0x12 XOR 0x07 = 0x15.
     */
    private static String unscramble(char[] cArray) {
            for (int i = 0, length = cArray.length; i < length; i++) {
                switch (i % 5) {
                case 3: cArray[i] = (char)(cArray[i] ^ 0x64); break;
                case 4: cArray[i] = (char)(cArray[i] ^ 0x12); break;
                case 2: cArray[i] = (char)(cArray[i] ^ 0x35); break;
                case 0: cArray[i] = (char)(cArray[i] ^ 0x7); break;
                default: cArray[i] = (char)(cArray[i] ^ 0x7f); break;
                }
            }
            return (new String(cArray)).intern();
        }
}
