/*
 * Writes a custom-info element into an XMLString owned by the enclosing order handler, instead of
 * building a separate object. Starting a strings[1] tag opens that tag in the shared buffer
 * without closing it. Each strings[0] child it routes to itself then adds attributes to the
 * currently open tag.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.arch.util.xml.handlers.AbstractCustomInfoHandler;

public class SOCustomInfoHandler extends AbstractCustomInfoHandler {
    /**
     * Shared with SOOrderHandler, so attributes written here land in the order's XML at the
     * current position.
     */
    private XMLString xml;
    private static String[] strings = new String[] {
            // 0
            unscramble(stringToChars("")),
            // 1
            unscramble(stringToChars("")),
            // 2
            unscramble(stringToChars("")),
            // 3
            unscramble(stringToChars(""))
    };

    public SOCustomInfoHandler(XMLString xml) {
        this.xml = xml;
    }

    public void start(String tagName, LightXmlParser.Attributes attrs) {
        // The tag is opened without closing it so that the following info elements can still add
        // their attributes to it.
        if (strings[1].equals(tagName)) {
            xml.addTagDontClose(strings[1]);
        } else if (strings[0].equals(tagName)) {
            fillInfoAttributes(attrs);
        }
    }

    public LightXmlHandler handlerFor(String tagName) {
        if (strings[0].equals(tagName)) {
            return this;
        }
        return null;
    }

    protected void fillInfoAttributes(LightXmlParser.Attributes attrs) {
        // The strings[3] attribute is always written. The strings[2] value is read with false and
        // written only when toStr returns non-null, so a missing value adds no empty attribute.
        xml.addAttribute(strings[3], toStr(attrs, strings[3], true));
        String pattern = toStr(attrs, strings[2], false);
        if (pattern != null) {
            xml.addAttribute(strings[2], pattern);
        }
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        // One-character arrays get an extra XOR with 36 before unscramble.
        if (chars.length == 1) {
            chars[0] ^= 36;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        // Each char is XORed with a mask selected by its position modulo 5, and the string is
        // interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 17;		break;
                case 1:
                    mask = 76;		break;
                case 2:
                    mask = 46;		break;
                case 3:
                    mask = 80;		break;
                default:
                    mask = 36;		break;	}
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
