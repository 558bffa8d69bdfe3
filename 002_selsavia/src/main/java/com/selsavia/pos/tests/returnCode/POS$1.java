package com.selsavia.pos.tests.returnCode;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class POS$1 extends WindowAdapter {
    private final POS owner;
    private static String message = toText(toChars(""));

    POS$1(POS pos) {
        owner = pos;
    }

    public void windowClosing(WindowEvent e) {
        System.out.println(message);
        System.exit(0);
    }

    // first decoding step: single-character strings get their character flipped
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 19;
        }
        return chars;
    }

    // second decoding step: XOR with a repeating five-value key
    private static String toText(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0: {
                    key = 27;
                    break;
                }
                case 1: {
                    key = 41;
                    break;
                }
                case 2: {
                    key = 42;
                    break;
                }
                case 3: {
                    key = 96;
                    break;
                }
                default: {
                    key = 19;
                    break;
                }
            }
            chars[i] = ((char)(chars[i] ^ key));
        }
        return new String(chars).intern();
    }

}
