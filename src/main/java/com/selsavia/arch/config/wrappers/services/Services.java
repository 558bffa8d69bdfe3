package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.config.wrappers.IUpdatable;
import com.selsavia.arch.util.xml.XmlKey;

import java.util.Hashtable;

/**
 * This is the Wrapper class for the "Services" tag
 */
public class Services implements IUpdatable {
    /** Create a static String that holds the Class prefix for the "Service" tag */
    public static final String SERVICE = classForName(decodeString(decodeChars(""))).getName();

    /**
     * Creates a Hashtable to hold the "Service" tags for this section
     *
     */
    private Hashtable services = new Hashtable();

    //----------------------------------------------- Constructors ----------------------------------------------------

    /**
     * The constructor -- init all the variables
     *
     */
    public Services() {
    }

    //-------------------------------------------- Public methods ----------------------------------------------------------

    /**
     * This method gets the <i>services</i> of the forward section
     *
     * @return The services of the forward section
     */
    public Hashtable getService() {
        return this.services;
    }

    /**
     * This method sets the <i>services</i> of the forward section
     *
     * @param    _services    The services of the forward section
     */
    public void setService(Hashtable _services) {
        this.services = _services;
    }

    public Object retrieve(String _name, XmlKey _xmlKey) throws Exception {
        return this.services.get(_xmlKey.getValue());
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
            out[0] = (char) (101 ^ out[0]);
            return out;
        }
        else {
            return out;
        }
    }

    private static String decodeString(char[] in) {
        for (int i = 0, len = in.length; i < len; i++) {
            in[i] = (char) (in[i] ^ (i % 5 == 0 ? 77 : (i % 5 == 1 ? 46 : (i % 5 == 2 ? 33 : (i % 5 == 3 ? 58 : 101)))));
        }
        return (new String(in)).intern();
    }

}
