package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.config.wrappers.IUpdatable;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.util.xml.IXMLalizable;
import com.selsavia.arch.util.xml.XmlKey;

import java.util.Hashtable;

/**
 * This is the Wrapper class for the "Section" tag
 */
public class Section implements IXMLalizable, IUpdatable {
    /** Create a static array of Strings for the tag order */
    private final static String[] TAGORDER = new String[]{decodeString(decodeChars(""))};

    /** Create a static array of Strings for the attributes */
    private final static String[] ATTRIBUTES = new String[]{decodeString(decodeChars(""))};

    /** A String of the name of this "Section" tag */
    private String name = null;

    /**
     * Creates a Hashtable to hold the "Parameter" tags for this Section
     *
     */
    private Hashtable parameters = new Hashtable();

    /** Create a static String that holds the Class prefix for the "Parameter" tag */
    public final static String PARAMETER = classForName(decodeString(decodeChars(""))).getName();

    /**
     * The constructor -- init all the variables
     *
     */
    public Section() {
    }

    /**
     * This method gets the <i>name</i> of the section
     *
     * @return The name of the section
     */
    public String getName() {
        return this.name;
    }

    /**
     * This method gets the <i>parameter</i> of the section
     *
     * @return The parameters of the section
     */
    public Hashtable getParameter() {
        return this.parameters;
    }

    /**
     * This method gets the <i>String value</i> of a parameter with the
     * specified <i>name</i> in this <code>Section</code>
     * <p>
     *
     * @param    name    The name of the parameter
     * @return The value of the parameter with the specified name
     */
    public String getParameter(String name) {

        Parameter parameter = (Parameter) (this.parameters.get(name));

        if (parameter != null) {
            return parameter.getValue();
        }
        else {
            return null;
        }
    }

    /**
     * This method gets the <i>String value</i> of a parameter with the
     * specified <i>name</i> in this <code>Section</code> using a default
     * <p>
     *
     * @param    name    The name of the parameter
     * @param    deflt   The default value to report if there is not a value
     * @return The value of the parameter with a specified name
     */
    public String getParameter(String name, String deflt) {

        Parameter parameter = (Parameter) (this.parameters.get(name));

        if (parameter != null && parameter.getValue() != null) {
            return parameter.getValue();
        }
        else {
            return deflt;
        }
    }

    /**
     * This method sets the <i>name</i> of the section
     *
     * @param    _name    The name of this section
     */
    public void setName(String _name) {
        this.name = _name;
    }

    /**
     * This method sets the <i>parameters</i> of the section
     *
     * @param    _parameters    The parameters of this section
     */
    public void setParameter(Hashtable _parameters) {
        this.parameters = _parameters;
    }

    /**
     * This method returns a String representation of this section
     *
     * @return the String representation of this section
     */
    public String toString() {
        return this.name;
    }

    /**
     * This method returns the attributes associated with this
     * class.
     *
     * @return An Array of the attributes associated with this class
     */
    public String[] retrieveTagAttributes() {
        return Section.ATTRIBUTES;
    }

    /**
     * This array returns a list of tags, and the order that they
     * have
     *
     * @return String[] - a Array of String Objects that are the parameters
     */
    public String[] retrieveParameters() {
        return Section.TAGORDER;
    }

    /**
     * Returns a boolean value for a parameter
     *
     * @param parameter the name of the parameter
     * @param deflt the default value if the parameter is missing
     */
    public boolean getParameterAsBoolean(String parameter, boolean deflt) {
        String value = getParameter(parameter);
        if (value == null) {
            return deflt;
        }
        else {
            return (new Boolean(value)).booleanValue();
        }
    }

    /**
     * Returns an int value for a parameter
     *
     * @param parameter the name of the parameter
     * @param deflt the default value if the parameter is missing or not a number
     */
    public int getParameterAsInt(String parameter, int deflt) {
        String value = getParameter(parameter);
        if (value == null) {
            return deflt;
        }
        else {
            try {
                return Integer.parseInt(value, 10);
            }
            catch (Throwable e) {
                return deflt;
            }
        }
    }

    /**
     * retrieve a tag object
     *
     * @param _name the tag name
     * @param _xmlKey the key of the object
     * @return an object referenced by the key
     */
    public Object retrieve(String _name, XmlKey _xmlKey) throws Exception {
        if (Section.ids[0].equals(_name)) {
            return (Parameter) this.parameters.get(_xmlKey.getValue());
        } else {
            throw new XMLException(Section.ids[1], new String[]{_name});
        }
    }

    /** All the localizable Strings are created as static Strings with a key/id.
     * All the ids must be unique */
    private static String[] ids = new String[2];

    /** A static block to load the ids into the Array */
    static
    {
            Section.ids[0] = Section.decodeString(Section.decodeChars(""));
            Section.ids[1] = Section.decodeString(Section.decodeChars(""));
    }

    /**
     * This method returns the Class associated with the name
     *
     * @return The Class associated with the name
     */
    private static Class classForName(String _altname) {
        try {
            return Class.forName(_altname);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // ==============================================================================================
    //                      String decoding
    //

    private static char[] decodeChars(String in) {
        char[] out = in.toCharArray();
        if (out.length == 1) {
            out[0] = (char) (54 ^ out[0]);
            return out;
        }
        else {
            return out;
        }
    }

    private static String decodeString(char[] in) {
        for (int i = 0, len = in.length; i < len; i++) {
            in[i] = (char) (in[i] ^ (i % 5 == 0 ? 67 : (i % 5 == 1 ? 33 : (i % 5 == 2 ? 124 : (i % 5 == 3 ? 96 : 54)))));
        }
        return (new String(in)).intern();
    }

}
