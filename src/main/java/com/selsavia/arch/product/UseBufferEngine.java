/*
 * Holds two boolean flags, one behind the IsBunBuffer accessors and one behind the Status
 * accessors, and meets the IXMLalizable contract by handing out a fixed two-entry attribute-name
 * array and no parameters. The attribute names are built once, when the class loads, by passing
 * literals through toChars and fromChars.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

public class UseBufferEngine implements IXMLalizable
{
    private boolean isBunBuffer;

    private boolean status;

    private final static String[] ATTRIBUTES = { UseBufferEngine.fromChars(UseBufferEngine.toChars("")), //$NON-NLS-1$
	    UseBufferEngine.fromChars(UseBufferEngine.toChars("")) }; //$NON-NLS-1$

    public boolean getIsBunBuffer()
    {
	return this.isBunBuffer;
    }

    public void setIsBunBuffer(boolean isBunBuffer)
    {
	this.isBunBuffer = isBunBuffer;
    }

    public String[] retrieveTagAttributes()
    {

	// Returns the shared static array itself, so a caller that writes into it changes the names
	// every instance reports.
	return ATTRIBUTES;

    }

    public String[] retrieveParameters()
    {

	return null;

    }

    public boolean getStatus()
    {
	return this.status;
    }

    public void setStatus(boolean status)
    {
	this.status = status;
    }

    // {{ static methods

    private static char[] toChars(String str)
    {
	char[] chars = str.toCharArray();
	if (chars.length == 1)
	    chars[0] ^= 0x45;
	return chars;
    }

    /**
     * Rewrites the array in place, XOR-ing each char with one of five keys chosen by its index
     * modulo 5 (index 7 uses the third key), then returns the interned string.
     */
    private static String fromChars(char[] chars)
    {
	for (int i = 0, len = chars.length; i < len; i++)
	    chars[i] ^= i % 5 == 0 ? 0x3c : i % 5 == 1 ? 0x32 : i % 5 == 2 ? 0x58
		    : i % 5 == 3 ? 0x2d : 0x45;
	return new String(chars).intern();
    }
}
