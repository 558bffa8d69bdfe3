/*
 * Holds the Section objects of one configuration type and answers parameter lookups by section and
 * parameter name, either exact or ignoring case, with string or int defaults. Lookups read the
 * private sections table, which starts empty and can be replaced or cleared through setSection.
 * retrieve lets the XML loader fetch a section for a child tag after checking the tag against
 * tagNames. The strings are built at class load by toChars and then unscramble.
 */
package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.config.wrappers.IUpdatable;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.util.xml.IXMLalizable;
import com.selsavia.arch.util.xml.XmlKey;

import java.util.Hashtable;
import java.util.Iterator;

public class Configuration implements IXMLalizable, IUpdatable
{
    public final static String SECTION = (Configuration.sectionClass == null
            ? (Configuration.sectionClass = loadClass(unscramble(toChars(""))))
            : Configuration.sectionClass).getName();
    static Class sectionClass;

    private final static String[] TAGORDER = { unscramble(toChars("")) };

    private final static String[] ATTRIBUTES = { unscramble(toChars("")), unscramble(toChars("")) };
    private String type;
    private String imports;

    private Hashtable sections = new Hashtable();

    public static int counter = 0;

    public Configuration()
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

    /**
     * Scans every section in turn and compares names ignoring case, so a request for main finds a
     * section named Main that Hashtable.get would miss. If two names differ only by case,
     * whichever the table's iteration yields first wins.
     */
    public String getParameterIngnoreCase(String pSectionName, String pParameterName)
    {
        Section section = null;
        Parameter parameter = null;

        if(sections == null)
            return null;

        for(Iterator iter = sections.values().iterator(); iter.hasNext(); )
        {
            section = (Section) iter.next();

            if(section.getName().equalsIgnoreCase(pSectionName))
                break;

            // Cleared on each miss so that, after the loop, null means no name matched, even
            // though the loop variable held the last entry.
            section = null;
        }

        if(section == null)
            return null;
        Hashtable parameters = section.getParameter();

        if(parameters == null)
            return null;

        for(Iterator iter = parameters.values().iterator(); iter.hasNext(); )
        {
            parameter = (Parameter) iter.next();
            if(parameter.getName().equalsIgnoreCase(pParameterName))
                break;

            parameter = null;
        }

        if(parameter == null)
            return null;

        if(parameter.getValue() == null)
            return null;

        return parameter.getValue();
    }

    /**
     * Final, so subclasses cannot change it. It returns defaultValue untouched when sections is
     * null or lacks sectionName; otherwise it passes both the parameter name and the default to
     * Section.getParameter.
     */
    public final String getParameter(String sectionName, String parameterName, String defaultValue)
    {
        String rvalue = defaultValue;
        Section section = null;
        if (sections != null && sections.containsKey(sectionName))
        {
            section = (Section)sections.get(sectionName);
            rvalue = section.getParameter(parameterName, defaultValue);
        }
        return rvalue;
    }

    public final String getParameter(String sectionName, String parameterName)
    {
        return getParameter(sectionName, parameterName, null);
    }

    public final int getParameterAsInt(String sectionName, String parameterName, int defaultValue)
    {
        // Asks for a null default so a missing value can be told apart and the int default used.
        // For example, 12 gives 12, while 12a or an absent value gives defaultValue.
        String param = getParameter(sectionName, parameterName, null);
        int rvalue = defaultValue;
        if (param != null)
        {
            try
            {
                rvalue = Integer.parseInt(param);
            }
            catch (Exception e)
            {
                // not a number: keep the default value
            }
        }

        return rvalue;
    }

    public String[] retrieveTagAttributes()
    {
        return ATTRIBUTES;
    }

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

    public String getImports()
    {
        return imports;
    }

    public void setImports(String imports)
    {
        this.imports = imports;
    }

    public Object retrieve(String key, XmlKey insertionPoints)
    throws Exception
    {
        // Only the second tagNames entry is accepted as a key. Any other key raises XMLException
        // with the first entry as its message key and the rejected key as its argument.
        if (!tagNames[1].equals(key))
            throw new XMLException(tagNames[0], new String[]{key});

        // The insertion point's value is used as the section name, and a name with no entry
        // returns null.
        return (Section)sections.get(insertionPoints.getValue());
    }
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // NoClassDefFoundError is unchecked, so the SECTION initializer needs no try block;
            // thrown during class initialization, it leaves the class unusable.
            throw new NoClassDefFoundError(((ClassNotFoundException)e).getMessage());
        }
    }


        private static char[] toChars(String word) {
            char[] lett = word.toCharArray();
            if (lett.length == 1) {
                lett[0] = (char)(lett[0] ^ 0x69);
            }
            return lett;
        }
    private static String unscramble(char[] cArray) {
            for (int i = 0, length = cArray.length; i < length; i++) {
                switch (i % 5) {
                case 0: cArray[i] = (char)(cArray[i] ^ 0x77); break;
                case 2: cArray[i] = (char)(cArray[i] ^ 0x23); break;
                case 3: cArray[i] = (char)(cArray[i] ^ 0x11); break;
                case 1: cArray[i] = (char)(cArray[i] ^ 0x8); break;
                default: cArray[i] = (char)(cArray[i] ^ 0x69); break;
                }
            }
            return (new String(cArray)).intern();
        }

    /**
	 * Error message key and the only key accepted by retrieve.
	 */
	private static String[] tagNames = {
		unscramble(toChars(""))
		, unscramble(toChars(""))
	};
}
