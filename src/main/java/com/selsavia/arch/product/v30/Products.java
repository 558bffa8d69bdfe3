/*
 * Wraps a raw Hashtable of products behind a getter and setter that pass the reference through
 * unchanged. Loading the class also fixes the constant PRODUCT: a string is turned into
 * characters, put through a per-position XOR, resolved with Class.forName and reduced to its class
 * name.
 */
package com.selsavia.arch.product.v30;

import java.util.Hashtable;

/*****************************************************************
 *               Product collection definition
 ****************************************************************/

public class Products {

	/**
	 * Null until setProduct is called; the raw type lets keys and values of any type in.
	 */
	private Hashtable product = null;

    public static final String PRODUCT;

    static Class productClass;

    static {
// Runs once at class load; a failed lookup throws NoClassDefFoundError and leaves Products
// unusable.
PRODUCT = (productClass == null ? (productClass = loadClass(deobfuscate(obfuscatedChars("")))) : productClass).getName();
    }

	public Hashtable getProduct() {
		return product;
	}

	public void setProduct(Hashtable product) {
		this.product = product;
	}

    static Class loadClass(String className) {
        try{
            return Class.forName(className);
        } catch(ClassNotFoundException cnf) {
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }

    private static char[] obfuscatedChars(String value) {
        char[] result = value.toCharArray();
        if(result.length == 1) {
            result[0] ^= 0x1C;
        }
        return result;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String deobfuscate(char[] value) {
        char[] tmp = value;
        int i = 0;
        for(int size = tmp.length; size > i; i++, size = size) {
            char[] chars = tmp;
            int index = i;
            char current = chars[index];
            int key;
            switch(i % 5) {
                case 0: {
                    key = '&';
                    break;
                }
                case 1: {
                    key = '\u0019';
                    break;
                }
                case 2: {
                    key = 'e';
                    break;
                }
                case 3: {
                    key = '\u0017';
                    break;
                }
                default: {
                    key = 28;
                }
            }
            chars[index] = (char)(current ^ key);
        }

        // The caller's array has been changed in place; intern lets equal results share one
        // String.
        return new String(tmp).intern();
    }

}
