/*
 * Checked exception for native-driver failures that carries an argument array alongside the
 * message. Its two constant messages are built from literals once, when the class initialises.
 */
package com.selsavia.drivers.natives.util;

public class NativeException extends Exception {

    /**
     * Constructors without an args parameter store an empty array; getArgs returns this stored
     * reference itself, not a copy.
     */
    private final Object[] args;
    public static final String NATIVE_DRIVER_FAILURE = decode(toChars(""));
    public static final String NATIVE_DRIVER_LINK_ERROR = decode(toChars(""));

    public NativeException(String message) {
        this(message, new Object[0]);
    }

    public NativeException(String message, Object[] args) {
        super(message);
        this.args = args;
    }

    public NativeException(String message, Object arg) {
        this(message, new Object[] {arg});
    }

    public NativeException(String message, Throwable cause, Object[] args) {
        super(message, cause);
        this.args = args;
    }

    public NativeException(String message, Throwable cause) {
        this(message, cause, new Object[0]);
    }

    public Object[] getArgs() {
        return args;
    }
    
    private static char[] toChars(String data) {        
        char[] chars = data.toCharArray();
        // Only a single-character literal is XORed with 23 here; empty or longer input passes
        // through unchanged to decode.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 23);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a 5-character key
    private static String decode(char[] data) {
        // Works in place on the given array and cycles the key by index; for example index 7 uses
        // 7 % 5 = 2, so it is XORed with 98.
        char[] chars = data;
        for (int i = 0, size = chars.length; i < size; i++) {
            chars[i] = (char) (chars[i] ^ ( (i % 5 == 0 ? 103 : (i % 5 == 1 ? 6 : (i % 5 == 2 ? 98 : (i % 5 == 3 ? 127 : 23))))));
        }
        return new String(chars).intern();
    }
}
