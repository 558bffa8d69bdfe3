/*
 * Checked exception for channel failures. Its two public message constants are built at class load
 * by running toChars and then decode on a literal.
 */
package com.selsavia.arch.util.channel;

public class ChannelException extends Exception {

    public static final String CHANNEL_SIZE_REACHED = decode(toChars(""));
    public static final String CHANNEL_WRONG_CLASS = decode(toChars(""));
    
    public ChannelException(String message) {
        super(message);
    }
    
    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
    

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string gets this extra XOR with 0x25.
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        // Each character is XORed in place with a key chosen by its index modulo 5, and the result
        // is interned.
        for (int i=0, j=chars.length; i<j; ++i) {
            char key;
            switch (i % 5) {
            case 0:
                key = 103;
                break;
            case 1:
                key = 101;
                break;
            case 2:
                key = 41;
                break;
            case 3:
                key = 63;
                break;
            default:
                key = 37;
            }
            chars[i] ^= key;
        }
        
        return new String(chars).intern();
    }

}
