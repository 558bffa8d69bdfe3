/*
 * Compares a session value, found by the key name in the first parameter, against the second
 * parameter, ignoring case. The second parameter is first read as a list and matched entry by
 * entry. If no entry matches, it is read again as a single string and compared whole. A null
 * session value passes only when the list is null or holds just the placeholder constant; in every
 * other case a null value fails.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SessionContext;

/**
 * Check if the value of the property in session is in a list of values
 * [property-name] [string] [comma separated list of acceptable values]
 * or is equal to [value]
 */
public class PosCheckSessionProperty implements IBusinessObject {

    /**
     * A one-entry list equal to this constant is treated the same as a missing list when the
     * session has no value for the key.
     */
    private static String  placeholder = decodeString(decodeChars(""));
    public boolean execute(String[] parameters) throws RecoverableException {
        // Two parameters are required: the session key name, and the expected value or list of
        // values.
        ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 2);
        String sessionKeyName = ParameterAssertionHelper.parseToString(parameters, SESSION_KEY_NAME);
        String currentValue = (String) SessionContext.getInstance().get(sessionKeyName);
        //Checking for the placeholder value with no property set.
        String[] acceptableValues = ParameterAssertionHelper.parseToStringArray(parameters, PROPERTY_VALUE);
        if ((acceptableValues == null || (acceptableValues.length == 1 && placeholder.equals(acceptableValues[0]))) && currentValue == null) {
            return true;
        }
        //Checking if its a list.
        if (acceptableValues != null && currentValue != null) {
            for (int i = 0; i < acceptableValues.length; i++) {
                if (currentValue.equalsIgnoreCase(acceptableValues[i])) {
                    return true;
                }
                if (BusinessObjectHelper.debugFlag) {
                    break;
                }
            }
        }
        // The second parameter is parsed again as one string, with the extra true argument, so a
        // case-insensitive match on the whole text can still succeed after no list entry matched.
        String expectedValue = ParameterAssertionHelper.parseToString(parameters, PROPERTY_VALUE, true);
        if (currentValue != null && currentValue.equalsIgnoreCase(expectedValue)) {
            return true;
        } else {
            return false;
        }

    }

    public boolean open() {
        return true;
    }

    public void close() { }

    public int getProperties() {
        return 1;
    }

    public String getAuthorization(String command) {
        return BusinessObjectHelper.getAuthorization(this, command);
    }

    // Reverses the XOR encoding of the string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    /**
     * A one-character input has already had the extra XOR with 0x13 in decodeChars. Here five keys
     * cycle by index modulo 5, and the result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Parameter positions: the session key name first, then the value or list.
     */
    private static final int SESSION_KEY_NAME = 0;
    private static final int PROPERTY_VALUE = 1;
}
