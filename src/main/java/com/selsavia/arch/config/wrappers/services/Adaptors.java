/*
 * Models a configuration element that holds a table of adaptors, reporting one child tag name
 * through retrieveParameters and no attributes. When the class initialises, TAGORDER and the
 * ADAPTOR class name are both built by passing literals through toChars and then unscramble.
 * ADAPTOR also loads the named class through loadClass.
 */
package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.Hashtable;

public class Adaptors implements IXMLalizable
{
    private final static String[] TAGORDER = { unscramble(toChars("")) };
    /**
     * Runs during static initialisation. adaptorClass has no initializer, so it is still null
     * here, receives the loaded class and keeps it. A missing class makes initialisation of
     * Adaptors fail.
     */
    public final static String ADAPTOR = (Adaptors.adaptorClass == null
            ? (Adaptors.adaptorClass = loadClass(unscramble(toChars(""))))
            : Adaptors.adaptorClass).getName();
    static Class adaptorClass;
    /**
     * Starts as an empty table, and getAdaptor hands out this same instance rather than a copy.
     */
    private Hashtable adaptors = new Hashtable();

    public Adaptors()
    {
    }

    public Hashtable getAdaptor()
    {
        return adaptors;
    }

    public void setAdaptor(Hashtable adaptor)
    {
        this.adaptors = adaptor;
    }

    public String[] retrieveTagAttributes()
    {
        return null;
    }

    public String[] retrieveParameters()
    {
        return TAGORDER;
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
                lett[0] = (char)(lett[0] ^ 0x16);
            }
            return lett;
        }
    /**
     * Changes the given array in place and interns the result, so equal outputs share one String
     * instance.
     */
    private static String unscramble(char[] cArray) {
            for (int i = 0, length = cArray.length; i < length; i++) {
                switch (i % 5) {
                case 2: cArray[i] = (char)(cArray[i] ^ 0xe); break;
                case 1: cArray[i] = (char)(cArray[i] ^ 0x7); break;
                case 3: cArray[i] = (char)(cArray[i] ^ 0x5d); break;
                case 0: cArray[i] = (char)(cArray[i] ^ 0x4c); break;
                default: cArray[i] = (char)(cArray[i] ^ 0x16); break;
                }
            }
            return (new String(cArray)).intern();
        }
}
