/*
 * Holds the names database model: a table of language entries, a version string and two schema
 * attributes. It also keeps a process-wide current instance, reached through getInstance and
 * replaceable through setInstance. Product names live separately in a transient map filled by
 * addProductName, which default Java serialization skips. The static name array and the LANGUAGE
 * class name are computed once, during class initialization.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.Hashtable;
import java.util.Map;

public class NamesDb implements IXMLalizable {    
    /**
     *  The language element array of the database
     */
    private Hashtable language;
    
    /**
     * The version number.
     */
    private String version;
    
    /**
     * Name & values for the TAG attributes
     */
    private static final String ATTRIBUTES[] =
            {
            decodeString(encodedChars("")),
            decodeString(encodedChars("")),
            decodeString(encodedChars(""))
            };

    /////////////this stuff is to handle product names////////////////// 
    private transient Map productNames = new Hashtable();    

    /**
     * This is created eagerly at class load, so getInstance returns null only after setInstance
     * has been passed null.
     */
    private static transient NamesDb instance = new NamesDb();
    
    public static NamesDb getInstance()
    {
    	return instance;
    }
    
    public static void setInstance(NamesDb in)
    {
    	instance = in;
    }
    
    public void addProductName(String code, String friendly_long, String friendly_short,
										String english)
    {
    	// Each code maps to a three-element array ordered long, short, English name. A repeated
    	// code replaces the earlier entry, and a null code makes Hashtable.put throw
    	// NullPointerException.
    	productNames.put(code, new String[]{friendly_long, friendly_short, english});
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    
    static Class languageClass;
    /**
     * Tells what XMLalizable has to unmarshall to construct this object
     * during calls to parse().
     */
    //Element name

    public static final String LANGUAGE = languageClass == null ? (languageClass = loadClass(decodeString(encodedChars("")))).getName() : languageClass.getName();

    private String xmlns_xsi;
    private String xsi_noNamespaceSchemaLocation;

    public Hashtable getLanguage() {
        return language;
    }

    public void setLanguage(Hashtable language) {
        this.language = language;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getXmlns_xsi() {
        return xmlns_xsi;
    }

    public String getXsi_noNamespaceSchemaLocation() {
        return xsi_noNamespaceSchemaLocation;
    }

    public void setXmlns_xsi(String xmlns_xsi) {
        this.xmlns_xsi = xmlns_xsi;
    }

    public void setXsi_noNamespaceSchemaLocation(String xsi_noNamespaceSchemaLocation) {
        this.xsi_noNamespaceSchemaLocation = xsi_noNamespaceSchemaLocation;
    }

    /**
     * The access to tag names in XML format
     * @return String attributes array
     */
    public String[] retrieveTagAttributes() {
        return ATTRIBUTES;
    }

    /**
     * @return NULL (no String param)
     */
    public String[] retrieveParameters() {
        return null;
    }

    /**
     * Turns a missing class into NoClassDefFoundError. Because LANGUAGE calls this during static
     * initialization, the error surfaces the first time NamesDb is initialized.
     */
    static Class loadClass(final String className)
    {
    	try
    	{
    		return Class.forName(className);
    	}
    	catch(ClassNotFoundException cnfe)
    	{
    		throw new NoClassDefFoundError(cnfe.getMessage());
    	}
    }    
	private static char[] encodedChars(String str)
	{	
		char[] array = str.toCharArray();
		if (array.length == 1)
		{
			array[0] ^= 0x67;
		}
		return array;
	}
	
	private static String decodeString(final char[] array)
	{
		for(int i=0, len=array.length; i<len; ++i)
		{
			int key;
			// The key depends on the index modulo 5: index 6 gives 6 % 5 = 1, so key 123 is used.
			// Interning then lets equal decoded names share one instance.
			switch(i % 5)
			{
                case 0:
					key = 94; break;
                case 1:
					key = 123; break;
                case 2:
					key = 77; break;
                case 3:
					key = 67; break;
                default:
					key = 103; break;
			}
            array[i] ^= key;
		}
		return new String(array).intern();
	}
}
