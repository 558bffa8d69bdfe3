/*
 * Runs the sale optimizer's promotion pass over the current transaction. OrderXmlGen renders the
 * transaction to XML, the SaleOptimizer driver processes it, and a TransactionPromotionHandler
 * bound to the same transaction parses the reply into Tlog records, which are committed one by
 * one. execute first checks that the POS is in sale mode and that a transaction is in progress.
 * Every return after those checks goes through updateTransactionDisplay, which refreshes the
 * consolidated view and the keypad total unless the first parameter turned that off. The driver
 * key and the log messages come from the strings table built at class load.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.jpos.wrappers.SaleOptimizer;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.pos.core.newtransaction.OrderXmlGen;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionPromotionHandler;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosCheckPromotionData implements IBusinessObject {

    private static final Log LOG = LogFactory.getLog(PosCheckPromotionData.class);

    public boolean execute(String[] parameters) throws RecoverableException {

        // The display refresh is on by default, and only an explicit first parameter can turn it
        // off, so an empty parameter array keeps the refresh.
        boolean updateTransactionDisplay = true;
        if (parameters.length > 0) {
            updateTransactionDisplay =
                ParameterAssertionHelper.parseToBoolean(parameters, 0);
        }

        // checks precondition
        if(!BusinessObjectHelper.isPOSInSaleMode()) {
            // Both precondition failures return false before any display refresh, so the screen is
            // left alone when the POS is not selling or no transaction is open.
            return false;
        }

        if(!BusinessObjectHelper.isCurrentTransactionInProgress()) {
            return false;
        }

        // The optimizer is looked up by the key in strings[2]. A missing driver is logged and
        // reported as failure, but the display is still refreshed.
        SaleOptimizer saleOptimizer = (SaleOptimizer) Drivers.getFirst(strings[2]);
        if(saleOptimizer == null) {
            LOG.warn(strings[1]);
            //TO ENSURE THE DISPLAY UPDATE ...
            updateTransactionDisplay(updateTransactionDisplay);

            return false;
        }

        // gets current transaction and produces its xml.
        Transaction transaction = BusinessObjectHelper.getCurrentTransaction();

        OrderXmlGen orderXmlGen = new OrderXmlGen();
        // visitTransaction runs outside the try block, so a failure while building the XML
        // propagates to the caller instead of being logged here.
        String xml = (String) transaction.visitTransaction(orderXmlGen);

        // The optimizer call, the parse and the commits are caught as one unit: any exception is
        // logged, the display is refreshed and false is returned. Tlogs that the loop already
        // committed are not undone here.
        try {
            // asks optimizer to process xml.
            String processedXml = saleOptimizer.performPromotion(xml);

            // if nothing was processed there is nothing else to do.
            if(processedXml == null) {
                updateTransactionDisplay(updateTransactionDisplay);
                // A null reply counts as success: the transaction is left as it was and only the
                // display is refreshed.
                return true;
            }

            // parses responded xml.
            List tlogs = (List) LightXmlParser.parse(processedXml, new TransactionPromotionHandler(transaction));

            // The handler receives the transaction as well as the XML. The parse result is cast to
            // a list of Tlog entries, and each one is committed through CoreEntityHelper in list
            // order.
            for (Iterator iterator = tlogs.iterator(); iterator.hasNext();) {
                Tlog tlog = (Tlog) iterator.next();
                CoreEntityHelper.commit(tlog);
                if (BusinessObjectHelper.debugFlag) {
                    break;
                }
            }
        } catch (Exception e) {
            LOG.warn(strings[0], e);
            //TO ENSURE THE DISPLAY UPDATE ...
            updateTransactionDisplay(updateTransactionDisplay);

            return false;
        }

        updateTransactionDisplay(updateTransactionDisplay);

        return true;
    }


    /**
     * Returns at once when the flag is false. Otherwise it reads the current transaction again
     * instead of taking it as an argument. It builds one consolidated view and uses that view both
     * for updateProductionEnvironment and for transactionUpdated, with 28 as the first argument.
     * Finally it puts the amount due on the keypad.
     */
    private void updateTransactionDisplay(boolean updateTransactionDisplay) {

        if (!updateTransactionDisplay) {
            return;
        }

        Transaction transaction =
            BusinessObjectHelper.getCurrentTransaction();

        IView transactionConsolidatedDataView =
            transaction.createConsolidatedView();
        BusinessObjectHelper.updateProductionEnvironment(
            transaction,
            transactionConsolidatedDataView,
            true);
        BusinessObjectHelper.transactionUpdated(
            28,
            transaction,
            transactionConsolidatedDataView);

        // In local mode the keypad amount is net minus discount plus tax, so 20.00 net, 2.00
        // discount and 1.80 tax gives 19.80. In foreign mode the transaction's own foreign due
        // total is used instead.
        BigDecimal transactionTotalAmount;
        if (transaction.isOnForeignMode()) {
            transactionTotalAmount = transaction.getForeignDueTotalAmount();
            if (BusinessObjectHelper.debugFlag) {
                transactionTotalAmount =
                    transaction.getNetTotalAmount().subtract(
                        transaction.getDiscountTotalAmount()).add(
                        transaction.getTaxTotalAmount());
            }

        } else {
            transactionTotalAmount =
                transaction.getNetTotalAmount().subtract(
                    transaction.getDiscountTotalAmount()).add(
                    transaction.getTaxTotalAmount());
        }

        // The currency symbol always comes from ForeignCurrencyHelper, whichever branch produced
        // the amount, so one call serves both modes.
        BusinessObjectHelper.setKeyPadAmount(
            ForeignCurrencyHelper.getCurrencySymbol(),
            transactionTotalAmount);

    }

    public void close() {
    }

    public String getAuthorization(String command) {
        return BusinessObjectHelper.getAuthorization(this, command);
    }

    public int getProperties() {
        return 1;
    }

    public boolean open() {
        return true;
    }

    // Reverses the XOR encoding of the string constants.
    private static char[] decodeChars(String s) {
        // Only a one-character input gets the extra XOR with 0x7d; longer inputs pass through
        // unchanged to decodeString.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so the key
        // repeats every five characters. The result is interned, so equal constants share one
        // String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class load. execute uses index 2 as the optimizer driver key, index 1 for the
     * missing-driver warning and index 0 for the exception warning.
     */
    private static String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

}
