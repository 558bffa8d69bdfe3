/*
 * Prints a bank check for a given bank id and amount through PrintingHelper.printsBankCheck, with
 * a flag that can suppress printing. execute first needs an open POS and exactly three non-null
 * parameters. It then checks that the bank id is an integer of at least 1 and that the amount is
 * above zero, and shows a dialog and returns false on any failed check. The printer call's result
 * becomes the command's result.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.ParameterAssertionException;
import com.selsavia.arch.i18n.I18nMessage;

import java.math.BigDecimal;

/**
 * This commands prints a bank check.
 * 
 * 
 */
public class PosDoPrintBankCheck implements IBusinessObject {
    /** Parameter with the Bank Id. */
    protected static final int PARAM_BANK_ID = 0;
    /** Parameter with the No Printing flag. */
    private static final int PARAM_NO_PRINTING = 1;
    /** The parameter with the amount. */
    private static final int PARAM_AMOUNT = 2;
    
    /**
     * Each failed check shows its own dialog and returns false before any printer call, so a
     * rejected request has no side effect beyond the dialog.
     */
    public boolean execute(String[] surrogate) throws RecoverableException {
        String bankId = null;
        BigDecimal amount = null;
        boolean noPrinting = false;
        PrintingHelper helper = PrintingHelper.getInstance();
        if (!BusinessObjectHelper.isPOSOpen()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                I18nMessage.getInstance().getTextMessage(STRINGS[2]));
            return false;
        }
        // The null test comes first and the length test comes before any index, so short or null
        // arrays are rejected without an exception. A length other than 3 is refused.
        if (surrogate == null || surrogate.length < 3 || surrogate[PARAM_BANK_ID] == null ||
            surrogate[PARAM_AMOUNT] == null || surrogate[PARAM_NO_PRINTING] == null || surrogate.length > 3) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                I18nMessage.getInstance().getTextMessage(STRINGS[1]));
            return false;
        }
        try {
            bankId = ParameterAssertionHelper.parseToString(surrogate, PARAM_BANK_ID);
            // Example: "0" or "-2" is rejected, and "1" is accepted.
            if (Integer.parseInt(bankId) < 1) {
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(STRINGS[3]));
                return false;
            }
        }
        catch (ParameterAssertionException pae) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                I18nMessage.getInstance().getTextMessage(STRINGS[3]));
            return false;
        }
        try {
            amount = ParameterAssertionHelper.parseToBigDecimal(surrogate, PARAM_AMOUNT);
            // compareTo ignores scale, so "0.00" counts as zero and is rejected, while "0.01"
            // passes.
            if (amount.compareTo(new BigDecimal(0)) <= 0) {
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(STRINGS[4]));
                return false;
            }
        }
        catch (ParameterAssertionException pae) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                I18nMessage.getInstance().getTextMessage(STRINGS[4]));
            return false;
        }
        // The no-printing flag is parsed only after both checked values pass.
        noPrinting = ParameterAssertionHelper.parseToBoolean(surrogate, PARAM_NO_PRINTING);
        int mode = 1;
        BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(STRINGS[0]));
        boolean result = helper.printsBankCheck(bankId, amount, noPrinting);
        // The progress message is cleared only when printsBankCheck returns normally.
        BusinessObjectHelper.getAsynchronousUi().showMessageText("");
        return result;
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    public String getAuthorization(String paramName) {
        return BusinessObjectHelper.getAuthorization(this, paramName);
    }

    public int getProperties() {
        return 1;
    }

    /** Encoded texts used by this command, decoded when the class is loaded. */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    /**
     * Changes only one-character texts, XORing that character with 3 before decode.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5 (33, 96, 65, 58, 3).
     * Example: index 5 wraps back to key 33.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
