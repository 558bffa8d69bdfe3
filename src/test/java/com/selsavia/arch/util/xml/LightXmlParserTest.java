/*
 * Drives LightXmlParser.parse with a tree of LightXmlHandler subclasses. For each element, the
 * parent's handlerFor picks the child's handler, start receives the attributes, value receives
 * text, and end returns the element's object, which the parent takes in child. The object built
 * for the document element goes to Root, and Root's end result is what parse returns. The tests
 * cover nested and self-closing elements, a declaration and a comment before the root, CDATA,
 * skipping of elements without a handler, and the line reported for malformed input.
 */
package com.selsavia.arch.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selsavia.arch.util.xml.LightXmlParser.Attributes;
import com.selsavia.arch.util.xml.LightXmlParser.XMLFormatException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LightXmlParserTest {

    /**
     * Builds "code xqty:name" for each item and the list of them for the order, as the product handlers do:
     * an element's handler gets its attributes and children, and the text of a child element comes to the
     * parent's value().
     */
    static class ItemHandler extends LightXmlHandler {
        /**
         * start and value set these, and end joins them. text stays null when the item has no name
         * child, as the item with code 200 shows.
         */
        private String code, qty, text;

        public void start(String path, Attributes attrs) {
            code = attrs.getValue("code");
            qty = attrs.getValue("qty");
        }

        public void value(String path, Attributes attrs, char[] buffer, int start, int length) {
            // Only the name child's text is kept, and trim removes the spaces around " Big Mac ".
            if ("name".equals(path)) {
                text = new String(buffer, start, length).trim();
            }
        }

        public void child(String childPath, Object child) {
        }

        public LightXmlHandler handlerFor(String childPath) {
            // Returning null means the name child gets no handler of its own, yet the test still
            // expects its text to reach this handler's value with the path "name".
            return null;
        }

        public Object end(String path) {
            // For the first item this gives "100 x2:Big Mac".
            return code + " x" + qty + ":" + text;
        }
    }

    static class OrderHandler extends LightXmlHandler {
        /**
         * Collects the items' end results in document order.
         */
        final List items = new ArrayList();
        String key;

        public void start(String path, Attributes attrs) {
            // The key is read only when a path is given.
            if (path != null) {
                key = attrs.getValue("key");
            }
        }

        public void value(String path, Attributes attrs, char[] buffer, int start, int length) {
        }

        public void child(String childPath, Object child) {
            items.add(child);
        }

        public LightXmlHandler handlerFor(String childPath) {
            // Only item children get a handler, so any other child of the order is skipped.
            return "item".equals(childPath) ? new ItemHandler() : null;
        }

        public Object end(String path) {
            // The key followed by the list's toString, for example "A17[100 x2:Big Mac, ...]".
            return key + items;
        }
    }

    static class Root extends LightXmlHandler {
        Object order;

        public void start(String path, Attributes attrs) {
        }

        public void value(String path, Attributes attrs, char[] buffer, int start, int length) {
        }

        public void child(String childPath, Object child) {
            // Keeps the latest child's result, here the single order element.
            order = child;
        }

        public LightXmlHandler handlerFor(String childPath) {
            return "order".equals(childPath) ? new OrderHandler() : null;
        }

        public Object end(String path) {
            return order;
        }
    }

    @Test
    public void readsNestedElementsAttributesAndText() throws Exception {
        // The parser must pass over the declaration and the comment before the root. The second
        // item is self-closing, and the third item's CDATA keeps its angle brackets as plain text.
        String xml = "<?xml version=\"1.0\"?>\n"
                + "<!-- saved by the till -->\n"
                + "<order key=\"A17\" pos=\"3\">\n"
                + "  <item code=\"100\" qty=\"2\"><name> Big Mac </name></item>\n"
                + "  <item code=\"200\" qty=\"1\"/>\n"
                + "  <item code=\"300\" qty=\"4\"><name><![CDATA[Fries <large>]]></name></item>\n"
                + "</order>\n";

        Object result = LightXmlParser.parse(xml, new Root());

        // The pos attribute is never read, and the self-closing item gives null for its name.
        assertEquals("A17[100 x2:Big Mac, 200 x1:null, 300 x4:Fries <large>]", result);
    }

    @Test
    public void unknownElementsAreSkippedAndAttributesCounted() throws Exception {
        final List sizes = new ArrayList();
        // This Root gives every child an OrderHandler whose start records the attribute count, so
        // sizes.get(0) belongs to the order element.
        Root root = new Root() {
            public LightXmlHandler handlerFor(String childPath) {
                return new OrderHandler() {
                    public void start(String path, Attributes attrs) {
                        sizes.add(Integer.valueOf(attrs.size()));
                        super.start(path, attrs);
                    }
                };
            }
        };
        // note and its nested x are children of order that the inherited handlerFor refuses. They
        // and their contents are skipped, so items stays empty and the result is just the key.
        Object result = LightXmlParser.parse("<order a=\"1\" b=\"2\" key=\"K\"><note><x/></note></order>", root);
        assertEquals("K[]", result);
        // All three attributes are counted, not only the key that is read.
        assertEquals(Integer.valueOf(3), sizes.get(0));
    }

    @Test
    public void malformedDocumentsAreRejectedWithTheirLine() throws Exception {
        assertRejected("<order key=\"A\">\n<item code=\"1\">\n</order>", 3);   // closing tag does not match
        assertRejected("<order\nkey='A'></order>", 2);                        // values take double quotes only
        assertRejected("<order key=\"A\n\"></order>", 2);                     // no line break inside a value
        assertRejected("no markup at all", 1);
    }

    /**
     * Passes only when parse throws XMLFormatException and getLine gives the expected line,
     * counted from 1.
     */
    private static void assertRejected(String xml, int line) throws Exception {
        try {
            LightXmlParser.parse(xml, new Root());
            fail("accepted: " + xml);
        } catch (XMLFormatException e) {
            assertEquals(line, e.getLine());
        }
    }

    @Test
    public void withoutHandlerNothingIsBuilt() throws Exception {
        // The cast selects the parse overload that takes a LightXmlHandler, and with null that
        // overload returns null.
        assertNull(LightXmlParser.parse("<order key=\"A\"><item code=\"1\"/></order>", (LightXmlHandler) null));
    }
}
