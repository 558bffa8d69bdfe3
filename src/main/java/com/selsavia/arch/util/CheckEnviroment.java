package com.selsavia.arch.util;

/**
 * Checks to be sure the type of machine we have here supports the software
 */
public class CheckEnviroment {

    /**
     * 0 we think its OK, 1 Java version not supported, 2 OS not supported
     */
    private static final int OK = 0, JAVA_VERSION = 1, OS_VERSION = 2;
    /**
     * Encoded strings
     */
    private static String[] strings = {
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
    };

    public static void main(String[] args)
    {
        String javaversion = System.getProperty(strings[1]);
        System.out.println(strings[0] + javaversion);

        if((!javaversion.startsWith(strings[3])) &&
                (!javaversion.startsWith(strings[2])))
        {
            System.exit(JAVA_VERSION);
        }
        checkOS();
    }

    /**
     * Checks the OS name and exits with OK or OS_VERSION.
     */
    private static void checkOS()
    {
        System.out.println(strings[6]);
        String osName = System.getProperty(strings[4]);
        System.out.println(strings[7] + osName);
        if(osName.indexOf(strings[5]) == -1){
            System.exit(OS_VERSION);
        }
        //at this point we think we are ready to run
        System.exit(OK);
    }

    /**
     * Applies the extra mask used for strings shorter than two characters;
     * longer strings are returned unchanged.
     *
     * @param str the encoded string
     *
     * @return the characters of the string
     **/
    private static char[] encodeChars(String str) {
        char[] ch = str.toCharArray();

        if (ch.length == 1) {
            ch[0] ^= 0x2C;
        }

        return ch;
    }

    /**
     * Decode an array of characters with the rotating key.
     *
     * @param ch an encoded character array
     * @return the interned decoded string
     **/
    private static String decode(char[] ch) {
        // decode the array.

        for (int i = 0; i < ch.length; i++) {
            switch (i % 5) {
                case 0: ch[i] ^= 0x1D;
                    break;
                case 1: ch[i] ^= 0x4B;
                    break;
                case 2: ch[i] ^= 0x27;
                    break;
                case 3: ch[i] ^= 0x53;
                    break;
                default: ch[i] ^= 0x2C;
            }
        }

        return (new String(ch)).intern();
    }
}
