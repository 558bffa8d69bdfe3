/*
 * Builds a map of products keyed by product code from a parsed product-database XML stream. Start
 * of the strings[0] tag creates the map, and strings[1] elements are handed to a fresh
 * ProductHandler whose finished Product comes back through child. The map is returned from end
 * once it is called with a null tag name. Tag names are held in a static table decoded once when
 * the class loads.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.handlers.AbstractProductDbHandler;
import com.selsavia.arch.util.xml.handlers.AbstractProductHandler;

import java.util.HashMap;
import java.util.Map;

public class ProductDbHandler extends AbstractProductDbHandler {
    /**
     * Replaced by a new map at each strings[0] start, so products collect in the map from the most
     * recent start.
     */
    private Map productDb;
    private final int precision;
    /**
     * Index 0 is the database tag and index 1 the product tag; each entry passes through
     * stringToChars and then unscramble when the class is initialised.
     */
    private static String[] strings = new String[] {
            // 0
            unscramble(stringToChars("")),
            // 1
            unscramble(stringToChars(""))
    };

    public ProductDbHandler() {
        // Defaults to a precision of 2, which each ProductHandler uses to scale prices.
        this(2);
    }

    public ProductDbHandler(int precision) {
        this.precision = precision;
    }

    public void start(String tagName, LightXmlParser.Attributes attrs) {
        if (strings[0].equals(tagName)) {
            productDb = (Map) createProductDb();
            fillProductDbAttributes(productDb, attrs);
        }
    }

    /**
     * A null child means the product handler skipped that element, so nothing is stored.
     * Non-bundles are always stored, but bundles only when they have components. A repeated
     * product code replaces the earlier entry.
     */
    public void child(String childName, Object child) {
        if (strings[1].equals(childName)) {
            Product product = (Product) child;
            if (product == null) {
                return;
            }
            if (!product.isBundle() || (product.isBundle() && product.hasComponents())) {
                productDb.put(product.getProductCode(), product);
            }
            // skip adding the bundles that do not have components
        }
    }

    public Object end(String tagName) {
        // Only the call with a null tag name yields the map; every named end tag returns null.
        return tagName == null ? productDb : null;
    }

    public LightXmlHandler handlerFor(String tagName) {
        if (strings[0].equals(tagName)) {
            // The database tag is handled by this same instance, while each product gets a new
            // ProductHandler carrying this precision.
            return createProductDbHandler();
        } else if (strings[1].equals(tagName)) {
            return createProductHandler();
        }
        return null;
    }

    protected Object createProductDb() {
        return new HashMap();
    }

    protected void fillProductDbAttributes(Object productDb, LightXmlParser.Attributes attrs) {
        // nothing by default
    }

    protected AbstractProductDbHandler createProductDbHandler() {
        return this;
    }

    protected AbstractProductHandler createProductHandler() {
        return new ProductHandler(precision);
    }

    /**
     * Only a one-character array gets an extra XOR with 62 before unscramble; longer or empty
     * arrays pass through unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 62;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        // Each char is XORed with one of five masks chosen by its position modulo 5, so index 7
        // uses the case-2 mask; the result is interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 39;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
