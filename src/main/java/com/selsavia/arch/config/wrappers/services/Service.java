package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * This is the Wrapper class for the "Service" tag
 */
public class Service implements IXMLalizable {
    /** Create a static array of Strings for the tag order */
    private final static String[] TAGORDER = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /** Create a static array of Strings for the attributes */
    private final static String[] ATTRIBUTES = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /** A String of the name of this "Service" tag */
    private String name = null;

    /** A String of the types of this "Service" tag */
    private String type = null;

    /** A String of the classname of this "Service" tag */
    private String classname = null;

    /** A UsedServices pointer */
    private UsedServices forwardServices = null;

    /** A Adaptor pointer */
    private Adaptors adaptors = null;

    /** A Configuration pointer */
    private Configuration configuration = null;

    /** The startonload flag */
    private boolean startonload = false;

    /** The quitOnFail flag, this will stop the system on a failure */
    private boolean quitOnFail = false;

    //----------------------------------------------- Constructors ----------------------------------------------------

    /**
     * The constructor -- init all the variables
     *
     */
    public Service() {
        int flag = Configuration.counter;
        // bumps a shared counter when the configuration flag is set
        if (flag != 0) {
            RecoverableException.counter++;
        }
    }

    //-------------------------------------------- Public methods ----------------------------------------------------------

    /**
     * This method gets the <i>classname</i> of the service
     *
     * @return The classname of the service
     */
    public String getClassname() {
        return this.classname;
    }

    /**
     * This method gets the <i>name</i> of the service
     *
     * @return The name of the service
     */
    public String getName() {
        return this.name;
    }

    /**
     * This method gets the <i>type</i> of the service
     *
     * @return The type of the service
     */
    public String getType() {
        return this.type;
    }

    /**
     * This method sets the <i>classname</i> of the service
     *
     * @param _classname    The classname of this service
     */
    public void setClassname(String _classname) {
        this.classname = _classname;
    }

    /**
     * This method sets the <i>name</i> of the service
     *
     * @param _name    The name of this service
     */
    public void setName(String _name) {
        this.name = _name;
    }

    /**
     * This method sets the <i>type</i> of the service
     *
     * @param _type    The type of this service
     */
    public void setType(String _type) {
        this.type = _type;
    }

    /**
     * This method returns the key of this service
     *
     * @return String - the key of this service, or null if the type or name is not set
     */
    public String getKey() {
        String ID = null;
        if (type != null && name != null) {
            ServiceKey serviceKey = ServiceKey.getRef(this.type);
            ID = serviceKey.getId(serviceKey.getKey(this.name));
        }
        return ID;
    }

    /**
     * This method gets the <i>usedServices</i> of the service
     *
     * @return The UsedServices of the service
     */
    public UsedServices getUsedServices() {
        return this.forwardServices;
    }

    /**
     * This method sets the <i>UsedService</i> to the service
     *
     * @param f    The UsedServices of this service
     */
    public void setUsedServices(UsedServices f) {
        this.forwardServices = f;
    }

    /**
     * This method gets the <i>Adaptors</i> of the service
     *
     * @return The Adaptor of the service
     */
    public Adaptors getAdaptors() {
        return this.adaptors;
    }

    /**
     * This method sets the <i>Adaptors</i> to the service
     *
     * @param a    The add'l parameters to pass to the service
     */
    public void setAdaptors(Adaptors a) {
        this.adaptors = a;
    }

    /**
     * This method gets the <i>Configuration</i> of the service
     *
     * @return The Configuration of the service
     */
    public Configuration getConfiguration() {
        return this.configuration;
    }

    /**
     * This method sets the <i>Configuration</i> to the service
     *
     * @param c    The Configuration of this service
     */
    public void setConfiguration(Configuration c) {
        this.configuration = c;
    }

    /**
     * This method gets the <i>startonload</i> flag of the service
     *
     * @return The startonload of the service
     */
    public boolean getStartonload() {
        return this.startonload;
    }

    /**
     * This method sets the <i>startonload</i> flag to the service
     *
     * @param s   The startonload flag
     */
    public void setStartonload(boolean s) {
        this.startonload = s;
    }

    /**
     * This method is a designated toString for this class
     *
     * @return String - a String object that represents this class
     */
    public String toString() {
        ServiceKey serviceKey = ServiceKey.getRef(this.type);
        return serviceKey.getId(serviceKey.getKey(this.name));
    }

    /**
     * This method gets the <i>quitOnFail</i> flag of the service
     *
     * @return The quitOnFail of the service
     */
    public boolean getQuitOnFail() {
        return this.quitOnFail;
    }

    /**
     * This method sets the <i>quitOnFail</i> flag to the service
     *
     * @param b    A boolean to stop the system if the service fails
     */
    public void setQuitOnFail(boolean b) {
        this.quitOnFail = b;
    }

    public String[] retrieveTagAttributes() {
        return Service.ATTRIBUTES;
    }

    public String[] retrieveParameters() {
        return Service.TAGORDER;
    }

    // ==============================================================================================
    //                      String decoding
    //

    private static char[] decodeChars(String in) {
        char[] out = in.toCharArray();
        if (out.length == 1) {
            out[0] = (char) (28 ^ out[0]);
            return out;
        }
        else {
            return out;
        }
    }

    private static String decodeString(char[] in) {
        for (int i = 0, len = in.length; i < len; i++) {
            in[i] = (char) (in[i] ^ (i % 5 == 0 ? 8 : (i % 5 == 1 ? 122 : (i % 5 == 2 ? 109 : (i % 5 == 3 ? 27 : 28)))));
        }
        return (new String(in)).intern();
    }

}
