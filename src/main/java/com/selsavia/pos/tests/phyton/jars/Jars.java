/*
 * Supplies the jar file names that PythonScriptInterpreter hands to JarClassLoader, which opens
 * each one inside its jar directory. The names are produced at class initialisation through
 * toChars and decrypt.
 */
package com.selsavia.pos.tests.phyton.jars;

/**
 * Names of jars whose classes are allowed to be loaded.
 */
public class Jars
{
    
    public static int counter = 0;
    
    /** Names of jars to be loaded. */
    public static final String[] jarFiles = { decrypt(toChars(""))
    };
    
    /**
     * A one-character input has its character XORed with a fixed value. Other lengths are returned
     * as copied.
     */
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
         if(c.length == 1)
              c[0] ^= '8';
         return c;
    }
    
    /**
     * Cycles through five XOR values by position mod 5, so position 7 gets the same value as
     * position 2. The result is interned so equal names share one instance.
     */
    private static String decrypt(char[] c) {
         int single = c.length;
         for(int i = 0; i < single; i++) {
              switch(i % 5) {
                   case 0 : {
                        c[i] ^= (char)37;
                        break;
                   }
                   case 1 : {
                        c[i] ^= (char)13;
                        break;
                   }
                   case 2 : {
                        c[i] ^= (char)96;
                        break;
                   }
                   case 3 : {
                        c[i] ^= (char)94;
                        break;
                   }
                   default : {
                        c[i] ^= (char)56;
                   }
              }
         }
         return new String(c).intern();
    }
}
