/*
 * Console check of the native clock through NativeUtil. It reads the current date and time, sets a
 * fixed value and reads it back, then restores the reading taken at the start, printing each step.
 */
package com.selsavia.drivers.natives.util;

public class UpdateTime {
    private static String[] strs = {
            decode(decode("")),
            decode(decode("")), decode(decode("")),
            decode(decode("")), decode(decode("")),
            decode(decode("")),
            decode(decode("")) };

    public static void main(String args[]) {
        try {
            NativeUtil n = NativeUtil.getInstance();
            String updateTo = null, originalTime = null;
            originalTime = n.getDateTime();
            System.out.println(strs[4] + originalTime + "");
            System.out.println(strs[1]);
            // A failed set throws here, before the clock is changed, so no restore is needed. The
            // later restore's own result is not checked, and any Exception is printed to standard
            // output.
            if (n.setDateTime(strs[3]) == false) {
                throw new RuntimeException(strs[5]);
            }
            updateTo = n.getDateTime();
            System.out.println(strs[0] + updateTo + "");
            System.out.println(strs[6]);
            n.setDateTime(originalTime);
            updateTo = n.getDateTime();
            System.out.println(strs[2] + updateTo + "");
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * A one-character input is XORed with 0x14; any other input passes unchanged into the second
     * stage.
     */
    private final static char[] decode(String targetString) {
        char[] chars = targetString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ (char) 0x14);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that cycles by index modulo 5 (0x0C, 0x40, 0x1E,
     * 0x2C, 0x14), then interns the result.
     */
    private final static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char aKey;
            switch (i % 5) {
            case 0:
                aKey = (char) 0xC;
                break;
            case 1:
                aKey = (char) 0x40;
                break;
            case 2:
                aKey = (char) 0x1E;
                break;
            case 3:
                aKey = (char) 0x2C;
                break;
            default:
                aKey = (char) 0x14;
            }
            chars[i] = (char) (chars[i] ^ aKey);
        }
        return new String(chars).intern();
    }

    public static int flagValue;
}
