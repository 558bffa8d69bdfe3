/*
 * Runs the AVM pass over the current transaction when a session flag says it is needed, then
 * either applies or cancels the result. Under a shared lock from `SaleOptimizerService`, it asks
 * `TransactionAVM` for an amount and a promoted-item count and compares them with the
 * transaction's gross total and sold quantity. It wraps `applyAvm` in an event recorder
 * transaction, and a failure rolls the recorder back. A product configuration error also ends the
 * AVM and clears the session flag. Afterwards the consolidated view is refreshed unless the first
 * parameter says false, and a message is shown when application failed.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.InvalidProductConfigurationException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.drivers.avm.SaleOptimizerService;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionAVM;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies the AVM to the current transaction.
 */

public class PosDoAVM implements IBusinessObject {

    private static final Log LOG = LogFactory.getLog(PosDoAVM.class);

    /**
     * Decoded once at class load. Entry 4 is the session key for the needs-AVM flag, read at the
     * start and reset on a configuration error.
     */
    private static String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public boolean execute(String[] incomingParameters) throws RecoverableException {
        // With no transaction in progress, the method returns false without touching the session
        // or the AVM.
        if (!BusinessObjectHelper.isCurrentTransactionInProgress()) {
            return false;
        }

        // `Boolean.valueOf` gives false for null or for any text other than "true" (case ignored),
        // so a missing flag skips the AVM and returns true.
        boolean avmNeedsToBeApplied = Boolean.valueOf((String)SessionContext.getInstance().get(strings[4])).booleanValue();
        if (!avmNeedsToBeApplied) {
            return true;
        }

        boolean avmApplicationSuccess = true;

        Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
        // Captured before `performAvm` is called, and used as the baseline in the comparison
        // below.
        BigDecimal amountThatCustomerMustPay = transaction.getGrossTotalAmount();
        try {

            // The lock object from `SaleOptimizerService` makes perform, compare and
            // apply-or-cancel one step relative to any other code holding the same lock.
            synchronized (SaleOptimizerService.getLockAVM()) {
                // calls avm to find out what will be the amount
                BigDecimal avmEnrolledCustomerAmount = TransactionAVM.getInstance().performAvm(BusinessObjectHelper.getCurrentTransaction());

                int numberOfItemsSold = transaction.getTotalSoldQuantity();
                int numberOfItemsPromotoed = TransactionAVM.getInstance().getNumberOfItems();
                // Console trace of both amounts and both counts, framed by table entries 5 and 1.
                System.out.println(strings[5]);
                System.out.println(strings[3] + amountThatCustomerMustPay);
                System.out.println(strings[6] + avmEnrolledCustomerAmount);
                System.out.println(strings[8] + numberOfItemsSold);
                System.out.println(strings[0] + numberOfItemsPromotoed);
                System.out.println(strings[1]);

                // avm amount not lower and no fewer items: cancel the avm sale
                if (avmEnrolledCustomerAmount.subtract(amountThatCustomerMustPay).signum() >= 0 && numberOfItemsPromotoed >= numberOfItemsSold) {
                    TransactionAVM.getInstance().cancelSale();

                    if (BusinessObjectHelper.debugFlag) {
                        PosDB.getInstance().getEventRecorder().beginTransaction();
                        avmApplicationSuccess = TransactionAVM.getInstance().applyAvm();
                        PosDB.getInstance().getEventRecorder().endTransaction();
                    }
                }
                else {
                    // `beginTransaction` and `endTransaction` bracket `applyAvm`, so the catch
                    // blocks below can roll back what the recorder captured if `applyAvm` throws.
                    PosDB.getInstance().getEventRecorder().beginTransaction();
                    avmApplicationSuccess = TransactionAVM.getInstance().applyAvm();
                    PosDB.getInstance().getEventRecorder().endTransaction();
                }
            }

        } catch (InvalidProductConfigurationException e) {
            // A configuration error rolls back, ends the AVM and stores false under entry 4, so
            // later runs skip the AVM until the flag is set again. The error text is shown in a
            // blocking dialog.
            PosDB.getInstance().getEventRecorder().rollBackTransaction();
            avmApplicationSuccess = false;
            TransactionAVM.getInstance().endAVM();
            SessionContext.getInstance().set(strings[4], Boolean.toString(false));
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(e.getMessage());
            LOG.error(strings[7], e);
        } catch (Throwable t) {
            // Any other throwable rolls back and cancels the AVM sale but leaves the session flag
            // unchanged.
            PosDB.getInstance().getEventRecorder().rollBackTransaction();
            avmApplicationSuccess = false;
            TransactionAVM.getInstance().cancelSale();
            LOG.error(strings[2], t);
        }

        boolean updateConsolidatedView = true;
        // An empty array keeps the default of true; otherwise the first parameter decides whether
        // the view is refreshed.
        if (incomingParameters.length != 0) {
            updateConsolidatedView = ParameterAssertionHelper.parseToBoolean(incomingParameters, 0);
        }

        if (updateConsolidatedView) {
            updateConsolidatedView();
        }

        // The failure message comes after the view refresh, and the same outcome is returned to
        // the caller.
        if (!avmApplicationSuccess) {
            BusinessObjectHelper.getAsynchronousUi().showMessageText(
                    I18nMessage.getInstance().getTextMessage(strings[9]));
        }
        return avmApplicationSuccess;
    }

    /**
     * Builds a consolidated view of the current transaction and passes it to the production
     * environment. It then updates the keypad with the tender amount and notifies the transaction
     * update with code 24 and that view.
     */
    private void updateConsolidatedView() {
        Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
        final IView consolidatedView = transaction.createConsolidatedView();
        BusinessObjectHelper.updateProductionEnvironment(transaction, consolidatedView, true);
        BusinessObjectHelper.updateKeypad(null, transaction.getTenderAmount(), false, null);
        BusinessObjectHelper.transactionUpdated(24, transaction
                        , consolidatedView);
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    public int getProperties() {
        return 1;
    }

    public String getAuthorization(String objectName) {
        return BusinessObjectHelper.getAuthorization(this, objectName);
    }
    
    /**
     * Copies the string into a new char array. A one-character string also has its char XORed with
     * 63 before `decode` runs.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();            
        if (chars.length == 1)
            chars[0] ^= 63;
        return chars;
    }

    // decodes an entry of the string table with a repeating five-value XOR key
    private static String decode(char[] string) {
        // Works in place on the array from `toChars` and interns the result, so equal entries
        // share one `String`.
        char[] chars = string;
        int l = chars.length;
        for (int i = 0; i < l; ++i) {
            int key;
            // The key cycles by index mod 5; for example, index 4 gives the default case and key
            // 63.
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }    
}
