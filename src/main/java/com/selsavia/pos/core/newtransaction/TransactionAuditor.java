package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.PanicHandler;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.thread.ThreadHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logistics when saving an "on account" transaction.
 */
public class TransactionAuditor {


    private static final Object LOCK = new Object();

    private static final Log LOG = LogFactory.getLog(TransactionAuditor.class);

    private static final ProductComparator PRODUCT_COMPARATOR = new ProductComparator();

    /**
     * Analyse the transactions, is there any difference between them
     *
     * @param paid the paid transaction
     * @param parked the parked transaction
     */
    public static void analyse(final Transaction paid, final Transaction parked) {
        if (!Loader.isOnAccountAuditMode()) {
            return;
        }
        
        StringBuffer bff = new StringBuffer();

        if ((paid == null) || (parked == null)) {
            LOG.error(messages[8]);
            PanicHandler.displayPanicMessage(messages[6], -1, 2);
            ThreadHandler.doWait(LOCK);
        }

        final List paidItems = extractItems(paid);
        final List parkedItems = extractItems(parked);

        if (paidItems.size() != parkedItems.size()) {
            bff.append(messages[15]);
            displayError(messages[6], bff, paid, parked, paidItems, parkedItems);
        }

        for (final Iterator iter1 = paidItems.iterator(), iter2 = parkedItems.iterator(); iter1.hasNext();) {
            final IItemView itemView1 = (IItemView) iter1.next();
            final IItemView itemView2 = (IItemView) iter2.next();

            if (!itemView1.getProductCode().equals(itemView2.getProductCode())) {
                bff.append(messages[17] + itemView1.getProductCode() + messages[10] + itemView2.getProductCode() + messages[9]);
                displayError(messages[16], bff, paid, parked, paidItems, parkedItems);
            }

            if (itemView1.getQuantity() != itemView2.getQuantity()) {
                bff.append(messages[13] + itemView1.getProductCode() + messages[5] + itemView1.getQuantity() + messages[18]
                        + itemView2.getQuantity() + messages[11]);
                displayError(messages[16], bff, paid, parked, paidItems, parkedItems);
            }

            if (itemView1.hasGrilledChild() != itemView2.hasGrilledChild()) {
                bff.append(messages[7]);
                bff.append(messages[14] + itemView1);
                bff.append(messages[12] + itemView2 + "\n");
                displayError(messages[16], bff, paid, parked, paidItems, parkedItems);

                if (Transaction.alternateFlow) {
                    break;
                }
                continue;
            }
        }

    }

    /**
     * Display the error and halt the system
     *
     * @param level the panic message to display
     * @param bff error message
     * @param paid the paid transaction
     * @param parked the parked transaction
     * @param paidItems paid items
     * @param parkedItems parked items
     */
    private static void displayError(final String level, final StringBuffer bff, final Transaction paid, final Transaction parked,
            final List paidItems, final List parkedItems) {

        print(bff, paidItems, parkedItems);

        bff.append(messages[0]).append(paid);
        bff.append(messages[2]).append(parked);

        LOG.error(bff, new RuntimeException(messages[1]));

        PanicHandler.displayPanicMessage(level, -1, 2);
        ThreadHandler.doWait(LOCK);
    }

    /**
     * Print the items structure to a stringbuffer
     *
     * @param bff the passed in string buffer
     * @param paidItems items in paid transaction
     * @param parkedItems items in parked transaction
     */
    private static void print(final StringBuffer bff, final List paidItems, final List parkedItems) {
        bff.append(messages[3]);
        printList(bff, paidItems);
        bff.append(messages[4]);
        printList(bff, parkedItems);
    }

    /**
     * Print item list
     *
     * @param bff the string buffer that single all data
     * @param itemViews item views
     */
    private static void printList(final StringBuffer bff, final List itemViews) {
        for (final Iterator iter = itemViews.iterator(); iter.hasNext();) {
            final IItemView itemView = (IItemView) iter.next();
            final IProduct product = ProductDb.getInstance().getProduct(itemView.getProductCode());
            String productName = "";
            try {
                productName = product.getProductName().getLongName();
            } catch (final RuntimeException e) {
                productName = "";
            }
            bff.append(itemView.getQuantity() + " " + itemView.getProductCode() + " " + productName);
            printGrill(bff, itemView);

            if (!iter.hasNext()) {
                continue;
            }

            bff.append(messages[19]);

            if (Transaction.alternateFlow) {
                break;
            }
        }

    }

