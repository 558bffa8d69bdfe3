/*
 * Reports whether the operating-system name contains a text given as the first workflow argument.
 * A static initializer reads a system property, whose key comes from decode, and caches it
 * lowercased. execute lowercases the argument and does a substring test against that cache, and
 * getOSName returns the same cached value. The other IBusinessObject methods do no work.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosVerifyOSName implements IBusinessObject {
    //~ Constants ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    private static final Log LOG = LogFactory.getLog(PosVerifyOSName.class);

    /** parameter position of the OS name to look for. */
    private static final int PARAM_OS_CODE = 0;

    //get the os name
    private static final String OS_NAME;

    /**
     * These two decoded constants label the parts of execute's debug line. Static initializers run
     * in source order, so they are set before the static block further down.
     */
    private static String[] strings = {decode(toChars("")), decode(toChars(""))};
    
    //~ Methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~


    /**
     * @see IBusinessObject#execute(String[])
     */
    public boolean execute(String[] args)  throws RecoverableException  {
    	
        boolean retval = false;
        // At least one argument is checked for before index 0 is read.
        ParameterAssertionHelper.validateMinimumIncomingParameters(args, 1);
        String toCheck =
            ParameterAssertionHelper.parseToString(args, PARAM_OS_CODE);
        // Lowercasing the argument to match the lowercased cache makes the test ignore case. With
        // a cached name "abc def", an argument "DEF" becomes "def", indexOf gives 4 and execute
        // returns true. An empty argument gives indexOf 0 and also returns true.
        toCheck = toCheck.toLowerCase();
        LOG.debug(strings[0] + toCheck + strings[1] + OS_NAME);
        //os_name already in lowercase
        if (OS_NAME.indexOf(toCheck) >= 0) {
        	retval = true;
        }
        return retval;
    }
   

    public static String getOSName() {
		return OS_NAME;
    }


    /* (non-Javadoc)
     * @see IBusinessObject#open()
     */
    public boolean open() {
        return true;
    }

    /* (non-Javadoc)
     * @see IBusinessObject#close()
     */
    public void close() {
    }

    /* (non-Javadoc)
     * @see IBusinessObject#getProperties()
     */
    public int getProperties() {
        return 0;
    }
    

    /* (non-Javadoc)
     * @see IBusinessObject#getAuthorization()
     */
    public String getAuthorization(String function) {
        return BusinessObjectHelper.getAuthorization(this, function);
    }
    
    //do static initialization
    static {    	
    	String toObfuscate = decode(toChars(""));
    	// getProperty returns null when the property is unset, so the property must exist for
    	// class loading to succeed.
    	OS_NAME = System.getProperty(toObfuscate).toLowerCase();
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character strings get this extra XOR before decode; longer ones pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    // Decodes a string constant with the rotating xor key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by position every five characters: index 7 gives 7 % 5 = 2, so key
            // 98.
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
