package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is the Wrapper class for the "UsedService" tag
 */
public class UsedService implements IXMLalizable {

    /** Create a static array of Strings for the tag order */
    private final static String[] TAGORDER = new String[]{decodeString(decodeChars(""))};

    /** Create a static array of Strings for the attributes */
    private final static String[] ATTRIBUTES = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /** A String of the serviceType of this "UsedService" tag */
    private String serviceType = null;

    /** A String of the route Name to reference for smaller xml files */
    private String routeTo = null;

    /**
     * The constructor
     */
    public UsedService() {
        this.members = new ArrayList();
    }

    /** Creates an ArrayList to hold the "Member" tags for this UsedService */
    private ArrayList members;//(Member)

    /** Create a static String that holds the Class prefix for the "Member" tag */
    public static final String MEMBER = classForName(decodeString(decodeChars(""))).getName();

    /**
     * This method gets the <i>members</i> of the UsedService
     *
     * @return The members of the UsedService
     */
    public ArrayList getMember() {
        return this.members;
    }

    /**
     * This method gets the <i>serviceType</i> of the UsedService
     *
     * @return The serviceType of the UsedService
     */
    public String getServiceType() {
        return this.serviceType;
    }

    /**
     * This method sets the <i>members</i> of the UsedService
     *
     * @param m    The members of this UsedService
     */
    public void setMember(ArrayList m) {
        this.members = m;
    }

    /**
     * This method sets the <i>serviceType</i> to the UsedService
     *
     * @param s    The serviceType of this UsedService
     */
    public void setServiceType(String s) {
        this.serviceType = s;
    }

    /**
     * This method gets a String representation of this UsedService
     *
     * @return String - a String representation of this object.
     */
    public String toString() {
        return this.serviceType;
    }

    /**
     * This method gets the <i>routeTo</i> of the UsedService
     *
     * @return The routeTo of the UsedService
     */
    public String getRouteTo() {
        return this.routeTo;
    }

    /**
     * This method sets the <i>routeTo</i> to the UsedService
     *
     * @param r     The routeTo of this UsedService
     */
    public void setRouteTo(String r) {
        this.routeTo = r;
    }

    /**
     * This method returns the attributes associated with this
     * class.
     *
     * @return A Array of the attributes associated with this class
     */
    public String[] retrieveTagAttributes() {
        return UsedService.ATTRIBUTES;
    }

    /**
     * This array returns a list of tags, and the order that they
     * have
     *
     * @return String[] - a Array of String Objects that are the parameters
     */
    public String[] retrieveParameters() {
        return UsedService.TAGORDER;
    }

    /**
     * Contains a Member tag
     *
     * @param _key - the member key to look for
     * @return true if a member with this key exists
     */
    public boolean containsMember(String _key) {
        return getMember(_key) != null;
    }

    /**
     * Returns the member with the given key by a linear search
     *
     * @param _key - the member key to look for
     * @return the member, or null if not found
     */
    public Member getMember(String _key) {
        Member m = null;
        for (Iterator it = members.iterator(); it.hasNext(); ) {
            m = (Member) it.next();
            if (m.getKey(this.getServiceType()).equals(_key) && Configuration.counter == 0) {
                break;
            }
            else {
                m = null;
            }
        }
        return m;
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
            out[0] = (char) (39 ^ out[0]);
            return out;
        }
        else {
            return out;
        }
    }

    private static String decodeString(char[] in) {
        for (int i = 0, len = in.length; i < len; i++) {
            in[i] = (char) (in[i] ^ (i % 5 == 0 ? 37 : (i % 5 == 1 ? 35 : (i % 5 == 2 ? 84 : (i % 5 == 3 ? 57 : 39)))));
        }
        return (new String(in)).intern();
    }

}