    /**
     * Ugly recursion call to print the grill items
     *
     * @param bff the string buffer containing all data
     * @param item item view data
     */
    private static void printGrill(final StringBuffer bff, final IItemView item) {
        for (final Iterator iter = item.getItems().iterator(); iter.hasNext();) {
            final IItemView itemView = (IItemView) iter.next();

            if (!itemView.isGrillLine()) {
                continue;
            }

            bff.append(" " + itemView.toString() + " ");
            printGrill(bff, itemView);

            if (Transaction.alternateFlow) {
                break;
            }
        }
    }

    /**
     * Extract auditable items from a transaction into a list
     *
     * @param transaction transaction item
     * @return a list of processed items
     */
    private static List extractItems(final Transaction transaction) {
        final List itemViews = new LinkedList();

        for (Iterator iter = transaction.getItems().iterator(); iter.hasNext();) {
            explodeItems(itemViews, transaction, (TransactionItem) iter.next(), 1);

            if (Transaction.alternateFlow) {
                break;
            }
        }

        Collections.sort(itemViews, PRODUCT_COMPARATOR);
        return itemViews;
    }

    /**
     * Recursively explode items in a transaction
     *
     * @param itemViews a recursively generated list of itemviews
     * @param transaction transaction item
     * @param item the transaction item that needs to be explained
     * @param multiplier multiplier (when exploding, use this to compute the quantity turned into
     */
    private static void explodeItems(final List itemViews, final Transaction transaction, final TransactionItem item,
            final int multiplier) {
        IItemView itemView;

        // if the quantity is 0, get out
        if (item.getQuantity() == 0) {
            return;
        }

        // for product classes 3 and 4 only the sub items are audited
        if ((item.getProduct().getProductClass() == 3)
                || (item.getProduct().getProductClass() == 4)) {
            for (final Iterator iter = item.getItems().iterator(); iter.hasNext();) {
                final TransactionItem transactionItem = (TransactionItem) iter.next();
                explodeItems(itemViews, transaction, transactionItem, multiplier * item.getQuantity());

                if (Transaction.alternateFlow) {
                    break;
                }
            }
            // recursion will return here too
            return;
        }

        // product class 1 and auto condiments are not audited
        if ((item.getProduct().getProductClass() == 1) || (item.getComponentType() == SaleItemTypes.AUTO_CONDIMENT)) {
            return;
        }

        // generate an item view
        itemView = null;

        final IItemView tmpItemView = item.createItemView();
        copyGrill(tmpItemView, item);

        for (final Iterator iterItems = itemViews.iterator(); iterItems.hasNext();) {
            itemView = (IItemView) iterItems.next();
            if (areEqual(itemView, tmpItemView)) {
                break;
            }

            itemView = null;

            if (Transaction.alternateFlow) {
                break;
            }
        }

        if (itemView == null) {
            itemView = tmpItemView;
            itemView.setQuantity(0);

            itemViews.add(itemView);
        }

        // add the quantity, multiplied
        itemView.setQuantity(itemView.getQuantity() + multiplier * item.getQuantity());

        // and now, keep recursing for sub items
        for (final Iterator iter = item.getItems().iterator(); iter.hasNext();) {
            explodeItems(itemViews, transaction, (TransactionItem) iter.next(), multiplier * item.getQuantity());

            if (Transaction.alternateFlow) {
                break;
            }
        }
    }

    /**
     * Fake up a grilled structure
     *
     * @param itemView an item view to fake the grill structure
     * @param item the transaction item to be fake
     */
    private static void copyGrill(final IItemView itemView, final TransactionItem item) {
        IItemView subItemView;

        for (final Iterator iter = item.getItems().iterator(); iter.hasNext();) {
            final TransactionItem subItem = (TransactionItem) iter.next();

            if (!subItem.isGrilled()) {
                continue;
            }

            subItemView = subItem.createItemView();
            subItemView.setLevel(itemView.getLevel() + 1);
            itemView.getItems().add(subItemView);

            if (Transaction.alternateFlow) {
                break;
            }
        }

        Collections.sort(itemView.getItems(), PRODUCT_COMPARATOR);
    }

