/*
 * An event record handed to transaction update listeners. It carries an event code, the order, the
 * sale rendered to an XML string, a result object, and a table of named string values. The two
 * convenience constructors serialize the view when the record is built. The stored string
 * therefore reflects the order at that moment and does not follow later changes. getSale and
 * getView return that same string.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.views.IView;

import java.util.Hashtable;

public class TransactionUpdate {
    /**
     * Plain int event codes from 0 to 29. The constructors store whatever value they are given
     * without checking it against these codes.
     */
    public static final int START = 0;
    public static final int SALE = 1;
    public static final int GRILL = 2;
    public static final int CLEAR_GRILL = 3;
    public static final int END_GRILL = 4;
    public static final int PROMO = 5;
    public static final int VOID_ITEM = 6;
    public static final int CLEAR_CHOICE = 7;
    public static final int VOID_CURRENT_SALE = 8;
    public static final int STORE = 9;
    public static final int RECALL = 10;
    public static final int TOTAL = 11;
    public static final int DISCOUNT = 12;
    public static final int TENDER = 13;
    public static final int CLEAR_TENDER = 14;
    public static final int EXCHANGE_AMOUNT = 15;
    public static final int END = 16;
    public static final int CLOSE = 17;
    public static final int VOID_LAST_SALE = 18;
    public static final int SKIP_CAR = 19;
    public static final int SALE_TYPE = 20;
    public static final int TRANSACTION_KIND = 21;
    public static final int ITEM_SELECTED = 22;
    public static final int AUTO_CHOICE = 23;
    public static final int AVM = 24;
    public static final int BACK_FROM_TOTAL = 25;
    public static final int SAVE = 26;
    public static final int RESTORE = 27;
    public static final int PROMOTION_DATA = 28;
    public static final int REMOVE_PROMOTION_DATA = 29;
    private final int event;
    private final IOrderSummary transaction;
    private final String sale;
    private final Object result;
    /**
     * Holds the extra named values. Hashtable rejects null keys and values with a
     * NullPointerException, so setInfo needs both to be non-null.
     */
    private final Hashtable parameters;

    public TransactionUpdate(int event, IOrderSummary transaction, Object result) {
        // Uses the order's consolidated view. transaction must be non-null, or this throws before
        // the main constructor runs.
        this(event, transaction, transaction.createConsolidatedView().toXML().toString(), result);
    }

    public TransactionUpdate(int event, IOrderSummary transaction, IView saleView, Object result) {
        this(event, transaction, saleView.toXML().toString(), result);
    }

    public TransactionUpdate(int event, IOrderSummary transaction, String saleXML, Object result) {
        this.transaction = transaction;
        this.sale = saleXML;
        this.result = result;
        this.event = event;
        this.parameters = new Hashtable();
    }

    public int getEvent() {
        return this.event;
    }

    public String getSale() {
        return this.sale;
    }

    public String getView() {
        return this.sale;
    }

    public IOrderSummary getTransaction() {
        return this.transaction;
    }

    public Object getResult() {
        return this.result;
    }

    public void setInfo(String name, String value) {
        this.parameters.put(name, value);
    }

    /**
     * Returns null for a name that was never set.
     */
    public String getInfo(String name) {
        return (String) this.parameters.get(name);
    }
}
