/*
 * Holds a weekly time window as a list of hour ranges plus a BitSet of weekdays, with XML name
 * lists and custom serialization of both fields. HOURRANGE is set at class load to the fully
 * qualified name of a class looked up by a decoded name, and the Class is cached in
 * hourRangeClass.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.datatypes.IRange;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.BitSet;

/**
 * the implementation of <B>IRange</B>
 *
 */

public class Range implements IRange, IXMLalizable
{
    /**
     * Runs during class initialization. If hourRangeClass is still null, the named class is loaded
     * and stored, and then its name is taken. A missing class throws NoClassDefFoundError from
     * loadClass, so Range itself fails to initialize.
     */
    public static final String HOURRANGE = null == Range.hourRangeClass ? ( hourRangeClass = Range.loadClass( decodedString( encodedChars( "" ) ) ) ).getName() : Range.hourRangeClass.getName();

    private ArrayList   hourRange;

    private BitSet      weekDay;

    static Class hourRangeClass;

    private static final String[] TAGORDER = { decodedString(encodedChars("")), decodedString(encodedChars(""))};

    public ArrayList getHourRange()
    {
        return hourRange;
    }

    public BitSet getWeekDay()
    {
        return weekDay;
    }

    public void setHourRange(ArrayList hR)
    {
        hourRange = hR;
    }

    public void setWeekDay(BitSet bS)
    {
        weekDay = bS;
    }

    public String[] retrieveTagAttributes()
    {
        return null;
    }

    public String[] retrieveParameters()
    {
        return TAGORDER;
    }

    /**
     * Writes the list and then the bit set as whole objects. readObject must read them back in
     * that same order, casting each to its type.
     */
    private void writeObject(ObjectOutputStream o)
        throws IOException
    {
        o.writeObject(hourRange);
        o.writeObject(weekDay);           
    }
 
    private void readObject(ObjectInputStream o)
        throws IOException, ClassNotFoundException
    {
        hourRange = (ArrayList)o.readObject();
        weekDay = (BitSet)o.readObject();            
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error so the lookup can run
     * inside a static field initializer.
     */
    static Class loadClass (String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[] encodedChars(String p) {
    	char[] chars = p.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 0x2D;
    	return chars;
    }

    // XORs each char with a key repeating every five positions
    private static String decodedString(char[] val) {
        char[] res = val;
    	for (int i = 0; (val.length > i); i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 45;
                    break;
            }
            res[i] ^= key;
    	}
    	return new String(res).intern();
    }
}
