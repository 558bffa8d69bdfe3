/*
 * Collects promotion sale events while a light XML parser walks a promotion element and its
 * children. handlerFor keeps this same handler for the two tag names it accepts. start turns each
 * accepted child element into a TLogNewSale priced from a sample item of the transaction. end with
 * a null tag hands back the collected list; nothing in this handler commits the events.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.pos.core.eventlog.TLogNewSale;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TransactionPromotionHandler extends DefaultLightXmlHandler {
    /**
     * Tag and attribute names used by start and handlerFor, built once when the class loads by the
     * two decode stages below.
     */
    private static String[] strings = {decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))};
    private final Transaction transaction;
    /**
     * Raw list of TLogNewSale events, in parse order, returned from end.
     */
    private List promotionSales;

    public TransactionPromotionHandler(Transaction transaction) {
        this.promotionSales = new ArrayList();
        this.transaction = transaction;
    }

    public void start(String tag, LightXmlParser.Attributes attrs) {
        if (strings[1].equals(tag)) {
            int qty = toInt(attrs, strings[2], 0);
            // Elements whose second integer attribute is non-zero, or whose quantity is absent or
            // zero, add nothing; both attributes default to 0.
            if ((toInt(attrs, strings[3], 0) != 0 || qty == 0)) {
                return;
            }
            String code = toStr(attrs, strings[0], true);
            // The price is the menu total of a sample item built for this product code, not a
            // value read from the XML.
            BigDecimal price = TransactionItem.createSampleItem(code, this.transaction).getMenuTotalAmount(true);
            // Sale type 3 is the value the rebuilder also uses for lines sold by promotion.
            TLogNewSale eventLog = TransactionTelogHelper.createTElogSaleItem(this.transaction, code, price, qty, 3);
            this.promotionSales.add(eventLog);
        }
    }

    public Object end(String tag) {
        if (tag == null) {
            return this.promotionSales;
        }
        return null;
    }

    public LightXmlHandler handlerFor(String tag) {
        if (strings[4].equals(tag)) {
            return this;
        }
        if (strings[1].equals(tag)) {
            return this;
        }
        return null;
    }

    // First stage of the string table decoding.
    private static char[] decode(String str) {
        char[] data = str.toCharArray();
        // Only one-character input changes here; longer input goes to the second stage as it is.
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ '>');
        }
        return data;
    }

    // Second stage: XOR each character with a five-byte rotating key.
    private static String decode(char[] data) {
        for (int index = 0; index < data.length; index++) {
            char it = data[index];
            char c = (char) it;
            switch (index % 5) {
                case 0:
                    c ^= 'L';
                    break;
                case 1:
                    c ^= '{';
                    break;
                case 2:
                    c ^= '/';
                    break;
                case 3:
                    c ^= '}';
                    break;
                default:
                    c ^= '>';
                    break;
            }
            data[index] = c;
        }
        return new String(data).intern();
    }
}
