/*
 * Holds a code, a force-flags string and a raw ArrayList of pairs, each passed in and out by
 * reference without checks, and toString returns the code. Loading the class also sets VMEAL_PAIRS
 * to the name of a class found through Class.forName from a string put through a one-character XOR
 * and then a per-position XOR.
 */
package com.selsavia.arch.product.v30;

import java.util.ArrayList;

public class Vmeal {

    private String code;
    /**
     * Null until setVMEAL_Pairs runs; the raw list accepts elements of any type, so readers must
     * cast.
     */
    private ArrayList pairs = null;
    private String forceFlags;

    public static final String VMEAL_PAIRS;

    static Class cachedVmealPairsClass;

    static {
VMEAL_PAIRS = (cachedVmealPairsClass == null ? (cachedVmealPairsClass = loadClass(deobfuscate(obfuscatedChars("")))) : cachedVmealPairsClass).getName();
    }

    public String getVMEAL_Code() {
        return code;
    }
    public String getVMEAL_ForceFlags() {
        return forceFlags;
    }
    public ArrayList getVMEAL_Pairs() {
        return pairs;
    }
    public void setVMEAL_Code(String code) {
        this.code = code;
    }
    public void setVMEAL_ForceFlags(String forceFlags) {
        this.forceFlags = forceFlags;
    }
    public void setVMEAL_Pairs(ArrayList pairs) {
        this.pairs = pairs;
    }
    
    /**
     * Goes through the getter, so a code that was never set yields null.
     */
    public String toString() {
    	return getVMEAL_Code();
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
            result[0] ^= 0x22;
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
            // No case handles position 1, so positions 1 and 4 both take the default key.
            switch(i % 5) {
                case 0: {
                    key = 'F';
                    break;
                }
                case 2: {
                    key = 'J';
                    break;
                }
                case 3: {
                    key = ')';
                    break;
                }
                default: {
                    key = 34;
                }
            }
            chars[index] = (char)(current ^ key);
        }

        return new String(tmp).intern();
    }

}
