/*
 * Records an "other receipt" cash movement in a chosen tender when the register is in sale mode.
 * execute reads a tender id and a description from the parameters and looks up the tender type. It
 * then opens the cash drawers for that tender and asks the operator for an amount on the
 * calculator. A non-empty amount goes to handleOtherReceiptOperation, which commits a tender log
 * record with the amount, the tender's fiscal index and the description.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.CashDrawerException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.TlogTender;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This command implements other receipts.
 * 
 * 
 */
public class PosDoOtherReceipts implements IBusinessObject {
    /**
     * Per-instance logger, used only for the trace line in handleOtherReceiptOperation.
     */
    private Log log = LogFactory.getLog(PosDoOtherReceipts.class);
    public static final int PARAM_TENDER_ID = 0;
    /**
     * The value at this index is stored as the tender record's description.
     */
    public static final int PARAM_RECEIPT_ID = 1;
    
    /* (non-Javadoc)
     * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
     */
    public boolean execute(String[] surrogate) throws RecoverableException {
        // Outside sale mode the command reports failure by returning false, after showing a
        // dialog.
        if (!BusinessObjectHelper.isPOSInSaleMode()) {
            // Check if POS is in sale mode
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                I18nMessage.getInstance().getTextMessage(STRINGS[4]));
            return false;
        }
        // The parameter count is checked before either index is read.
        ParameterAssertionHelper.validateTotalOfIncomingParameters(surrogate, 2);
        String tenderId = ParameterAssertionHelper.parseToString(surrogate, PARAM_TENDER_ID);
        String description = ParameterAssertionHelper.parseToString(surrogate, PARAM_RECEIPT_ID);
        TenderType type = StoreDB.getInstance().getTenderTypes().getTenderType(tenderId);
        // An unknown tender shows a dialog but still returns true. The drawer is not opened and
        // nothing is recorded.
        if (type == null) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(STRINGS[6]);
            return true;
        }
        // The drawer opens before the amount is asked for, so it is already open while the
        // operator enters the amount.
        JposAdaptersHelper.openCashDrawerByIOTenders(true, new String[]{tenderId});
        String message =
            I18nMessage.getInstance().getTextMessage(STRINGS[5],
                                                     new String[]{type.getTenderName()});
        String amount =
            BusinessObjectHelper.getSynchronousUi().showCalculator(1, message, -1);
        // An empty calculator result records nothing, but the command still returns true.
        // Non-numeric text makes new BigDecimal throw NumberFormatException.
        if (amount.length() != 0) {
            handleOtherReceiptOperation(new BigDecimal(amount), type, description);
        }
        return true;

    }

    /**
     * Issues the operation.
     * 
     * @param amount the local amount
     * @param type the tender type in which the operation is being done
     * @param description the description of the receipt
     * @throws CashDrawerException if the operation fails
     */
    public void handleOtherReceiptOperation(BigDecimal amount, TenderType type, String description)
        throws CashDrawerException {
        // Builds the trace text with StringBuffer even when trace logging is off.
        log.trace(new StringBuffer(STRINGS[2]).append(type.getTenderName()).append(
            STRINGS[1]).append(amount).append(STRINGS[0]).append(
            description).append("").toString());
        BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(STRINGS[3]));
        // The tender type's id and fiscal index are copied into the record, so the entry carries
        // both the tender and its fiscal index.
        TlogTender tender = (TlogTender)TELogHandler.create(212);
        tender.setTenderType(type.getTenderId());
        tender.setLocalAmount(amount);
        tender.setTenderFiscalIndex(type.getTenderFiscalIndex());
        tender.setTlogDescr(description);
        // The record is committed here, not just written, before the progress message is cleared.
        CoreEntityHelper.commit(tender);
        BusinessObjectHelper.getAsynchronousUi().showMessageText(""); //$NON-NLS-1$
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    public int getProperties() {
        return 1;
    }

    public String getAuthorization(String paramName) {
        return BusinessObjectHelper.getAuthorization(this, paramName);
    }

    /** Encoded texts used by this command, decoded when the class is loaded. */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    /**
     * Changes only one-character texts, XORing that character with 0x16 before decode.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5 (45, 44, 108, 61, 22).
     * Example: index 9 gives 9 % 5 = 4, so key 22.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
