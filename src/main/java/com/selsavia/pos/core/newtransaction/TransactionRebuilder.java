/*
 * Rebuilds a Transaction from an IView by committing event logs in a fixed order. Tenders are
 * applied first, then custom info. The item lines are sorted, and each line of a known product
 * becomes a sale with its promotion events, choice resolutions and grill events, walked
 * depth-first through its children. Negative lines become voids. rebuildAvmTransaction wraps the
 * same rebuild in a restore point and an event recorder transaction so a failed rebuild can be
 * undone. The static helpers share no state beyond the transaction and view they are given.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.views.IItemTenderView;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.unrecoverable.ProductNotFoundException;
import com.selsavia.arch.product.ProductRepository;
import com.selsavia.arch.view.View;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.TLogGrill;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionRebuilder {
    private static final Log LOG;
    static Class classRef;
    /**
     * Log message prefixes, built once by the two decode stages at the bottom of the class.
     */
    private static String[] strings = {decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))};

    static {
        // classRef caches the class that loadClass resolves by name, so the logger is named after
        // it.
        LOG = LogFactory.getLog(classRef == null ? (classRef = loadClass(decode(decode("")))) : classRef);
    }

    public static boolean rebuildTransaction(Transaction transaction, IView view) {
        // Sale type 0 means negative-quantity lines are skipped rather than voided.
        return rebuildTransaction(transaction, view, 0);
    }

    public static boolean rebuildAvmTransaction(Transaction transaction, IView view) {
        // The snapshot taken before any change is what a failed rebuild is restored to, and what
        // the auditor compares the result against.
        Transaction restorePoint = transaction.createRestorePoint();
        PosDB.getInstance().getEventRecorder().beginTransaction();
        Throwable error = null;
        boolean rebuildTransaction;
        try {
            // Sale type 2 makes child quantities count as given rather than multiplied by the
            // parent quantity.
            rebuildTransaction = rebuildTransaction(transaction, view, 2);
            TransactionAuditor.analyse(restorePoint, transaction);
        } catch (Throwable e) {
            rebuildTransaction = false;
            error = e;
        }
        // On failure the transaction goes back to the state it had before the rebuild.
        if (rebuildTransaction) {
            PosDB.getInstance().getEventRecorder().endTransaction();
            if (Transaction.alternateFlow) {
                transaction.restoreFromPoint(restorePoint);
                PosDB.getInstance().getEventRecorder().rollBackTransaction();
            }
        } else {
            transaction.restoreFromPoint(restorePoint);
            PosDB.getInstance().getEventRecorder().rollBackTransaction();
        }
        // A caught failure is rethrown only after the state has been restored: errors and runtime
        // exceptions as they are, checked throwables wrapped in a RuntimeException.
        if (error != null) {
            if (error instanceof Error) {
                throw (Error) error;
            } else if (error instanceof RuntimeException) {
                throw (RuntimeException) error;
            } else {
                throw new RuntimeException(error);
            }
        }
        return rebuildTransaction;
    }

    /**
     * Each line of a known product is committed as a sale of type 1 and then voided with the same
     * code, price and quantity. The void uses the item code of the TransactionItem that the sale
     * commit returned.
     */
    public static boolean rebuildFiscalTransaction(Transaction transaction, IView view) {
        boolean ret = true;
        for (IItemView itemView : (List<IItemView>) view.getItemView()) {
            if (validateProduct(itemView.getProductCode(), transaction.getDayOfWeek(), transaction.getSaleTime())) {
                int qty = itemView.getQuantity();
                TLogNewSale eventLog = TransactionTelogHelper.createTElogSaleItem(transaction, itemView.getProductCode(), itemView.getUnitPrice(), qty, 1, itemView.getQuantityChanged());
                TransactionItem item = (TransactionItem) CoreEntityHelper.commit(eventLog);
                TLogNewSale voidLog = TransactionTelogHelper.createTElogVoidItem(transaction, item.getItemCode(), itemView.getUnitPrice(), qty, 1);
                CoreEntityHelper.commit(voidLog);
                if (Transaction.alternateFlow) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns false if any void cannot be covered or if anything throws. Lines of unknown products
     * are only logged and do not change the result.
     */
    private static boolean rebuildTransaction(Transaction transaction, IView view, int saleType) {
        boolean stop = Transaction.alternateFlow;
        try {
            boolean ret = true;
            rebuildTenders(view, transaction);
            rebuildCustomInfo(view, transaction);
            preProcessView(view);
            for (IItemView itemView : (List<IItemView>) view.getItemView()) {
                if (validateProduct(itemView.getProductCode(), transaction.getDayOfWeek(), transaction.getSaleTime())) {
                    if (itemView.getQuantity() >= 0) {
                        int qty = itemView.getQuantity();
                        int qtyPromo = itemView.getSoldByPromotion();
                        // Lines sold by promotion are committed with sale type 3; all others use
                        // the caller's sale type.
                        TLogNewSale eventLog = TransactionTelogHelper.createTElogSaleItem(transaction, itemView.getProductCode(), itemView.getUnitPrice(), qty, qtyPromo == 0 ? saleType : 3, itemView.getQuantityChanged());
                        CoreEntityHelper.commit(eventLog);
                        // The selected item is read right after the commit. Its item code keys the
                        // promotion events and is the choice id passed down to the children.
                        TransactionItem sale = transaction.getSelectedItem();
                        if (itemView.getQuantityPromo() > 0) {
                            int[] pendingPromo = itemView.getPromoQuantities();
                            // The array index is passed as the promotion slot, so only slots with
                            // a positive count produce an event.
                            for (int ii = 0; ii < pendingPromo.length; ii++) {
                                if (pendingPromo[ii] > 0) {
                                    CoreEntityHelper.commit(TransactionTelogHelper.createTElogPromoItem(transaction, sale.getItemCode(), sale.getProductPrice(), pendingPromo[ii], ii));
                                }
                                if (stop) {
                                    break;
                                }
                            }
                        }
                        // path holds one item code per nesting level. Slot 0 is the top-level
                        // line, and rebuildItemChildren fills slot level for each child before
                        // recursing, so nesting is limited to ten levels.
                        String[] components = new String[10];
                        components[0] = itemView.getItemCode();
                        rebuildItemChildren(transaction, itemView, itemView.getQuantity(), saleType, components, sale.getItemCode());
                        if (!stop) {
                            continue;
                        }
                    }
                    // Reached only for negative lines; they are ignored when the sale type is 0.
                    if (itemView.getQuantity() >= 0 || saleType == 0) {
                        continue;
                    }
                    // The void quantity is the negated line quantity; a line of -2 voids 2.
                    TLogNewSale eventLog2 = TransactionTelogHelper.createTElogVoidItem(transaction, itemView.getItemCode(), itemView.getUnitPrice(), -itemView.getQuantity(), saleType);
                    // A void the transaction cannot cover is not committed and makes the whole
                    // rebuild return false.
                    if (transaction.isThereEnoughQuantityToVoid(eventLog2)) {
                        CoreEntityHelper.commit(eventLog2);
                        if (!stop) {
                            continue;
                        }
                    }
                    ret = false;
                    if (!stop) {
                        continue;
                    }
                }
                // Reached when the product is not found for the transaction's day and time.
                LOG.info(strings[6] + itemView.getProductCode());
                if (stop) {
                    break;
                }
            }
            // Only bit 2 of the view's track-sale status is carried over.
            if ((view.getTrackSaleStatus() & 2) != 0) {
                transaction.updateTrackSaleStatus(2);
            }
            transaction.updateTotals();
            return ret;
        } catch (Throwable e) {
            LOG.error(strings[5], e);
            LOG.error(view.toXML());
            return false;
        }
    }

    /**
     * Each tender view is applied getQuantity times with the same amounts; a quantity of 3 applies
     * three identical tenders. The update notification is sent once, after all tenders, and only
     * if there was at least one tender and a transaction.
     */
    public static void rebuildTenders(IView view, Transaction transaction) {
        if (view.getItemTenderView() != null && !view.getItemTenderView().isEmpty() && transaction != null) {
            TransactionTenders tenders = transaction.getTenderManager();
            outer:
            for (Object tender : view.getItemTenderView()) {
                IItemTenderView tenderView = (IItemTenderView) tender;
                int i = 0;
                while (i < tenderView.getQuantity()) {
                    tenders.applyTender(StoreDB.getInstance().getTenderTypes().getTenderType(tenderView.getId()), tenderView.getLocalAmount(), tenderView.getForeignAmount(), tenderView.getKind(), tenderView.getExtAuth());
                    i++;
                    if (Transaction.alternateFlow) {
                        break outer;
                    }
                }
            }
            BusinessObjectHelper.transactionUpdated(13);
        }
    }

    /**
     * Only View carries custom info. Each key and value pair is committed as its own event, and
     * any other IView type is logged as a warning with its class name.
     */
    protected static void rebuildCustomInfo(IView view, Transaction transaction) {
        if (view instanceof View) {
            Map indexMap = ((View) view).getCustomInfo();
            for (String indexId : (Set<String>) indexMap.keySet()) {
                CoreEntityHelper.commit(TransactionTelogHelper.createTElogCustomInfo(indexId, (String) indexMap.get(indexId)));
                if (Transaction.alternateFlow) {
                    return;
                }
            }
            return;
        }
        LOG.warn(strings[0] + view.getClass().getName());
    }

    protected static void preProcessView(IView view) {
        // Voided lines first; for the same product, lines with children before lines without.
        Comparator sorter = new Comparator() {
            public int compare(Object obj, Object obj1) {
                IItemView item1 = (IItemView) obj;
                IItemView item2 = (IItemView) obj1;
                if (item1.getQuantity() < 0 && item2.getQuantity() >= 0) {
                    return -1;
                }
                if (item2.getQuantity() < 0 && item1.getQuantity() >= 0) {
                    return 1;
                }
                // Lines of different products compare as equal, so the order only changes between
                // voided and non-voided lines and within one product. A sort failure is logged and
                // the rebuild goes on with the list as it stands.
                if (!item1.getProductCode().equals(item2.getProductCode())) {
                    return 0;
                }
                int item1ChildQty = item1.getItems().size();
                int item2ChildQty = item2.getItems().size();
                if (item1ChildQty != 0 || item2ChildQty <= 0) {
                    return 0;
                }
                return 1;
            }
        };
        try {
            Collections.sort(view.getItemView(), sorter);
        } catch (Exception e) {
            LOG.error(strings[4], e);
        }
    }

    /**
     * Recursive, depth-first. For each child, the quantity is computed, the choices it resolves
     * are applied, its code is recorded in path, and then its own children are handled. Grill
     * lines are taken out and handled by applyGrill instead.
     */
    protected static void rebuildItemChildren(Transaction transaction, IItemView parent, int parentQtd, int typeSale, String[] path, String choiceId) {
        boolean stop = Transaction.alternateFlow;
        if (parent.getQuantityChanged()) {
            markItemAsModifiedAfterTotal(parent, path, typeSale, choiceId);
        }
        if (hasGrilledChild(parent)) {
            applyGrill(transaction, parent, parentQtd, typeSale);
        }
        List<IItemView> items = parent.getItems();
        List<IItemView> itemsSorted = new ArrayList<>(items.size());
        for (IItemView child : items) {
            if (!child.isGrillLine()) {
                // showWay is how many open choices of the selected item this child's product
                // resolves. Sorting ascending handles children that resolve no choice before those
                // that do.
                child.setShowWay(transaction.getChoice().countOpenedChoicesResolvedBy(transaction.getSelectedItem(), child.getProductCode()));
                itemsSorted.add(child);
                if (stop) {
                    break;
                }
            }
        }
        Comparator<IItemView> comparator = new Comparator<IItemView>() {
            public int compare(IItemView o1, IItemView o2) {
                if (o1.getShowWay() == o2.getShowWay()) {
                    return 0;
                }
                return o1.getShowWay() < o2.getShowWay() ? -1 : 1;
            }
        };
        Collections.sort(itemsSorted, comparator);
        for (IItemView child2 : itemsSorted) {
            if (child2.getProductType() != 4) {
                int qty;
                // With sale type 2 the child quantity is used as given; otherwise it is scaled by
                // the parent, so 2 per parent under a parent of 3 gives 6.
                if (typeSale == 2) {
                    qty = child2.getQuantity();
                    if (stop) {
                        qty = child2.getQuantity() * parentQtd;
                    }
                } else {
                    qty = child2.getQuantity() * parentQtd;
                }
                // Product type 4 never resolves choices. A child whose choice was applied has its
                // changed flag cleared, so the recursive call below does not also mark it modified
                // after total; the choice log already carries that flag.
                if (child2.getShowWay() > 0 && resolveChoice(transaction, child2, qty, typeSale)) {
                    child2.setQuantityChanged(false);
                }
            }
            int childQtd = typeSale == 2 ? child2.getQuantity() : child2.getQuantity() * parentQtd;
            path[child2.getLevel()] = child2.getItemCode();
            rebuildItemChildren(transaction, child2, childQtd, typeSale, path, choiceId);
            if (stop) {
                break;
            }
        }
    }

    /**
     * Builds the chain of item codes below the top-level line. For a level-3 child with path [A,
     * B, C, ...], the chain is [B, C, own code] and A is passed separately. Top-level lines are
     * not marked.
     */
    private static void markItemAsModifiedAfterTotal(IItemView child, String[] path, int typeSale, String choiceId) {
        if (child.getLevel() == 0) {
            return;
        }
        String[] chain = new String[child.getLevel()];
        int i = 1;
        while (i < path.length && i < child.getLevel()) {
            chain[i - 1] = path[i];
            i++;
            if (Transaction.alternateFlow) {
                break;
            }
        }
        chain[chain.length - 1] = child.getItemCode();
        CoreEntityHelper.commit(TransactionTelogHelper.createTElogMarkModifiedAfterTotal(path[0], chain, choiceId, typeSale));
    }

    /**
     * Grills the child's quantity across matching grillable items, one flush per pass. Each pass
     * picks the first item of the same product that has no grilled child yet and grills at most
     * that item's quantity. For a child quantity of 3 and a first item of 2, it grills 2, then 1
     * on the next pass.
     */
    private static void applyGrill(Transaction transaction, IItemView child, int childQtd, int typeSale) {
        boolean stop = Transaction.alternateFlow;
        TransactionGrill.GrillableItem grillItem = null;
        String productCode = child.getProductCode();
        int grillQtd = childQtd;
        do {
            for (TransactionGrill.GrillableItem grillable : (List<TransactionGrill.GrillableItem>) getGrillableProducts(transaction, transaction.getSelectedItem().getItemCode())) {
                grillItem = grillable;
                if (grillItem.getItem().getProductCode().equals(productCode) && !hasGrilledChild(grillItem.getItem())) {
                    int itemQtd = calculateItemQty(transaction, grillItem);
                    if (itemQtd <= childQtd) {
                        grillQtd = itemQtd;
                    }
                    transaction.getGrill().startGrillOfGrillItem(grillItem, grillQtd, typeSale);
                    if (!stop) {
                        break;
                    }
                }
                if (transaction.getSelectedItem() == null && !stop) {
                    continue;
                }
                // Reached when the current candidate does not match, so grillItem is non-null
                // after the loop only when a match ended it.
                grillItem = null;
            }
            if (grillItem == null && !stop) {
                return;
            }
            int remaining = childQtd;
            outer:
            for (IItemView grillLine : (List<IItemView>) child.getItems()) {
                // Each grill line of the view is applied to the first grill component of the same
                // product, with its grilled quantity, special modifiers and changed flag.
                for (Object component : transaction.getGrill().getGrillComponents()) {
                    TransactionGrill.GrillableItem grillComponent = (TransactionGrill.GrillableItem) component;
                    if (grillComponent.getItem().getProductCode().equals(grillLine.getProductCode())) {
                        transaction.getGrill().modifyComponent(grillComponent, grillLine.getGrilledQuantity(), grillLine.getSpecialModifiers(), grillLine.getQuantityChanged());
                        if (stop) {
                            break outer;
                        }
                        break;
                    }
                }
            }
            TLogGrill eventLog = transaction.getGrill().flushGrill();
            if (eventLog == null) {
                LOG.error(strings[2] + grillItem.getItem().getProductCode() + strings[1] + productCode + strings[3] + transaction.toString());
                if (stop) {
                    CoreEntityHelper.commit(eventLog);
                    remaining -= grillQtd;
                }
            } else {
                CoreEntityHelper.commit(eventLog);
                remaining -= grillQtd;
            }
            childQtd = remaining;
        } while (childQtd > 0);
    }

    /**
     * Item codes must be numeric, since they are parsed as integers. Items are kept only if they
     * have the selected item's product and a code at or above the starting code, so earlier lines
     * are not grilled again.
     */
    private static List getGrillableProducts(Transaction transaction, String startFromItemCode) {
        String productCode = transaction.getSelectedItem().getProductCode();
        LinkedList<TransactionGrill.GrillableItem> grillableCache = new LinkedList<>();
        int startFrom = Integer.parseInt(startFromItemCode);
        int itemCode = 0;
        while (itemCode < transaction.getNumberOfItems()) {
            TransactionItem item = transaction.getItem(itemCode);
            int code = Integer.parseInt(item.getItemCode());
            if (item.getProductCode().equals(productCode) && code >= startFrom) {
                transaction.getGrill().grillableProductsFromItem(item, grillableCache);
            }
            itemCode++;
            if (Transaction.alternateFlow) {
                break;
            }
        }
        return grillableCache;
    }

    /**
     * Multiplies quantities along the item's path from the top-level line down. A path of
     * quantities 2 and then 3 gives 6.
     */
    private static int calculateItemQty(Transaction transaction, TransactionGrill.GrillableItem item) {
        String[] path = item.getPath();
        TransactionItem current = transaction.getItem(path[0]);
        int qty = current.getQuantity();
        int ii = 1;
        while (ii < path.length) {
            current = current.getItem(path[ii]);
            qty *= current.getQuantity();
            ii++;
            if (Transaction.alternateFlow) {
                break;
            }
        }
        return qty;
    }

    /**
     * Applies choices repeatedly until the quantity is covered or no further progress is made. A
     * null log or one with a non-positive quantity ends the loop. For 5 units with a first choice
     * covering 3, it commits that choice and asks again for 2. Returns true if any choice was
     * committed.
     */
    private static boolean resolveChoice(Transaction transaction, IItemView child, int childQtd, int saleType) {
        TLogGrill choiceLog;
        boolean stop = Transaction.alternateFlow;
        boolean retorno = false;
        do {
            choiceLog = transaction.getChoice().applyChoice(child.getProductCode(), childQtd, saleType);
            if (choiceLog != null) {
                if (choiceLog.getQtdProduct() <= 0) {
                    choiceLog = null;
                } else {
                    if (child.getQuantityChanged()) {
                        choiceLog.setSoldAfterTotal(true);
                    }
                    CoreEntityHelper.commit(choiceLog);
                    childQtd -= choiceLog.getQtdProduct();
                    retorno = true;
                    if (stop) {
                        break;
                    }
                }
            }
            if (choiceLog == null) {
                break;
            }
        } while (childQtd > 0);
        return retorno;
    }

    /**
     * Only direct children are checked, by their grill-line flag.
     */
    private static boolean hasGrilledChild(IItemView item) {
        Iterator iterator = item.getItems().iterator();
        while (iterator.hasNext()) {
            IItemView itemView = (IItemView) iterator.next();
            if (itemView.isGrillLine()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only direct children are checked, by their grilled flag.
     */
    private static boolean hasGrilledChild(TransactionItem item) {
        Iterator iterator = item.getItems().iterator();
        while (iterator.hasNext()) {
            TransactionItem item1 = (TransactionItem) iterator.next();
            if (item1.isGrilled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only if the repository has the product for that day and time. A
     * ProductNotFoundException counts as false; other exceptions propagate.
     */
    protected static boolean validateProduct(String productCode, int dayOfWeek, int timeOfDay) {
        boolean retorno = false;
        try {
            retorno = ProductRepository.getInstance().get(productCode, dayOfWeek, timeOfDay) != null;
        } catch (ProductNotFoundException e) {
        }
        return retorno;
    }

    static Class loadClass(String cls) {
        try {
            return Class.forName(cls);
        } catch (ClassNotFoundException e) {
            // A class that cannot be found becomes a NoClassDefFoundError carrying the same
            // message, which surfaces while the class initialises.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // First stage of the string table decoding.
    private static char[] decode(String str) {
        char[] data = str.toCharArray();
        // Only one-character input changes here; longer input goes to the second stage as it is.
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 'T');
        }
        return data;
    }

    // Second stage: XOR each character with a five-byte rotating key.
    private static String decode(char[] data) {
        int index = 0;
        while (index < data.length) {
            char it = data[index];
            char c = (char) it;
            switch (index % 5) {
                case 0:
                    c ^= 'e';
                    break;
                case 1:
                    c ^= '?';
                    break;
                case 2:
                    c ^= 18;
                    break;
                case 3:
                    c ^= 6;
                    break;
                default:
                    c ^= 'T';
                    break;
            }
            data[index] = c;
            index++;
        }
        // Interning makes equal results share one String instance.
        String decode = new String(data).intern();
        return decode;
    }
}
