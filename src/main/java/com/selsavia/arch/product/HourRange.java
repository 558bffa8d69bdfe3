/*
 * Keeps an hour interval as raw text plus parsed start and end bounds, and tests whether a number
 * lies within them. setInterval must run first, since isInInterval only reads the bounds that
 * setInterval fills.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * An hour interval, given as a start and an end hour.
 */
public class HourRange implements IXMLalizable {

    public String[] retrieveTagAttributes() {
    	return null;
    }

    public String[] retrieveParameters() {
        return TAGORDER;
    }
    
    ////////////////////////////////////////////////////////////////////////

    private static final String TAGORDER[] = 
            {
            decodeString(encodedChars(""))
            };
    
    //Elements:
    private String interval; 
    /**
     * Both bounds default to -1, so before any parsing only -1 counts as inside the interval.
     */
    private int start  = -1; 
    private int end  = -1; 
	private static char[] encodedChars(String str)
	{	
		char[] array = str.toCharArray();
		if (array.length == 1)
		{
			array[0] ^= 0x2e;
		}
		return array;
	}
	
	private static String decodeString(final char[] array)
	{
		for(int i=0, len=array.length; i<len; ++i)
		{
			int key;
			switch(i % 5)
			{
                case 0:
					key = 41; break;
                case 1:
					key = 87; break;
                case 2:
					key = 70; break;
                case 3:
					key = 12; break;
                default:
					key = 46; break;
			}
            // The key depends on the index modulo 5: index 7 gives 7 % 5 = 2, so key 70 is used.
            array[i] ^= key;
		}
		return new String(array).intern();
	}

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
        final String newStr = interval.replaceAll("", "");
        final int index = newStr.indexOf("");
        // Start comes from the text before the separator and end from the text after it. A
        // non-numeric part makes Integer.parseInt throw. Without a separator, both bounds keep
        // their earlier values.
        if (index != -1) {
            start = Integer.parseInt(newStr.substring(0, index));
            end = Integer.parseInt(newStr.substring(index+1,newStr.length()));
        }
        //TODO other supported formats.
    }
    
    // true if the value lies between start and end, both included
    public boolean isInInterval(final int data)
    {
    	// Both ends are inclusive, and if end is below start no value passes.
    	return (data >= start) && (data <= end); 
    }

    public int getEnd() {
        return end;
    }
    
    public int getStart() {
        return start;
    }
}
