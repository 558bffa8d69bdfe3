package com.selsavia.arch.config.wrappers.services;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * This is the Wrapper class for the "UsedServices" tag
 */
public class UsedServices implements Serializable {
    /** Create a static String that holds the Class prefix for the "UsedService" tag */
    public static final String USEDSERVICE = classForName(decodeString(decodeChars(""))).getName();

    /**
     * Creates a Hashtable to hold the "UsedService" tags for this section
     *
     */
    private Hashtable forewardServices = new Hashtable();

    //----------------------------------------------- Constructors ----------------------------------------------------

    /**
     * The constructor -- init all the variables
     *
     */
    public UsedServices() {
    }

    //-------------------------------------------- Public methods ----------------------------------------------------------

    /**
     * This method gets the <i>usedServices</i> of the forward section
     *
     * @return The services of the forward section
     */
    public Hashtable getUsedService() {
        return this.forewardServices;
    }

    /**
     * This method gets the <i>usedService</i> of the forward section,
     * following its routeTo reference if one is set
     *
     * @param key    The key of the used service
     * @return The used service, or null if not found
     */
    public UsedService getUsedService(String key) {
        UsedService forward = (UsedService) forewardServices.get(key);
        if (forward == null) {
            return null;
        }
        else {
            if (forward.getRouteTo() != null) {
                forward = (UsedService) forewardServices.get(forward.getRouteTo());
            }
        }
        return forward;
    }

    /**
     * This method sets the <i>usedService</i> of the forward section
     *
     * @param    u    The services of the forward section
     */
    public void setUsedService(Hashtable u) {
        this.forewardServices = u;
    }

    /**
     * Returns the class from a classname
     *
     * @param _altname the classname
     * @return Class of classname
     */
    static Class classForName(String _altname) {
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
            out[0] = (char) (69 ^ out[0]);
            return out;
        }
        else {
            return out;
        }
    }

    private static String decodeString(char[] in) {
        for (int i = 0, len = in.length; i < len; i++) {
            in[i] = (char) (in[i] ^ (i % 5 == 0 ? 118 : (i % 5 == 1 ? 124 : (i % 5 == 2 ? 101 : (i % 5 == 3 ? 11 : 69)))));
        }
        return (new String(in)).intern();
    }

}
