/*
 * Applies a discount given as a fixed amount. The amount comes from the inputs, the table id
 * supplies only the description, and the logged rate is derived from the amount and the due total.
 * Logging, the keypad refresh and the view update come from the inherited handleDiscount.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.DiscountTable;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.newtransaction.Transaction;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PosDoDiscountAmount extends PosDoDiscount {
    public static final int PARAM_AMOUNT = 2;
    /**
     * A separate array from the parent's private one: index 1 is shown outside sale mode, index 0
     * when tenders are present, and index 2 for an unknown id.
     */
    private static String[] messages = new String[]{unscramble(unscramble("")), unscramble(unscramble("")), unscramble(unscramble(""))};

    public boolean execute(String[] inputs) throws RecoverableException {
        if (!BusinessObjectHelper.isPOSInSaleMode()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[1]));
            return false;
        } else {
            // Expects three inputs: table id, request type and amount.
            ParameterAssertionHelper.validateTotalOfIncomingParameters(inputs, 3);
            int id = ParameterAssertionHelper.parseToInteger(inputs, 0);
            int requestType = ParameterAssertionHelper.parseToInteger(inputs, 1);
            BigDecimal amount = ParameterAssertionHelper.parseToBigDecimal(inputs, 2);
            ArrayList list = StoreDB.getInstance().getDiscountTables().getDiscountTable();
            if (id >= 0 && id < list.size()) {
                DiscountTable table = (DiscountTable) list.get(id);
                String description = table.getDiscountDescription();
                requestType = DiscountHelper.getTransactionKind(requestType);
                Transaction txn = BusinessObjectHelper.getCurrentTransaction();
                BigDecimal totalDue = txn.getDueTotalAmount();
                // Once any tender is present, the discount is refused, and the amount and due
                // total are passed into the message.
                if (txn.getTenderAmount().compareTo(SystemHelper.ZERO) > 0) {
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[0], new BigDecimal[]{amount, totalDue}));
                    return false;
                } else {
                    // divide with rounding mode 6 (half-even) keeps the amount's scale, so 10.00
                    // over a due total of 30.00 gives 0.33. A due total of zero makes divide throw
                    // ArithmeticException.
                    BigDecimal discountRate = amount.divide(totalDue, 6);
                    // The amount is used as given; handleDiscount returns true only if it equals
                    // the due total.
                    return this.handleDiscount(id, amount, totalDue, description, discountRate, requestType);
                }
            } else {
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[2], new String[]{String.valueOf(id)}));
                return false;
            }
        }
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    public int getProperties() {
        return 1;
    }

    public String getAuthorization(String operator) {
        return BusinessObjectHelper.getAuthorization(this, operator);
    }

    /**
     * Converts the string to a char array; only a one-character array gets its character XORed
     * here.
     */
    private static char[] unscramble(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 26);
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5 and returns
     * the interned result.
     */
    private static String unscramble(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for (int i = 0; length > i; ++i) {
            byte key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 26;
            }

            buffer[i] ^= key;
        }

        return (new String(buffer)).intern();
    }
}
