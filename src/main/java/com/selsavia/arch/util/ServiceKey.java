/*
 * Builds and parses string keys made of a prefix, a numeric part and an offset joined by
 * KEY_SEPARATOR. getKey keeps the last four digits of a local key's number. getNonAccountingKey
 * keeps six digits and adds the messages[2] marker. getId and getServiceKey cut a key down to the
 * text before the separator. The static parsers getIdNumber and getSequenceString read the parts
 * before and after the separator, removing the messages[0] pattern before parsing. Each instance
 * holds only its prefix; the default prefix is messages[3].
 */
package com.selsavia.arch.util;

import com.selsavia.arch.exception.unrecoverable.NumberFormatException;
import com.selsavia.arch.util.types.NumberFormatHelper;
import com.selsavia.arch.util.types.NumberHelper;

/**
 * Key generator used to manage properly database services
 */

public class ServiceKey {
    /**
     * The only instance state; prepended to every key built here, and getPrefix() returns its
     * first three characters.
     */
    private String prefix;
    /**
     * messages[0] is a regex removed before parsing numbers; [1] is the text for an empty
     * sequence; [2] is the marker in non-accounting keys; [3] is the default prefix.
     */
    private static String[] messages = {
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars(""))
    };
    public static final String KEY_SEPARATOR = "";
    
    public ServiceKey() {

        // Same default prefix that getRef() uses.
        prefix = messages[3];
    }
    
    public ServiceKey(String keyPrefix) {
        prefix = keyPrefix;
    }
    
    public static ServiceKey getRef() {
        return new ServiceKey(messages[3]);
    }
    
    public static ServiceKey getRef(String keyPrefix) {
        return new ServiceKey(keyPrefix);
    }

    public String getKey(String oriental_local_Key) {
        // Offset defaults to 0.
        return getKey(oriental_local_Key, 0);
    }

    public String getKey(String oriental_local_Key, long offset) {
        String result = null;
        // Only a local key without a separator is converted; a key that already has one yields
        // just prefix + separator.
        if (oriental_local_Key.indexOf(KEY_SEPARATOR) < 0) {
            String localKey;
            String localDay = String.valueOf(getIdNumber(oriental_local_Key));
            // Keeps the last four digits, so number 123456 gives "3456"; shorter numbers such as
            // 42 are padded on the left by NumberHelper to four characters.
            if (localDay.length() > 4) {
                localKey = localDay.substring(localDay.length() - 4);
            } else
                localKey = NumberHelper.setZerosOnLeft(localDay, 4);
            result = prefix + localKey + KEY_SEPARATOR + offset;
        } else
            result = prefix + KEY_SEPARATOR;
        return result;
    }
    
    /**
     * Unlike getKey, there is no separator check, so any key is parsed through getIdNumber.
     */
    public String getNonAccountingKey(String oriental_local_Key, long offset) {
        String localKey;
        String localDay = String.valueOf(getIdNumber(oriental_local_Key));
        // Keeps the last six digits, so 1234567 gives "234567".
        if (localDay.length() > 6 ) {
            localKey = localDay.substring(localDay.length() - 6);
        } else {
                int length = localDay.length();
                for (int i = length; i < 6; i++) {
                        localDay="" + localDay;
                }
                localKey = localDay;
        }
        // The messages[2] marker sits between the digits and the separator, distinguishing these
        // keys from getKey's.
        return prefix + localKey + messages[2] + KEY_SEPARATOR + offset;
    }
    
    public String getId(String key) throws NumberFormatException {
        String result = null;
        // A key without a separator is returned unchanged by getServiceKey; otherwise the result
        // is prefix + separator.
        if (key.indexOf(KEY_SEPARATOR) < 0)
            result = getServiceKey(key);
        else
            result = prefix + KEY_SEPARATOR;
        return result;
    }
    
    public static long getIdNumber(String key) throws NumberFormatException  {
	// Null gives -1 instead of an exception.
	if (key == null) return -1;
		
        String instr = null;
        long id =0;
        String keyPrefix = null;
        // Only text before the first separator is parsed.
        int keyPrefixpos = key.indexOf(KEY_SEPARATOR);
        if (keyPrefixpos >= 0){
        	keyPrefix = key.substring(0, keyPrefixpos);
        	instr = keyPrefix;
        }else instr  = key;
        // If removing the pattern leaves nothing, the whole part goes to NumberFormatHelper.
        // Otherwise Long.parseLong is used, which throws java.lang.NumberFormatException on
        // non-digits rather than the imported class.
        keyPrefix = instr.replaceAll(messages[0], "");
        if(keyPrefix == null  || keyPrefix.length() == 0) {
        	id = NumberFormatHelper.getNumericalRepresentation(instr);
        } else {
		    id = Long.parseLong(keyPrefix);
	    }

        return id;
    }
    
	public static long getSeqNumber(String key) throws NumberFormatException {
		// Parses the text returned by getSequenceString.
		return Long.parseLong(getSequenceString(key));
	}

	public static String getSequenceString(String key) throws NumberFormatException {
		String trimZeros = null;
		int keyPrefixpos = key.indexOf(KEY_SEPARATOR);
		if (keyPrefixpos >= 0) {
			trimZeros = key.substring(keyPrefixpos + 1);
		} else
			trimZeros = key;
		trimZeros = trimZeros.replaceAll(messages[0], "");
		// If nothing remains after removing the pattern, the method throws with messages[1] and
		// the leftover text.
		if (trimZeros != null && trimZeros.length() != 0)
			return trimZeros;
		throw new NumberFormatException(messages[1], trimZeros);
	}

	public static String getPrefix(String key) {
		// Returns the first three characters; a key shorter than three throws
		// StringIndexOutOfBoundsException.
		return key.substring(0, 3);
	}

	public String getPrefix() {
		return prefix.substring(0, 3);
	}

	public String getOnlyNumericalParts(String key) {
		// Drops the three-character prefix, then removes every separator, which replaceAll treats
		// as a regex.
		String result = key.substring(3);
		result = result.replaceAll(KEY_SEPARATOR, "");
		return result;
	}

	public String getService(String localKey) {
		// Builds a key with offset 0, then getId reduces it.
		return getId(getKey(localKey));
	}

	public String getService(long localId) {
		return getId(getKey(Long.toString(localId)));
	}
	
	/**
	 * Returns everything before the first separator, or the whole key when there is none.
	 */
	public static String getServiceKey(String localKey) {
	    String key = null;
	    int keyIndex = localKey.indexOf(KEY_SEPARATOR);
	    if (keyIndex >= 0)
	        key = localKey.substring(0, keyIndex);
	    else
	        key = localKey;
	    return key;
	}
        
        /**
         * Returns the string's characters; only a single-character array has its one character
         * XORed with 0x68.
         */
        private static char[] toChars(String s) {
		char[] chars                            = s.toCharArray();
                if(chars.length == 1)
                    chars[0]                    ^= 0x68;
                return chars;
        }
        
        // XOR-decodes an obfuscated string literal with a rotating five-value key
        private static String decode(char[] chars) {
                // Each character is XORed in place with a key picked by index mod 5: 0x13, 0x5f,
                // 0x4f, 0x71, 0x68 in turn. The result is interned.
                int max                         = chars.length;
                for(int i = 0; i < max; i++) {
                        int mod                 = i % 5;
                        int keyCharacter        = 0;
                        switch(mod) {
                                case 1: {
                                        keyCharacter = 0x5f;
                                        break;
                                }
                                case 2: {
                                        keyCharacter = 0x4f;
                                        break;
                                }
                                case 3: {
                                        keyCharacter = 0x71;
                                        break;
                                }
                                case 4: {
                                        keyCharacter = 0x68;
                                        break;
                                }
                                default: {
                                        keyCharacter = 0x13;
                                        break;
                                }
                        }
                        int result              = chars[i] ^ keyCharacter;
                        chars[i]                = (char) result;
                }
                return new String(chars).intern();
        }
}
