/*
 * Converts one order element into an array of strings. The first element is a compact XML view of
 * the order; the rest are selected header values at the indices given by the public constants. The
 * order's start tag creates the XML buffer and copies attributes into both the buffer and fields.
 * Custom-info elements write into that same buffer, and each item contributes a string appended
 * through child. Totals and the original order text can be set from outside before parsing: totals
 * set this way take precedence over the attributes, and the original order is appended as CDATA
 * when the order element ends. The array is produced from end when it is called with a null tag
 * name.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.arch.util.xml.handlers.AbstractCustomInfoHandler;
import com.selsavia.arch.util.xml.handlers.AbstractItemHandler;
import com.selsavia.arch.util.xml.handlers.AbstractOrderHandler;

import java.math.BigDecimal;

public class SOOrderHandler extends AbstractOrderHandler {
    /**
     * Positions in the array built by buildOrderData; TOT_PARAMS is its length.
     */
    public static final int VIEW = 0;
    public static final int BUSINESS_DAY = 1;
    public static final int SALE_STATUS = 2;
    public static final int ORDER_KEY = 3;
    public static final int MAJOR = 4;
    public static final int MINOR = 5;
    public static final int TOTAL_AMOUNT = 6;
    public static final int TOTAL_TAX = 7;
    public static final int BOOTH = 8;

    private static final int TOT_PARAMS = 9;

    private String businessDay = null;
    private String saleStatus = null;
    private String orderKey = null;
    private String major = null;
    private String minor = null;
    /**
     * Kept as text; once set, either by a setter or from the first order's attributes, it is not
     * overwritten by fillOrderAttributes.
     */
    private String totalAmount = null;
    private String totalTax = null;
    private String booth = null;

    /**
     * When set, appended as a CDATA strings[21] tag when the order element ends.
     */
    private String originalOrder;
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

    public void start(String tagName, LightXmlParser.Attributes attrs) {
        if (strings[1].equals(tagName)) {
            xml = new XMLString(1024);
            xml.setPretty(false);
            // The root strings[0] tag is left open so that attributes, custom info and items can
            // follow; it is closed only in the null-tag end.
            xml.addTagDontClose(strings[0]);
            fillOrderAttributes(xml, attrs);
        }
    }

    public void child(String childName, Object child) {
        if (strings[2].equals(childName)) {
            xml.addXML((String)child);
        }
    }

    public Object end(String tagName) {
        // The order element's end adds the CDATA block, if there is one, before the root is
        // closed.
        if (strings[1].equals(tagName) && originalOrder != null) {
            xml.addCdataTag(strings[21], originalOrder);
        } else if (tagName == null) {
            xml.closeTag();
            return buildOrderData();
        }
        return null;
    }

    private String[] buildOrderData() {
        String[] tokens = new String[TOT_PARAMS];
        // The XML view is taken only here, after the root tag has been closed.
        tokens[VIEW] = xml.toString();
        tokens[BUSINESS_DAY] = businessDay;
        tokens[SALE_STATUS] = saleStatus;
        tokens[ORDER_KEY] = orderKey;
        tokens[MAJOR] = major;
        tokens[MINOR] = minor;
        tokens[TOTAL_AMOUNT] = totalAmount.toString();
        tokens[TOTAL_TAX] = totalTax.toString();
        tokens[BOOTH] = booth;
        return tokens;
    }

    public LightXmlHandler handlerFor(String tagName) {
        if (strings[1].equals(tagName)) {
            return createOrderHandler();
        } else if (strings[3].equals(tagName)) {
            // The custom-info handler shares this xml, so the buffer has to exist before a
            // strings[3] tag appears.
            return createCustomInfoHandler();
        } else if (strings[2].equals(tagName)) {
            return createItemHandler();
        }
        return null;
    }

    /**
     * Returns null because the order's state lives in this handler's fields and xml buffer.
     */
    protected Object createOrder() {
        return null;
    }

    protected AbstractOrderHandler createOrderHandler() {
        return this;
    }

    protected AbstractCustomInfoHandler createCustomInfoHandler() {
        return new SOCustomInfoHandler(xml);
    }

    protected AbstractItemHandler createItemHandler() {
        return new SOItemHandler();
    }

    protected void fillOrderAttributes(Object order, LightXmlParser.Attributes attrs) {
        // Attributes read with true, false or a "" default are written with addNonZeroAttribute.
        // The strings[7] value is copied straight into the XML without being kept in a field.
        String checkNumber = toStr(attrs, strings[12], true);
        XMLString xml = (XMLString) order;
        businessDay = toStr(attrs, strings[6], true);
        orderKey = toStr(attrs, strings[17], true);
        major = toStr(attrs, strings[19], true);
        minor = toStr(attrs, strings[13], "");
        saleStatus = toStr(attrs, strings[18], true);
        // Leaves a total supplied by setTotalAmount or setTotalTax in place; the attribute is read
        // only when no value is already held.
        if (totalAmount == null) {
            totalAmount = toStr(attrs, strings[9], true);
        }
        if (totalTax == null) {
            totalTax = toStr(attrs, strings[14], true);
        }
        booth = toStr(attrs, strings[15], "");
        xml.addNonZeroAttribute(strings[11], businessDay);
        xml.addNonZeroAttribute(strings[5], checkNumber);
        xml.addNonZeroAttribute(strings[10], toStr(attrs, strings[7], false));
        xml.addNonZeroAttribute(strings[16], saleStatus);
        xml.addNonZeroAttribute(strings[8], orderKey);
        xml.addNonZeroAttribute(strings[19], major);
        xml.addNonZeroAttribute(strings[13], minor);
        xml.addNonZeroAttribute(strings[9], totalAmount);
        xml.addNonZeroAttribute(strings[14], totalTax);
        xml.addNonZeroAttribute(strings[15], booth);

        // A 17-character check number is split. For example, "ABCDEFGH-IJ-KL-MN" gives "ABCDEFGH"
        // for strings[20] and "IJKL" (indices 9 to 10 and 12 to 13) for strings[4]. Any other
        // length adds neither attribute.
        if (checkNumber.length() == 17) {
            xml.addNonZeroAttribute(strings[20], checkNumber.substring(0, 8));
            xml.addNonZeroAttribute(strings[4], new StringBuffer(
                    checkNumber.substring(9, 11)).append(
                    checkNumber.substring(12, 14)).toString());
        }
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        // A null argument keeps the current value, so the attribute can still supply it later.
        if (totalAmount != null) {
            this.totalAmount = totalAmount.toString();
        }
    }

    public void setTotalTax(BigDecimal totalTax) {
        if (totalTax != null) {
            this.totalTax = totalTax.toString();
        }
    }

    public void setOriginalOrder(String originalOrder) {
        this.originalOrder = originalOrder;
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        // One-character arrays get an extra XOR with 63 before unscramble.
        if (chars.length == 1) {
            chars[0] ^= 63;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        // Each char is XORed with the mask for its position modulo 5, and the result is interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 46;		break;
                case 1:
                    mask = 7;		break;
                case 2:
                    mask = 6;		break;
                case 3:
                    mask = 4;		break;
                default:
                    mask = 63;		break;	}
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
