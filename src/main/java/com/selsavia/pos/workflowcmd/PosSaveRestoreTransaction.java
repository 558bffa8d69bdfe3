/*
 * Writes a save or a restore entry for the in-progress sale transaction into the transaction log.
 * The single argument picks the direction: it is compared with the class keyword constant. Nothing
 * happens unless a transaction is in progress and the POS is in sale mode. A restore also rebuilds
 * a consolidated view, runs it through ProcessStoreCommand, reports the update and shows the order
 * timer, while a save stops after the log commit.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.ProcessStoreCommand;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

/**
 * POS_SaveRestoreTransaction ( Params ) Transactions are being saved and
 * restored by this command; Params selects whether to save or restore
 */
public class PosSaveRestoreTransaction implements IBusinessObject {

    // constants
    private static String keyword = decode(toChars(""));

    /** {@inheritDoc} */
    public boolean open() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean execute(final String[] parguments) throws RecoverableException {
        
        // check parameters
        ParameterAssertionHelper.validateTotalOfIncomingParameters(parguments, 1);

        // Acquire sale mode and error check
        if ((BusinessObjectHelper.isCurrentTransactionInProgress()) && (BusinessObjectHelper.isPOSInSaleMode())) {

            // Only an argument equal to keyword, ignoring case, means save. Any other value,
            // including an unrelated word, is treated as a restore.
            boolean saving = PosSaveRestoreTransaction.keyword.equalsIgnoreCase(parguments[0]);

            final Transaction currentTransaction = BusinessObjectHelper.getCurrentTransaction();
            // The log entry is committed in both directions, and for a restore it is committed
            // before the transaction is reprocessed below.
            CoreEntityHelper.commit(saving ? TransactionTelogHelper.createTElogSave(currentTransaction)
                    : TransactionTelogHelper.createTElogRestore(currentTransaction));

            // A restore rebuilds a consolidated view and stores it through ProcessStoreCommand. It
            // then passes that same view to transactionUpdated, so the stored view and the
            // reported view are the same.
            if (!saving) {
                final IView view = currentTransaction.createConsolidatedView();
                final ProcessStoreCommand proStoreCmd = new ProcessStoreCommand(currentTransaction, view);
                proStoreCmd.process();
                BusinessObjectHelper.transactionUpdated(27, currentTransaction, view);
                BusinessObjectHelper.getAsynchronousUi().showOrderTimer();
            }
            return true;
        }
        // Reached when there is no transaction in progress or the POS is outside sale mode. No log
        // entry is written in that case.
        return false;
    }

    /** {@inheritDoc} */
    public void close() {
    }

    /** {@inheritDoc} */
    public int getProperties() {
        return 1;
    }

    /** {@inheritDoc} */
    public String getAuthorization(final String control) {
        return BusinessObjectHelper.getAuthorization(this, control);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character input gets this extra XOR before decode. Longer inputs pass through
        // unchanged.
        if (cs.length == 1) {
            cs[0] ^= 3;
        }
        return cs;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] cs) {
        // Each character is XORed with one of five keys chosen by its index modulo 5; for example,
        // index 7 uses the case-2 key. The result is interned, so equal constants share one String
        // instance.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 3;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
