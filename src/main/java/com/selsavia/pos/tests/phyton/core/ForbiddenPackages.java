/*
 * Holds the package-name prefixes that JarClassLoader refuses to load. PythonScriptInterpreter
 * passes this array to the loader's constructor. Each element is built at class initialisation by
 * passing a literal through toChars and then decrypt.
 */
package com.selsavia.pos.tests.phyton.core;

//--------------------------------

/**
 * Packages whose classes must not be loaded.
 */
public class ForbiddenPackages
{
    
    /** Prohibited packages. */
    public static final String[] packages = { decrypt(toChars(""))
    };
    
    /**
     * A one-character input has its character XORed with a fixed value. Empty or longer inputs
     * come back unchanged. toCharArray returns a fresh array, so the source string is never
     * altered.
     */
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
         if(c.length == 1)
              c[0] ^= (char)1;
         return c;
    }
    
    /**
     * XORs each character in place with one of five fixed values picked by index mod 5, so indexes
     * 0, 5 and 10 share a value. Interning lets equal results share one String instance.
     */
    private static String decrypt(char[] c) {
         int single = c.length;
         for(int i = 0; i < single; i++) {
              switch(i % 5) {
                   case 0 : {
                        c[i] ^= (char)5;
                        break;
                   }
                   case 1 : {
                        c[i] ^= (char)27;
                        break;
                   }
                   case 2 : {
                        c[i] ^= (char)96;
                        break;
                   }
                   case 3 : {
                        c[i] ^= (char)24;
                        break;
                   }
                   default : {
                        c[i] ^= (char)1;
                   }
              }
         }
         return new String(c).intern();
    }
}
