/*
 * Rejects the current transaction when any of its items has a quantity larger than the quantity
 * already sold of that product for the current sale type, summed over every product mix the
 * register holds. execute requires no parameters and an open transaction. It then reads a PosDB
 * setting and returns true without checking unless that setting parses as true. checkItems walks
 * the items, descending into summarized children, and asks sumSoldQuantity for each product's sold
 * count. On the first failing item it shows a localized dialog through the synchronous UI and
 * returns false.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IProductMix;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.newtransaction.Transaction;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosCheckRefund implements IBusinessObject {

    private static final Log LOG = LogFactory.getLog(PosCheckRefund.class);

    /*
     * (non-Javadoc)
     *
     * @see com.selsavia.arch.datatypes.IBusinessObject#open()
     */
    public boolean open() {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
     */
    public boolean execute(String[] parameters) throws RecoverableException {
        // Exactly zero parameters are expected, and the helper checks the count before any state
        // is read.
        ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 0);

        final Transaction transaction = BusinessObjectHelper.getCurrentTransaction();

        if (null == transaction) {
            return false;
        }

        // Three keys from the strings table select a configuration value. Boolean.valueOf treats
        // null, or anything other than a case-insensitive "true", as false, so a missing setting
        // turns the check off and execute succeeds.
        final String prop = PosDB.getInstance().getParameter(strings[0], strings[2], strings[1]);

        if (!Boolean.valueOf(prop).booleanValue()) {
            return true;
        }

        final Iterator iterator = transaction.getTransactionItems().iterator();
        // The register's product mixes are fetched once and shared by every recursive checkItems
        // call.
        final IProductMix[] mix = SystemHelper.getRegister().getAllProductMix();
        return checkItems(iterator, mix);
    }

    private boolean checkItems(final Iterator iterator, final IProductMix[] mix) {
        final int saleType = BusinessObjectHelper.getSaleType();
        // Sale type 0 selects one label and any other value selects the second. The label appears
        // in the debug line and in every dialog text.
        final String stringType = (saleType == 0) ? strings[4] : strings[5];
        LOG.debug(new StringBuffer().append(strings[10]).append(stringType)
                        .append(strings[6]).toString());

        while (iterator.hasNext()) {
            final ITransactionItem item = (ITransactionItem)iterator.next();
            final int itemQty = item.getQuantity();
            // Product class 4 marks a summarized item, whose check is handed over entirely to its
            // children.
            final boolean summarized = item.getProductClass() == 4;

            // Items with zero quantity are skipped, and so are cost-inclusive items unless
            // debugFlag is set. A skipped item's summarized children are not visited either.
            if (item.getQuantity() != 0
                && (!item.isCostInclusive() || BusinessObjectHelper.debugFlag)) {
                if (summarized) {
                    // A failing child ends the whole check at once. Otherwise continue skips the
                    // sold-quantity test for the summarized parent itself.
                    if (!checkItems(item.getSummarizedItems().iterator(), mix)) {
                        return false;
                    }

                    continue;
                }

                // The limit is the sum over all mixes: with mixes reporting 3 and 2 the limit is
                // 5, so a line of 6 is rejected and a line of 5 passes.
                final int quantity = sumSoldQuantity(mix, saleType, item
                                .getProductCode());

                // The product name is looked up before the quantity decision, so every checked
                // item must exist in ProductDb even when it passes.
                final String itemName = ProductDb.getInstance().getProduct(
                        item.getProductCode()).getProductName().getShortName();
                String msg;

                // A summed count of zero shows the same message, strings[3] with the item name and
                // sale-type label, as the -1 branch further down.
                if (quantity != -1) {
                    if (quantity == 0) {
                        msg = I18nMessage.getInstance().getTextMessage(strings[3],
                                        new String[] { itemName, stringType });
                        BusinessObjectHelper.getSynchronousUi()
                                        .showMessageDialog(msg);

                        return false;
                    }
                    // Inappropriate quantity in the current sale mode:
                    else if (itemQty > quantity) {
                        // This message takes the sold count as its first argument, for example 5
                        // for a line of 6 against five sales.
                        msg = I18nMessage.getInstance().getTextMessage(strings[8],
                                        new String[] {
                                                        String.valueOf(quantity),
                                                        itemName, stringType });
                        BusinessObjectHelper.getSynchronousUi()
                                        .showMessageDialog(msg);

                        return false;
                    }
                }
                else if (item.getQuantity() != 0) {
                    // Reached when the summed count is exactly -1. The debug line records the item
                    // name and the raw sale type before the dialog is shown.
                    LOG.debug(new StringBuffer().append(strings[9])
                            .append(itemName).append(strings[7]).append(
                                    saleType).append(strings[11]).toString());

                    final String message = I18nMessage.getInstance().getTextMessage(strings[3],
                                    new String[] { itemName, stringType });
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                                    message);

                    return false;

                }

                // A regular item that passes is still searched through its summarized items, so
                // nested entries are checked too.
                if (!checkItems(item.getSummarizedItems().iterator(), mix)) {
                    return false;
                }
            }
        }

        // Returns true when no item failed, which includes an iterator with no items.
        return true;
    }

    private int sumSoldQuantity(final IProductMix[] mix,
                                final int saleType,
                                final String productCode) {
        // Adds getSoldQuantity over the mixes in array order. An empty array gives 0, which
        // checkItems treats as no sales.
        int quantity = 0;

        for (int registerIndex = 0; registerIndex < mix.length; registerIndex++) {
            quantity += mix[registerIndex].getSoldQuantity(saleType, productCode);

            if (BusinessObjectHelper.debugFlag) {
                break;
            }
        }

        return quantity;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selsavia.arch.datatypes.IBusinessObject#close()
     */
    public void close() {
        // nothing to do here.
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
     */
    public int getProperties() {
        return 0;
    }

    public String getAuthorization(String command) {
        return BusinessObjectHelper.getAuthorization(this, command);
    }

    // Reverses the XOR encoding of the string constants.
    private static char[] decodeChars(String s) {
        // Only a one-character input gets the extra XOR with 0x52 before the cyclic step in
        // decodeString.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Uses the same five-key cycle by index modulo 5 as the other commands, with this class's
        // own keys, and interns the result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Twelve entries built at class load. Indexes 0 to 2 are the configuration keys, 3 and 8 are
     * I18nMessage keys, 4 and 5 are the sale-type labels, and 6, 7, 9, 10 and 11 are pieces of the
     * debug lines.
     */
    private static String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

}
