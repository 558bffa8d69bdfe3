/*
 * Holds a list of Bun entries, each with an id, name, display priority, buffer quantity, buffer
 * time and status, for the IXMLalizable machinery. Its static names are built at class load:
 * maskedChars turns a string into chars, unscramble XORs each char with a five-value key picked by
 * position and interns the result, and BUN passes one through classForName, caching the Class in
 * bunClass.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class BunBuffer implements IXMLalizable {
    /**
     * bunClass has no initializer, so it is still null when this runs, and the Class assigned here
     * is not reset later in static initialization.
     */
    public static final String BUN = (BunBuffer.bunClass == null ? (BunBuffer.bunClass =
            classForName(unscramble(maskedChars("")))) : BunBuffer.bunClass).getName();

    private static final String[] ATTRIBUTES = {unscramble(maskedChars("")),
                                                unscramble(maskedChars("")),
                                                unscramble(maskedChars("")),
                                                unscramble(maskedChars(""))};

    private ArrayList bunList;

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setBun(ArrayList x) {
        bunList = x;
    }

    public ArrayList getBun() {
        return bunList;
    }

    public static class Bun implements IXMLalizable {
        private int id;
        private String name = "";
        private int displayPriority;
        private int qtyBuffer;
        private int bufferTime;
        private String status;

        public String[] retrieveParameters() {
            return null;
        }

        public String[] retrieveTagAttributes() {
            // Returns the shared static array itself, so changing its elements affects every Bun.
            return BunBuffer.ATTRIBUTES;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String x) {
            status = x;
        }

        public int getBufferTime() {
            return bufferTime;
        }

        public void setBufferTime(int x) {
            bufferTime = x;
        }

        public int getDisplayPriority() {
            return displayPriority;
        }

        public void setDisplayPriority(int x) {
            displayPriority = x;
        }

        public int getId() {
            return id;
        }

        public void setId(int x) {
            id = x;
        }

        public String getName() {
            return name;
        }

        public void setName(String x) {
            name = x;
        }

        public int getQuantityToBuffer() {
            return qtyBuffer;
        }

        public void setQuantityToBuffer(int x) {
            qtyBuffer = x;
        }
    }

    public String[] retrieveParameters() {
        return null;
    }

    public String[] retrieveTagAttributes() {
        return null;
    }

    static Class classForName(String x) {

        try {
            return Class.forName(x);
        } catch (ClassNotFoundException ex) {
            // Wraps the checked exception in an Error so that static field initializers can call
            // this method.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    private static char[] maskedChars(String s) {
        char result[] = s.toCharArray();
        // Only a one-char input gets this step; with unscramble's key of 24 at position 0, that
        // char ends up XORed with 55.
        if (result.length == 1)
            result[0] ^= (char) 47;
        return result;
    }

    private static String unscramble(char result[]) {
        for (int i = 0,
                 iMax =
                 result.length; i < iMax; i++) {

            // Position 7 gives 7 % 5 = 2, so the mask is 76; the default branch is never taken.
            int maskIndex = i % 5;
            int mask = 47;
            switch (maskIndex) {
                case 4:
                    mask = 47;
                    break;
                case 3:
                    mask = 35;
                    break;
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 76;
                    break;
                default:

                    break;
            }
            result[i] ^= (char) mask;
        }

        return new String(result).intern();
    }

    static Class bunClass;

}
