/*
 * Shows the current order's due total on every registered customer display, and clears the
 * displays when the order ends, closes or is absent. Displays are added with add() and updated in
 * insertion order on each transaction update.
 */
package com.selsavia.pos.core.controller;

import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.exception.recoverable.CustomerDisplayException;
import com.selsavia.arch.jpos.wrappers.CustomerDisplay;
import com.selsavia.pos.core.ITransactionUpdateListener;
import com.selsavia.pos.core.TransactionUpdate;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows the amount due of the current order on the customer displays; clears them when the order
 * ends.
 */
public class CustomerDisplayListener implements ITransactionUpdateListener {

    private static final Log LOG = LogFactory.getLog(CustomerDisplayListener.class);

    private final List displays = new LinkedList();

    public void add(CustomerDisplay display) {
        displays.add(display);
    }

    public void transactionUpdated(TransactionUpdate update) {
        IOrderSummary order = update.getTransaction();
        // A null order counts as ended, which also keeps order from being dereferenced below.
        boolean ended = order == null || update.getEvent() == TransactionUpdate.END
                || update.getEvent() == TransactionUpdate.CLOSE;
        for (Iterator i = displays.iterator(); i.hasNext();) {
            CustomerDisplay display = (CustomerDisplay) i.next();
            try {
                if (ended) {
                    display.clearText();
                } else {
                    display.displayText(order.getDueTotalAmount().toPlainString());
                }
            } catch (CustomerDisplayException e) {
                LOG.warn(e.getMessage(), e);
            }
        }
    }
}
