/*
 * Renders one item element, and any items nested inside it, as a compact XML string. Starting a
 * strings[0] tag allocates a fresh non-pretty buffer and writes an opening tag with child tags
 * copied from the item's attributes. Nested items are parsed by new SOItemHandler instances, and
 * their strings are appended through child. The end of the item tag returns the buffer as a string
 * to the parent, which is either another item handler or SOOrderHandler.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.arch.util.xml.handlers.AbstractItemHandler;

public class SOItemHandler extends AbstractItemHandler {
    /**
     * Allocated per item at start, so each handler instance holds one item's XML.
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
            unscramble(stringToChars("")),
            // 4
            unscramble(stringToChars("")),
            // 5
            unscramble(stringToChars("")),
            // 6
            unscramble(stringToChars("")),
            // 7
            unscramble(stringToChars("")),
            // 8
            unscramble(stringToChars("")),
            // 9
            unscramble(stringToChars("")),
            // 10
            unscramble(stringToChars("")),
            // 11
            unscramble(stringToChars(""))
    };

    public void start(String tagName, LightXmlParser.Attributes attrs) {
        if (strings[0].equals(tagName)) {
            xml = new XMLString(1024);
            xml.setPretty(false);
            // fillItemAttributes receives the buffer as its item object, so the item
            // representation here is XML text.
            fillItemAttributes(xml, attrs);
        }
    }

    public void child(String childName, Object child) {
        // The child's value is the string returned by a nested handler's end, appended after this
        // item's own tags.
        if (strings[0].equals(childName)) {
            xml.addXML((String)child);
        }
    }

    public Object end(String tagName) {
        if (strings[0].equals(tagName)) {
            // Only the item's own end tag produces output; other end tags return null.
            return xml.toString();
        }
        return null;
    }

    public LightXmlHandler handlerFor(String tagName) {
        if (strings[0].equals(tagName)) {
            // Each nested item gets a new handler, so its buffer does not overwrite this one.
            return createItemHandler();
        }
        return null;
    }

    protected Object createItem() {
        return new Item();
    }

    protected AbstractItemHandler createItemHandler() {
        return new SOItemHandler();
    }

    protected void fillItemAttributes(Object item, LightXmlParser.Attributes attrs) {
        XMLString xml = (XMLString) item;
        // Opens strings[2] and adds one child tag per attribute, each defaulting to an empty
        // string when missing. addNonZeroTag is used for every value. Three output tags take their
        // value from a differently named attribute (4 to 3, 9 to 6, 10 to 7); the rest reuse the
        // same name.
        xml.addTagDontClose(strings[2]);
        xml.addNonZeroTag(strings[3], toStr(attrs, strings[4], ""));
        xml.addNonZeroTag(strings[6], toStr(attrs, strings[9], ""));
        xml.addNonZeroTag(strings[7], toStr(attrs, strings[10], ""));
        xml.addNonZeroTag(strings[8], toStr(attrs, strings[8], ""));
        xml.addNonZeroTag(strings[1], toStr(attrs, strings[1], ""));
        xml.addNonZeroTag(strings[5], toStr(attrs, strings[5], ""));
        xml.addNonZeroTag(strings[11], toStr(attrs, strings[11], ""));
        xml.closeTag();
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        // One-character arrays get an extra XOR with 55 before unscramble.
        if (chars.length == 1) {
            chars[0] ^= 55;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        // XOR with five position-cycled masks (index modulo 5), then intern.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 84;		break;
                case 1:
                    mask = 70;		break;
                case 2:
                    mask = 106;		break;
                case 3:
                    mask = 58;		break;
                default:
                    mask = 55;		break;	}
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
