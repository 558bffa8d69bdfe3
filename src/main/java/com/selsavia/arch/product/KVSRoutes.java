package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

/** Handles the KVS routes configuration.
 */
public class KVSRoutes implements IXMLalizable {
	
    /**
     * The collection of routes
     */
    private ArrayList route;
    
    /**
	 * Accessor for route attribute.
	 * @return route attribute
	 */
	public ArrayList getRoute() {
		return route;
	}

	/**
	 * Setter for route attribute.
	 * @param route The route attribute to set
	 */
	public void setRoute(final ArrayList route) {
		this.route = route;
	}

	/**
     * @return NULL
     */
    public String[] retrieveTagAttributes() {
        return null;
    }

    /**
     * @return the array of parameters for the toXML() method.
     */
    public String[] retrieveParameters() {
        return TAGORDER;
    }

    ////////////////////////////////////////////////////////////////////////

    static Class routeClass;
    public static final String ROUTE = routeClass == null ? (routeClass = loadClass(decodeString(encodedChars("")))).getName() : routeClass.getName();
    
    private static final String TAGORDER[] =
            {
            decodeString(encodedChars(""))
            };
    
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
			array[0] ^= 0x3f;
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
					key = 123; break;
                case 1:
					key = 69; break;
                case 2:
					key = 81; break;
                case 3:
					key = 68; break;
                default:
					key = 63; break;
			}
            array[i] ^= key;
		}
		return new String(array).intern();
	}
}
