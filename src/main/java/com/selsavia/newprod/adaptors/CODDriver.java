/*
 * CODDriver is a COCDriver whose XML generator is the inner CODXMLOrder. For each component, that
 * generator writes one self-closing element carrying the code, quantity, prices, name, level and
 * type. After the parent's times output it adds the order total and tax, and it reports version 3.
 * Every tag and attribute name comes from the static strings table, built once at class load by
 * passing each literal through toChars and then decrypt.
 */
package com.selsavia.newprod.adaptors;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmdXML;

public final class CODDriver extends COCDriver {

    public CODDriver(final String prodId, final String printer) {
        super(prodId, printer);
    }

    /**
     * Returns a new CODXMLOrder on each call, in place of the parent's generator.
     */
    protected ProductionCmdXML createXMLGen() {
        return new CODXMLOrder();
    }

    private class CODXMLOrder extends COCXMLOrder {

        /**
         * Returned by getXmlVersion below.
         */
        private static final byte CODXML_VERS = 3;
        /**
         * Filled once when the inner class loads. Code below uses entries only by their fixed
         * index.
         */
        private static String[] strings = new String[] {
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))};
        private CODXMLOrder() {
            super();
        }
        /**
         * Worked example: a grill component with default quantity 2 and grilled quantity 1 gives
         * qtyArg 3 and _prep 1, and _cook is taken from getModifier. Any other type keeps qtyArg
         * as getQty() and leaves _prep and _cook at 0.
         */
        public void startGrillTag(final Order.Component component) {
            final boolean flag = _10_2;
            final XMLString xml = getXml();
            final int codeType = component.getType();
            String type;
            int qtyArg = component.getQty();
            int _cook = 0;
            int _prep = 0;
            // with the shared flag set, every case falls through to the default type
            switch (codeType) {
                case Order.Component.TYPE_GRILL:
                    type = strings[7];
                    _cook = component.getModifier();
                    _prep = component.getQtyGrilled();
                    qtyArg = component.getComponentDefaultQty() + _prep;
                    if (!flag) {
                        break;
                    }
                case Order.Component.TYPE_CHOICE:
                    type = strings[11];
                    if (!flag) {
                        break;
                    }
                case Order.Component.TYPE_CHOICE_PRODUCT:
                    type = strings[0];
                    if (!flag) {
                        break;
                    }
                default:
                    type = strings[5];
                    break;
            }
            // Opened without closing so the attributes that follow attach to this element before
            // closeTag ends it.
            xml.addTagDontClose(strings[7]);
            xml.addAttribute(strings[2], component.getCode());
            xml.addAttribute(strings[10], qtyArg);
            xml.addAttribute(strings[6], component.getUnitPrice());
            xml.addAttribute(strings[12], getItemName(component));
            xml.addAttribute(strings[1], component.getLevel());
            xml.addAttribute(strings[4], component.getPrice());
            xml.addAttribute(strings[9], type);
            xml.addNonZeroAttribute(strings[8], _prep);
            xml.addNonZeroAttribute(strings[3], _cook);
            super.getXml().closeTag();
            // When Order.Component._0_2 is nonzero, the shared static flag is inverted after each
            // component. The next call then reads the opposite value and takes the other switch
            // path.
            if (Order.Component._0_2 != 0) {
                COCDriver._10_2 = !flag;
            }
        }
        /**
         * Appends the total amount and tax attributes to the XMLString after the parent's
         * times-tag output.
         */
        public void endTimesTag(Order order) {
            super.endTimesTag(order);
            final XMLString xml = getXml();
            xml.addAttribute(strings[14], order.getOrderTotalAmount());
            xml.addAttribute(strings[13], order.getOrderTotalTax());
        }
        protected int getXmlVersion() {
            return CODXML_VERS;
        }
    }

    /**
     * Changes only one-character strings, XORing that character with '/'. Any other length,
     * including empty, returns the unchanged char array.
     */
    private static char[] toChars(final String s) {
        char[] temp = s.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= '/';
            return temp;
        } else {
            return temp;
        }
    }

    /**
     * XORs each character in place with one of five values picked by index mod 5. For example,
     * index 7 gives 7 % 5 = 2, so it is XORed with 78. The result is interned, so equal strings
     * share one instance.
     */
    private static String decrypt(char[] encrypted) {
        final int N = encrypted.length;
        for (int i = 0; i < N; i++) {
            switch (i % 5) {
                case 0:
                    encrypted[i] ^= 110; //n
                    break;
                case 1:
                    encrypted[i] ^= 111; //o
                    break;
                case 2:
                    encrypted[i] ^= 78; //N
                    break;
                case 3:
                    encrypted[i] ^= 75; //K
                    break;
                default:
                    encrypted[i] ^= '/'; // /
                }
        }
        return new String(encrypted).intern();
    }
}