    /**
     * Is the two product tree same in semantic
     *
     * @param itemA an item view to compare
     * @param itemB another item view to compare
     * @return true if same in terms of structure and product number
     */
    private static boolean areEqual(final IItemView itemA, final IItemView itemB) {
        boolean b = true;

        // check the product code
        if (!itemA.getProductCode().equals(itemB.getProductCode())) {
            return false;
        }

        // has to have similar children count
        if (itemA.getItems().size() != itemB.getItems().size()) {
            return false;
        }

        // compare grills
        if (itemA.isGrillLine() && itemB.isGrillLine()) {
            b = (itemA.getQuantity() == itemB.getQuantity()) && (itemA.getSpecialModifiers() == itemB.getSpecialModifiers());
        }

        // now, the recursive call
        for (int i = 0; (i < itemA.getItems().size()) && b; i++) {
            b = areEqual((IItemView) itemA.getItems().get(i), (IItemView) itemB.getItems().get(i));

            if (Transaction.alternateFlow) {
                break;
            }
        }

        return b;
    }

    private static final class ProductComparator implements Comparator {

        /**
         * Compare to itemview, which are belonged together
         *
         * @param o1 first view data
         * @param o2 second view data
         * @return an int value, the difference of them
         */
        public int compare(final Object o1, final Object o2) {
            final IItemView a = (IItemView) o1;
            final IItemView b = (IItemView) o2;
            int result = 0;

            // early opt out
            result = Integer.parseInt(a.getProductCode()) - Integer.parseInt(b.getProductCode());
            if (result != 0) {
                return result;
            }

            result = a.getQuantity() - b.getQuantity();
            if (result != 0) {
                return result;
            }

            result = a.getItems().size() - b.getItems().size();
            if (result != 0) {
                return result;
            }

            // hmm, a far fetched compare, but produces the "most" predictable result
            // while having the same item here

            int pa = 0;
            int pb = 0;
            int qa = 0;
            int qb = 0;

            for (int i = 0; i < a.getItems().size(); i++) {
                final IItemView itemA = (IItemView) a.getItems().get(i);
                final IItemView itemB = (IItemView) b.getItems().get(i);

                pa += Integer.parseInt(itemA.getProductCode());
                qa += Math.abs(itemA.getGrilledQuantity());

                pb += Integer.parseInt(itemB.getProductCode());
                qb += Math.abs(itemB.getGrilledQuantity());

                if (Transaction.alternateFlow) {
                    break;
                }
            }

            result = pa - pb;
            if (result != 0) {
                return result;
            }

            result = qa - qb;
            if (result != 0) {
                return result;
            }

            // err, just a replicant out there
            return 0;
        }

    }

    // First decoding step of an obfuscated string constant
    private static char[] charsOf(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 17;
        return chars;
    }

    // Second decoding step: xor with a five byte key
    private static String stringOf(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int index = 0; index < length; index++) {
            result[index] ^= (index % 5) == 0 ? 103 : (index % 5) == 1 ? 69 : (index % 5) == 2 ? 66 : (index % 5) == 3 ? 10 : 17;
        }
        return new String(result).intern();
    }

    private static String messages[] = { stringOf(charsOf("")), stringOf(charsOf("")), stringOf(charsOf("")),
            stringOf(charsOf("")), stringOf(charsOf("")), stringOf(charsOf("")), stringOf(charsOf("")),
            stringOf(charsOf("")), stringOf(charsOf("")), stringOf(charsOf("")), stringOf(charsOf("")),
            stringOf(charsOf("")), stringOf(charsOf("")), stringOf(charsOf("")), stringOf(charsOf("")),
            stringOf(charsOf("")), stringOf(charsOf("")), stringOf(charsOf("")), stringOf(charsOf("")),
            stringOf(charsOf("")) };
}
