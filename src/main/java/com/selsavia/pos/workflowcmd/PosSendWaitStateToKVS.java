/*
 * Marks the current sale transaction as waiting and passes that state on. The flag is set on a
 * fresh consolidated view, then reported through transactionUpdated and stored through
 * ProcessStoreCommand. Sale mode is checked first and an in-progress transaction second. Each
 * failed check shows its own dialog, from strings[1] or strings[0], and returns false before
 * anything is changed.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.command.ProcessStoreCommand;
import com.selsavia.pos.core.newtransaction.Transaction;

/**
 * POS_SendWaitStateToKVS
 * 
 * Sends the wait state of the current transaction to the KVS.
 * @see ProcessStoreCommand 
 */
public class PosSendWaitStateToKVS implements IBusinessObject {
    
    private static String[] strings = {
        decode(toChars("")),
        decode(toChars(""))
    };
    
    /**
     * Value written to the view's waiting flag to mark the transaction as waiting.
     */
    private static final int WAIT_STATE = 1;

    /** {@inheritDoc} */
    public boolean open() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean execute(final String[] parameters) throws RecoverableException {
        
        if (!BusinessObjectHelper.isPOSInSaleMode()) {
            String msg = I18nMessage.getInstance().getTextMessage(strings[1]);
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(msg);
            return false;
        }
        // Checked only after sale mode passes, so outside sale mode only the strings[1] dialog
        // appears.
        if (!BusinessObjectHelper.isCurrentTransactionInProgress()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(strings[0]));
            return false;
        }
        
        Transaction trans = BusinessObjectHelper.getCurrentTransaction();
        
        // set state to wait
        IView view = trans.createConsolidatedView();
        // The flag is set on the newly built view, and that same view is both reported and stored,
        // so both receive the waiting state.
        view.setIsWaiting(WAIT_STATE);
        
        // Send state to KVS
        BusinessObjectHelper.transactionUpdated(20, trans, view);
        
        // Update the TRANSTORE
        new ProcessStoreCommand(trans, view, true).process();
        
        // Returns true once the view has been reported and stored. The result of process() is not
        // examined.
        return true;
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
        // Only one-character inputs are XORed here before decode.
        if (cs.length == 1) {
            cs[0] ^= 0x58;
        }
        return cs;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] cs) {
        // Each character is XORed with a key chosen by index modulo 5, and the resulting String is
        // interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 88;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
