/*
 * Parses arguments of the form prefix-char, name, '=', value into a name-to-value map and answers
 * presence and value lookups, with or without a fallback. The public key constants are built at
 * class initialization by passing a literal through encodeChars and then decodeString. The parsing
 * loop and the hasArguments loop both stop early once the static CashlessDriver.loopExit flag is
 * set.
 */
package com.selsavia.drivers;

import java.util.Hashtable;
import java.util.Map;

public class Arguments {
	/**
	 * Each key is produced once when the class loads, and the result is an interned string.
	 */
	public static final String CONFIG_FOLDER = decodeString(encodeChars(""));
	public static final String OUT_FOLDER = decodeString(encodeChars(""));
	public static final String BASE_IP = decodeString(encodeChars(""));
	public static final String MULTICAST_PORT = decodeString(encodeChars(""));
	public static final String MULTICAST_PKG_LEN = decodeString(encodeChars(""));
	public static final String MULTICAST_IP = decodeString(encodeChars(""));
	public static final String SERVER_PORT = decodeString(encodeChars(""));
	public static final String SERVICE_ID = decodeString(encodeChars(""));
	public static final String CALLBACK_ID = decodeString(encodeChars(""));
	
	/**
	 * A raw Hashtable holds the parsed pairs; it rejects null keys and values, which substring
	 * never produces, so a null lookup result always means the name is absent.
	 */
	private final Map map = new Hashtable();

	public Arguments(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("")) {
				// An argument with no '=' is skipped entirely rather than stored with an empty
				// value.
				int pos = args[i].indexOf('=');
				if (pos != -1) {
					// The substring starts at index 1, dropping the first character, so "-port=80"
					// gives name "port" and value "80". A repeated name overwrites the earlier
					// value, and "-x=" stores an empty value.
					String name = args[i].substring(1, pos);
					String value = args[i].substring(pos + 1);
					map.put(name, value);
				}
			}
			// Once loopExit is set, the remaining arguments are left unparsed.
			if (CashlessDriver.loopExit) break;
		}
	}

	/**
	 * This returns true only if every listed name was parsed, so an empty array yields true.
	 */
	public boolean hasArguments(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (!map.containsKey(args[i])) {
				return false;
			}
			if (CashlessDriver.loopExit) break;
		}
		return true;
	}

	public boolean hasArgument(String name) {
		return map.containsKey(name);
	}

	/**
	 * The fallback is returned only when the name was never parsed, since the map cannot hold
	 * null.
	 */
	public String get(String key, String defaultValue) {
		String value = (String) map.get(key);
		if (value == null) {
			value = defaultValue;
		}

		return value;
	}

	/**
	 * This returns null when the name is absent.
	 */
	public String get(String key) {
		return (String) map.get(key);
	}

	// First stage of the XOR string decoding (only applied to single-char strings)
	private static char[] encodeChars(final String paramString)
	  {
	    // toCharArray returns a fresh array, so the in-place XOR never touches the literal. Only a
	    // one-character input is changed, and longer input passes through untouched.
	    final char[] localCharArray = paramString.toCharArray();
	    if (localCharArray.length == 1) {
	      final char[] arrayOfChar1 = localCharArray;
	      arrayOfChar1[0] = ((char)(arrayOfChar1[0] ^ 0x74));
	    }
	    return localCharArray;
	  }
	  
	  // XORs each char with a 5-byte rotating key and interns the result
	  private static String decodeString(final char[] paramArrayOfChar)
	  {
	    // The key cycles with period 5 by index, so index 7 gives 7 % 5 = 2 and key 87, while
	    // index 4 falls to the default, 116. The array is overwritten in place, and an empty array
	    // yields an empty string.
	    for (int i = 0; i < paramArrayOfChar.length; i++)
	    {
	      final char[] arrayOfChar1 = paramArrayOfChar;
	      final int i1 = i;
	      final char c1 = arrayOfChar1[i1];
	      int i2;
	        i2 = i % 5;
	        switch (i2) 
	        {
	        case 0: i2 = 35;break;
	        case 1: i2 = 39;break;
	        case 2: i2 = 87;break;
	        case 3: i2 = 10;break;
	        default: i2 = 116; break;
	        }
	      arrayOfChar1[i1] = ((char)(c1 ^ i2));
	    }
	    return new String(paramArrayOfChar).intern();
	  }
}
