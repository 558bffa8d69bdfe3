package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.Hashtable;

public class Language implements IXMLalizable {
	
    /**
     * The parent language. <b>Optional.</b>
     */
    private String parent;
        
    /**
     * The hashtable containing the special names for this language.
     */
    private Hashtable productName;
        
    /**
     * The access to the main language code.
     * @return language code
     */
    public String getCode() {
        return code;
    }
    
    /**
     * The access to the readable language description (Francais, English, ...)
     * @return language description
     */
    public String getName() {
        return name;
    }
    
    /**
     * The access to the parent language code. 
     * @return parent language code
     */
    public String getParent() {
        return parent;
    }
            
    public Hashtable getProductName() {
        return productName;
    }

    /** Returns the special product name specified for this language.<br>
     * If no special product name exists, the returned value is null!
     * @param productCode The product for which we search the name.
     * @return the product name element or null if not found.
     */
    public ProductName getProductName(final String productCode) {
        return (ProductName) productName.get(productCode);
    }

    /** Sets the language code.
     * It is the unique key in the database.
     */
    public void setCode(final String code) {
        this.code = code;
    }
    
    /** Sets the language name.
     * It is the readable language name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /** Sets the parent language key.<b>Optional.</b>
     */
    public void setParent(String parent) {
        this.parent = parent;
    }
            
    public void setProductName(Hashtable productName) {
        this.productName = productName;
    }

    /**
     * Standard toString()
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return getCode();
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
    ////////////////////////////////////////////////////////////////////////
    
   //Name & values for the TAG attributes
    private static final String ATTRIBUTES[] =
             {
            decodeString(encodedChars("")),
            decodeString(encodedChars("")),
            decodeString(encodedChars(""))
            };
    
    static Class productNameClass;
    /**
     * The element name.
     */
    public static final String PRODUCTNAME = productNameClass == null ? (productNameClass = loadClass(decodeString(encodedChars("")))).getName() : productNameClass.getName();
    
    //Elements
    
    /**
     * The language code (key in the language database).
     */
    private String code;
    
    /**
     * This is a readable description of the language code, i.e. "English, Francais"
     */
    private String name;              

    //methods

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
    {
        out.writeObject(code == null ? null : code.intern());
        out.writeObject(name == null ? null : name.intern());
        out.writeObject(parent == null ? null : parent.intern());
        out.writeObject(productName);
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
    {
        code = (String)in.readObject();
        name = (String)in.readObject();
        parent = (String)in.readObject();
        productName = (Hashtable)in.readObject();
    }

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
			array[0] ^= 0x12;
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
					key = 112; break;
                case 1:
					key = 62; break;
                case 2:
					key = 11; break;
                case 3:
					key = 2; break;
                default:
					key = 18; break;
			}
            array[i] ^= key;
		}
		return new String(array).intern();
	}
}
