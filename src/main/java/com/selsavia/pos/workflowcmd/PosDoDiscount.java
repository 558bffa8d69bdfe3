/*
 * Applies a configured discount from the store's discount tables to the current transaction during
 * a sale. execute checks sale mode and the table id. resolveDiscountAmount then works out the
 * amount from the inputs or by prompting the operator on the calculator. handleDiscount writes the
 * discount to the transaction log and refreshes the keypad and view. A discount is refused once
 * any tender amount is present, and handleDiscount is protected so PosDoDiscountAmount reuses it
 * with its own amount and rate.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.DiscountTable;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosDoDiscount implements IBusinessObject {
    /**
     * Positions in the inputs array for table id, request type, input type and value, matching the
     * indexes parsed below.
     */
    public static final int PARAM_ID = 0;
    public static final int PARAM_TYPE = 1;
    public static final int PARAM_INPUT = 2;
    public static final int PARAM_VALUE = 3;
    private static final String INPUT_NO = "";
    /**
     * Codes for inputs[2]; they match cases 1 to 4 of the switch in resolveDiscountAmount.
     */
    private static final int INPUT_AMOUNT = 1;
    private static final int INPUT_RATE = 2;
    private static final int INPUT_OPERATOR_AMOUNT = 3;
    private static final int INPUT_OPERATOR_RATE = 4;

    private Log log = LogFactory.getLog(PosDoDiscount.class);
    /**
     * Message texts built at class load and picked by index; for example, index 9 is shown outside
     * sale mode and index 10 for an unknown table id.
     */
    private static String[] messages = new String[]{unscramble(unscramble("")), unscramble(unscramble("")), unscramble(unscramble("")), unscramble(unscramble("")), unscramble(unscramble("")), unscramble(unscramble("")), unscramble(unscramble("")), unscramble(unscramble("")), unscramble(unscramble("")), unscramble(unscramble("")), unscramble(unscramble("")), unscramble(unscramble(""))};

    /**
     * Needs at least two inputs. A null or zero amount from resolveDiscountAmount returns false,
     * and any message for it has already been shown there.
     */
    public boolean execute(String[] inputs) throws RecoverableException {
        if (!BusinessObjectHelper.isPOSInSaleMode()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[9]));
            return false;
        } else {
            Transaction txn = BusinessObjectHelper.getCurrentTransaction();
            ParameterAssertionHelper.validateMinimumIncomingParameters(inputs, 2);
            int id = ParameterAssertionHelper.parseToInteger(inputs, 0);
            int requestType = ParameterAssertionHelper.parseToInteger(inputs, 1);
            ArrayList list = StoreDB.getInstance().getDiscountTables().getDiscountTable();
            // The id is a zero-based index into the discount table list; outside 0 to size-1,
            // message 10 is shown with the id.
            if (id >= 0 && id < list.size()) {
                // The raw request type is mapped through DiscountHelper before it is logged with
                // the discount.
                requestType = DiscountHelper.getTransactionKind(requestType);
                DiscountTable table = (DiscountTable) list.get(id);
                BigDecimal discountAmount = this.resolveDiscountAmount(inputs, txn, id, table);
                if (discountAmount != null && discountAmount.signum() != 0) {
                    // Any tender already entered blocks the discount, and message 8 is shown.
                    if (txn.getTenderAmount().compareTo(SystemHelper.ZERO) > 0) {
                        BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[8]));
                        return false;
                    } else {
                        BigDecimal totalDue = txn.getDueTotalAmount();
                        // The table's configured rate is logged with the discount even when the
                        // amount came from operator input.
                        BigDecimal editableDiscountRate = table.getDiscountRate();
                        return this.handleDiscount(id, discountAmount, totalDue, table.getDiscountDescription(), editableDiscountRate, requestType);
                    }
                } else {
                    return false;
                }
            } else {
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(messages[10], new String[]{String.valueOf(id)}));
                return false;
            }
        }
    }

    /**
     * Without an input type (inputs[2] missing or empty), the table rate is applied through
     * calculateDiscountAmount and rounded to 2 places. The rounding mode 6 used throughout is
     * BigDecimal.ROUND_HALF_EVEN.
     */
    private BigDecimal resolveDiscountAmount(String[] inputs, Transaction txn, int id, DiscountTable table) {
        BigDecimal discountValue = null;
        BigDecimal result;
        if (inputs.length >= 3 && !"".equals(inputs[2])) {
            int operatorTypeInput = ParameterAssertionHelper.parseToInteger(inputs, 2);
            int parseFactor = StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyDecimals();
            switch(operatorTypeInput) {
                case 1:
                    if (inputs.length >= 4 && inputs[3] != null) {
                        // Example: "12.345" with 2 currency decimals becomes 12.34, because
                        // half-even rounds the tie toward the even digit.
                        return ParameterAssertionHelper.parseToBigDecimal(inputs, 3).setScale(parseFactor, 6);
                    } else {
                        // A missing value shows message 3 and yields null, which execute rejects.
                        BusinessObjectHelper.getSynchronousUi().showMessageDialog(messages[3]);
                        return discountValue;
                    }
                case 2:
                    if (inputs.length >= 4 && inputs[3] != null) {
                        result = ParameterAssertionHelper.parseToBigDecimal(inputs, 3);
                        // Here inputs[3] is read as a rate, rounded to 2 places, and turned into
                        // an amount by the transaction.
                        discountValue = txn.calculateDiscountAmount(result.setScale(2, 6)).setScale(2, 6);
                    } else {
                        BusinessObjectHelper.getSynchronousUi().showMessageDialog(messages[3]);
                        return discountValue;
                    }
                    // falls through: the operator is still asked for an amount, an empty entry keeps the computed one
                case 3:
                    // Input type 3 prompts for an amount. An empty entry returns null, or the
                    // amount computed under type 2 when this case is reached by fall-through.
                    String amountString = I18nMessage.getInstance().getTextMessage(messages[2]);
                    int keypadMode = 1;
                    // A currency with no decimals gets keypad mode 0 instead of 1.
                    if (parseFactor == 0) {
                        keypadMode = 0;
                    }

                    String resultStrAmount = BusinessObjectHelper.getSynchronousUi().showCalculator(keypadMode, amountString, -1);
                    if (resultStrAmount.equals("")) {
                        return discountValue;
                    }

                    // A non-numeric entry makes the BigDecimal constructor throw
                    // NumberFormatException.
                    result = new BigDecimal(resultStrAmount);
                    return result.setScale(parseFactor, 6);
                case 4:
                    // Input type 4 prompts for a rate and returns the entered value itself,
                    // rounded to currency decimals, only when it is above 0 and at most 100;
                    // otherwise it returns null.
                    String rateString = I18nMessage.getInstance().getTextMessage(messages[1]);
                    String resultStrRate = BusinessObjectHelper.getSynchronousUi().showCalculator(1, rateString, 5);
                    if (resultStrRate.equals("")) {
                        return discountValue;
                    }

                    result = new BigDecimal(resultStrRate);
                    result = result.setScale(parseFactor, 6);
                    if (result.compareTo(BusinessObjectHelper.ZERO) > 0 && result.compareTo(BusinessObjectHelper.ONE_HUNDRED) <= 0) {
                        return result;
                    }

                    return discountValue;
                default:
                    // Unknown input types show message 0 and return null.
                    String text = I18nMessage.getInstance().getTextMessage(messages[0]);
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(text);
                    return discountValue;
            }
        } else {
            result = txn.calculateDiscountAmount(table.getDiscountRate());
            return result.setScale(2, 6);
        }
    }

    /**
     * The log record is committed before fullyDiscounted is checked. Returns true only when the
     * discount equals the due total exactly: 100.00 due with 100.00 off gives true, while 30.00
     * off gives false. turnoffId is the discount table index.
     */
    protected boolean handleDiscount(int turnoffId, BigDecimal discountAmount, BigDecimal totalDue, String discountName, BigDecimal discountRate, int requestType) {
        boolean settled = true;
        this.log.trace(new StringBuffer().append(messages[6]).append(turnoffId).append(messages[5]).append(discountAmount).toString());
        Transaction txn = BusinessObjectHelper.getCurrentTransaction();
        CoreEntityHelper.commit(TransactionTelogHelper.createTElogDiscount(requestType, String.valueOf(turnoffId), discountName, discountRate, discountAmount, totalDue));
        // Using subtract with signum ignores scale, so 100.00 minus 100.0 counts as zero, where
        // BigDecimal.equals would not.
        boolean fullyDiscounted = totalDue.subtract(discountAmount).signum() == 0;
        if (!fullyDiscounted) {
            // On a partial discount, the keypad is reloaded with the transaction's due total as
            // read after the commit, and two session entries are reset to empty strings.
            BusinessObjectHelper.setKeyPadAmount(ForeignCurrencyHelper.getCurrencySymbol(), txn.getDueTotalAmount());
            SessionContext.getInstance().set(messages[7], "");
            SessionContext.getInstance().set(messages[4], "");
            settled = false;
        }

        // Runs for both outcomes.
        BusinessObjectHelper.transactionUpdated(12);
        return settled;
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
            chars[0] = (char) (chars[0] ^ 59);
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
                    key = 52;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 59;
            }

            buffer[i] ^= key;
        }

        return (new String(buffer)).intern();
    }
}
