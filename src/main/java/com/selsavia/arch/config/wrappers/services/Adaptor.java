/*
 * Describes one adaptor element: its name, type, imports text, start-on-load flag and a table of
 * Section objects keyed by name. The main section is found under a fixed static key. The XML
 * mapper reads it through a four-entry attribute list and a one-entry tag list. All names, and the
 * class looked up for SECTION, are built at class load by toChars and then unscramble.
 */
package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.Hashtable;

public class Adaptor implements IXMLalizable
{
    /**
     * Runs before sectionClass in source order, but that field has no initializer, so it stays
     * null until this line sets it, and loadClass runs once during class initialization.
     */
    public final static String SECTION = (Adaptor.sectionClass == null
            ? (Adaptor.sectionClass = loadClass(unscramble(toChars(""))))
            : Adaptor.sectionClass).getName();

    static Class sectionClass;

    private final static String[] TAGORDER = { unscramble(toChars("")) };

    private final static String[] ATTRIBUTES = { unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")) };

    private boolean startonload = false;
    private String name = null;
    private String type;
    private String imports;
    /**
     * Starts as an empty table, so getMainSection returns null rather than failing; setSection may
     * replace the table with null.
     */
    private Hashtable sections = new Hashtable();
    private static String mainSectionName = unscramble(toChars(""));

    public Adaptor()
    {
    }

    public Hashtable getSection()
    {
        return sections;
    }

    public void setSection(Hashtable section)
    {
        this.sections = section;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean getStartonload()
    {
        return startonload;
    }

    public void setStartonload(boolean startonload)
    {
        this.startonload = startonload;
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

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String toString()
    {
        // Falls back to type when no name is set, and gives null if both are unset.
        return name == null ? type : name;
    }

    public String getImports()
    {
        return imports;
    }

    public void setImports(String imports)
    {
        this.imports = imports;
    }

    public Section getMainSection()
    {
        // Returns null when the table was set to null or has no entry under mainSectionName. A
        // value of another type stored there would throw ClassCastException.
        return sections == null ? null : (Section)sections.get(mainSectionName);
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
                // A one-character string is XORed with 0x2f here and with 0x50 at index 0 of
                // unscramble, a net XOR of 0x7f.
                lett[0] = (char)(lett[0] ^ 0x2f);
            }
            return lett;
        }
    private static String unscramble(char[] cArray) {
            for (int i = 0, length = cArray.length; i < length; i++) {
                switch (i % 5) {
                case 1: cArray[i] = (char)(cArray[i] ^ 0x5a); break;
                case 2: cArray[i] = (char)(cArray[i] ^ 0x33); break;
                case 3: cArray[i] = (char)(cArray[i] ^ 0x5c); break;
                case 0: cArray[i] = (char)(cArray[i] ^ 0x50); break;
                default: cArray[i] = (char)(cArray[i] ^ 0x2f); break;
                }
            }
            return (new String(cArray)).intern();
        }
}
