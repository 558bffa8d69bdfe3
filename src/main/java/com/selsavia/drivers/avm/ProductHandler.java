/*
 * Turns one product element into a Product, or into nothing when its status attribute does not
 * match IProduct.STATUSCODE[1]. The start callback sets attributes, the price slot and the current
 * component group. The value callback fills code, prices, family group and display order from text
 * tags. Component elements go to a ComponentHandler created with the current group type, and their
 * results land in the component or can-add lists via child. The skipping flag, set at the product
 * start, suppresses text handling and nested handlers until the product end tag clears it.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.datatypes.IPricing;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.handlers.AbstractComponentHandler;
import com.selsavia.arch.util.xml.handlers.AbstractProductHandler;

import java.math.BigDecimal;

public class ProductHandler extends AbstractProductHandler {
    private Product product;
    /**
     * Index into IPricing.PRICECODE set by each strings[5] start; it is not reset between
     * products, so a price tag uses whatever slot was set last.
     */
    private int priceIndex = -1;
    /**
     * True from a rejected product's start tag until its end tag, so a following product in the
     * same stream is processed again.
     */
    private boolean skipping = false;
    /**
     * Set at the start of a strings[4], strings[6] or strings[7] group and read when a component
     * handler is created; only the end of strings[7] resets it to OTHER.
     */
    private int componentType = Component.OTHER;
    private final int precision;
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
            unscramble(stringToChars("")),
            // 12
            unscramble(stringToChars("")),
            // 13
            unscramble(stringToChars("")),
            // 14
            unscramble(stringToChars("")),
            // 15
            unscramble(stringToChars("")),
            // 16
            unscramble(stringToChars("")),
            // 17
            unscramble(stringToChars("")),
            // 18
            unscramble(stringToChars("")),
            // 19
            unscramble(stringToChars("")),
            // 20
            unscramble(stringToChars("")),
            // 21
            unscramble(stringToChars(""))
    };

    public static class InvalidProductException extends RuntimeException {
        public InvalidProductException(String message) {
            super(message);
        }
    }

    public ProductHandler() {
        this(2);
    }

    public ProductHandler(int precision) {
        this.precision = precision;
    }

    public void start(String tagName, LightXmlParser.Attributes attrs) {
        if (strings[16].equals(tagName)) {
            // A status other than IProduct.STATUSCODE[1] marks the whole element as skipped, and
            // no Product is created for it.
            if (!toStr(attrs, strings[17], true).equals(IProduct.STATUSCODE[1])) {
                skipping = true;
                return;
            }
            product = (Product)createProduct();
            fillProductAttributes(product, attrs);
        }
        if (strings[5].equals(tagName)) {
            // Maps the strings[11] attribute to a position in IPricing.PRICECODE, passing 0 as the
            // third argument to findIndex.
            priceIndex = StringHelper.findIndex(IPricing.PRICECODE, toStr(attrs, strings[11], true), 0);
        }
        if (strings[4].equals(tagName)) {
            componentType = Component.COMPOSITION;
        }
        if (strings[6].equals(tagName)) {
            componentType = Component.CHOICE;
        }
        if (strings[7].equals(tagName)) {
            componentType = Component.CAN_ADD;
        }
        // A parameter tag is matched by its strings[12] name. Two names, when their strings[13]
        // flag is true, set exclusion flags and return early. Every other name, including those
        // two when the flag is false, is stored as a custom parameter.
        if (strings[1].equals(tagName)) {
            String name = toStr(attrs, strings[12], "");
            if (strings[14].equals(name) && toBool(attrs, strings[13])) {
                product.setExcludeFromAVM(true);
                return;
            }
            if (strings[15].equals(name) && toBool(attrs, strings[13])) {
                product.setExcludeFromPromotion(true);
                return;
            }
            product.setCustomParameter(name, toStr(attrs, strings[13], true));
        }
    }

    public void child(String childName, Object child) {
        // Components seen while componentType is CAN_ADD go to the can-add list; all others,
        // whatever the group, go to the components list.
        if (strings[2].equals(childName) && componentType == Component.CAN_ADD) {
            product.getCanAdds().add(child);
        } else if (strings[2].equals(childName)) {
            product.getComponents().add(child);
        }
    }

    public void value(String tagName, LightXmlParser.Attributes attrs, char[] chars, int offset, int length) {
        // Text inside a skipped product is ignored, so the rejected element never reaches
        // fillProductTags.
        if (skipping) {
            return;
        }
        fillProductTags(product, tagName, attrs, valueOrNull(chars, offset, length));
    }

    public Object end(String tagName) {
        // Closing a strings[7] group returns the type to OTHER; the end of a strings[4] or
        // strings[6] group leaves componentType unchanged.
        if (strings[7].equals(tagName)) {
            componentType = Component.OTHER;
            return null;
        }
        if (!strings[16].equals(tagName)) {
            return null;
        }
        // The end of a rejected product clears the flag and returns null, which ProductDbHandler
        // drops.
        if (skipping) {
            skipping = false;
            return null;
        }
        return product;
    }

    public LightXmlHandler handlerFor(String tagName) {
        // While skipping, no tag inside the product gets a handler. Listed tags route back to this
        // instance, and component tags get a new ComponentHandler.
        if (skipping) {
            return null;
        }
        if (strings[0].equals(tagName)) {
            return this;
        } else if (strings[8].equals(tagName)) {
            return this;
        } else if (strings[5].equals(tagName)) {
            return this;
        } else if (strings[4].equals(tagName)) {
            return this;
        } else if (strings[6].equals(tagName)) {
            return this;
        } else if (strings[7].equals(tagName)) {
            return this;
        } else if (strings[2].equals(tagName)) {
            return createComponentHandler();
        } else if (strings[3].equals(tagName)) {
            return this;
        } else if (strings[1].equals(tagName)) {
            return this;
        }
        return null;
    }

    protected Object createProduct() {
        return new Product();
    }

    protected void fillProductAttributes(Object product, LightXmlParser.Attributes attrs) {
        Product productObj = (Product) product;
        // The strings[9] attribute is looked up in IProduct.PRODUCTCLASS, passing 2 as the third
        // argument to findIndex.
        productObj.setType(StringHelper.findIndex(IProduct.PRODUCTCLASS, toStr(attrs, strings[9], true), 2));
        productObj.setSalable(toBool(attrs, strings[10]));
    }

    protected void fillProductTags(Object product, String tagName, LightXmlParser.Attributes attrs, String value) {
        Product productObj = (Product) product;
        if (strings[20].equals(tagName)) {
            // The code is parsed with -1 passed as the fallback.
            productObj.setProductCode(toLong(value, -1L));
        }
        if (strings[19].equals(tagName)) {
            // The price is rounded half-even to precision digits and kept as an unscaled long. For
            // example, with precision 2, 12.345 becomes 12.34 and is stored as 1234. Slot 0 is
            // eat-in, 1 is takeout and 2 is other; any other priceIndex discards the value.
            long price = toDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_EVEN).unscaledValue().longValue();
            if (priceIndex == 0) {
                productObj.setEatinPrice(price);
            }
            if (priceIndex == 1) {
                productObj.setTakeoutPrice(price);
            }
            if (priceIndex == 2) {
                productObj.setOtherPrice(price);
            }
        }
        if (strings[21].equals(tagName)) {
            // The first matching FAMILYGROUP name sets the id at the same index and returns. With
            // no match, control falls through to the display-order check.
            for (int i = 0; i < IProduct.FAMILYGROUP.length; i++) {
                if (IProduct.FAMILYGROUP[i].equals(value)) {
                    productObj.setFamilyGroup(IProduct.FAMILYGROUP_IDS[i]);
                    return;
                }
            }
        }
        if (strings[18].equals(tagName)) {
            // Display order is parsed with 1 passed as the fallback.
            productObj.setDisplayOrder(toInt(value, 1));
        }
    }

    protected AbstractComponentHandler createComponentHandler() {
        // Captures the component group in effect at this moment, so the group's start tag has to
        // come before its components.
        return new ComponentHandler(precision, componentType);
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        // One-character arrays get an extra XOR with 65 before unscramble.
        if (chars.length == 1) {
            chars[0] ^= 65;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        // XORs each char with one of five masks picked by position modulo 5, then interns the
        // string.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 14;		break;
                case 1:
                    mask = 30;		break;
                case 2:
                    mask = 87;		break;
                case 3:
                    mask = 103;		break;
                default:
                    mask = 65;		break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
