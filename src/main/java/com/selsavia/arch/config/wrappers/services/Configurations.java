/*
 * Models a configuration element whose content is a list of configurations, naming one child tag
 * through retrieveParameters and no attributes. Its static strings are built by sending literals
 * through toChars and unscramble. CONFIGURATION is the name of a class loaded with loadClass when
 * the class first initialises.
 */
package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class Configurations implements IXMLalizable
{
    private final static String[] TAGORDER = { unscramble(toChars("")) };
    public final static String CONFIGURATION = (Configurations.configurationClass == null
            ? (Configurations.configurationClass = loadClass(unscramble(toChars(""))))
            : Configurations.configurationClass).getName();
    static Class configurationClass;
    /**
     * Null until setConfiguration is called, so getConfiguration can return null.
     */
    private ArrayList configuration;

    public Configurations()
    {
    }

    public String[] retrieveTagAttributes()
    {
        return null;
    }

    public String[] retrieveParameters()
    {
        return TAGORDER;
    }

    public ArrayList getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(ArrayList configuration)
    {
        this.configuration = configuration;
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // NoClassDefFoundError is an Error, so when it is thrown from the CONFIGURATION
            // initializer it leaves class initialisation unwrapped, and Configurations cannot be
            // used afterwards.
            throw new NoClassDefFoundError(((ClassNotFoundException)e).getMessage());
        }
    }


        private static char[] toChars(String word) {
            char[] lett = word.toCharArray();
            if (lett.length == 1) {
                lett[0] = (char)(lett[0] ^ 0x66);
            }
            return lett;
        }
    /**
     * XORs each character in place with a key picked by its position modulo 5, then interns the
     * result. A one-character input from toChars is XORed with 0x66 and then 0x1a, a net 0x7c.
     */
    private static String unscramble(char[] cArray) {
            for (int i = 0, length = cArray.length; i < length; i++) {
                switch (i % 5) {
                case 3: cArray[i] = (char)(cArray[i] ^ 0x20); break;
                case 1: cArray[i] = (char)(cArray[i] ^ 0x7d); break;
                case 0: cArray[i] = (char)(cArray[i] ^ 0x1a); break;
                case 2: cArray[i] = (char)(cArray[i] ^ 0x2e); break;
                default: cArray[i] = (char)(cArray[i] ^ 0x66); break;
                }
            }
            return (new String(cArray)).intern();
        }
}
