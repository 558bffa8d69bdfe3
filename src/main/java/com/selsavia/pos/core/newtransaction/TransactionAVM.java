/*
 * Re-prices a sale by passing its items to a native optimiser through AvmJni and, once accepted,
 * rewriting the transaction with the optimised lines. performAvm flattens the transaction into
 * per-product sale quantities, exploding value meals and choices. It sends the eligible product
 * catalogue and the sale, runs the optimiser, and reads back the optimal cost and item tree;
 * products that may not be sent only add to a running excluded amount and quantity. applyAvm must
 * follow performAvm on the same transaction: it matches the optimal tree against the original
 * consolidated view, moves grill and extra-choice children onto matching lines and records
 * leftovers as negative lines before TransactionRebuilder rebuilds the sale. The per-sale fields
 * transaction and optimalItems are shared by both calls and cleared by cancelSale.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IPricing;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.unrecoverable.InvalidProductConfigurationException;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.product.Choices;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.Composition;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.ProductRepository;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.view.ItemView;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.pos.core.AvmException;
import com.selsavia.pos.core.AvmJni;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.workflowcmd.TELogHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Eager singleton, created in the static initialiser; the native library is loaded lazily on first
 * use, and the catalogue list is built once and reused until destroySingleton.
 */
public class TransactionAVM extends AbstractDestroyableSingleton {

    /**
     * Lookup table of message texts, parameter names and parameter values, filled once in the
     * static initialiser and indexed by fixed positions throughout.
     */
    private static String[] strings;
    public static final String EXCLUDE_FROM_AVM;
    /**
     * Offset added to a value meal's numeric code to form the code of its paired fake product; for
     * example, meal code 123 becomes 600000123.
     */
    private static final int FAKE_PRODUCTS_START = 600000000;
    private static final Log LOG;
    private static final TransactionAVM INSTANCE;
    /**
     * Set once the native library is loaded; endAVM only calls native code when this is true.
     */
    private boolean jniLoaded;
    /**
     * Set in prepareAvmProducts and used to scale every price and cost between BigDecimal and the
     * long values exchanged with native code; it stays 0 until the first performAvm.
     */
    private int currencyDecimals;
    /**
     * Catalogue products eligible for the optimiser, built lazily by prepareAvmProducts; a null
     * value makes the next performAvm rebuild it.
     */
    private List avmProducts;
    private Transaction transaction;
    /**
     * Optimal item tree read back by performAvm; it is null when no optimisation has completed for
     * the current sale.
     */
    private List optimalItems;
    /**
     * Running total of products kept out of the optimiser; it must be reset by clearExcluded
     * before the first updateExcluded, or the add would start from null.
     */
    private BigDecimal excludedAmount;
    private int excludedQty;
    /**
     * Values read from a pipe-separated POS parameter that exempt choice products from exclusion
     * in isProductClass4Excluded.
     */
    private String[] exemptParams;

    protected TransactionAVM() {
    }

    /**
     * Dropping avmProducts forces a fresh catalogue scan if the singleton is used again.
     */
    public void destroySingleton() {
        avmProducts = null;
        endAVM();
    }

    /**
     * Cancels any open sale and finalises the native session only when its status is above 1;
     * failures are logged and not rethrown, so shutdown always continues.
     */
    public void endAVM() {
        try {
            if (jniLoaded) {
                cancelSale();
                if (AvmJni.avmStatus() > 1) {
                    AvmJni.avmFinalize();
                }
            }
        } catch (Exception exception) {
            TransactionAVM.LOG.warn(TransactionAVM.strings[10], exception);
        }
    }

    /**
     * Clears the per-sale state first, so it is reset even if the native call fails; the native
     * sale is destroyed only when the status is above 3.
     */
    public void cancelSale() {
        try {
            transaction = null;
            optimalItems = null;
            if (AvmJni.avmStatus() > 3) {
                AvmJni.avmDestroySale();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the optimised total, or the transaction's gross total when any step fails or the
     * optimiser does not reach the status that yields a cost. Each native step checks the status
     * again so that it runs only when the earlier steps left the session in the state it expects;
     * this lets a session that already holds the product list skip sendProductList. The returned
     * total adds back the excluded amount: an optimal cost of 1250 with two currency decimals
     * becomes 12.50, plus whatever was excluded.
     */
    public BigDecimal performAvm(Transaction saleTransaction) {
        assertJni();
        transaction = saleTransaction;
        optimalItems = null;
        // Excluded totals are reset before buildSaleItems adds to them again for this sale.
        clearExcluded();
        BigDecimal total = null;
        try {
            if (avmProducts == null) {
                prepareAvmProducts();
            }
            if (AvmJni.avmStatus() == 0) {
                AvmJni.avmInitialize();
            }
            // Sale items are built before the product list because sendProductList uses them to
            // decide which value meals can be offered.
            List saleItems = buildSaleItems();
            if (AvmJni.avmStatus() < 3) {
                sendProductList(saleItems);
            }
            if (AvmJni.avmStatus() == 3) {
                sendSaleItems(saleItems);
            }
            if (AvmJni.avmStatus() == 5) {
                AvmJni.avmOptimizeSale(false, transaction.getSaleType());
            }
            if (AvmJni.avmStatus() == 6) {
                total = BigDecimal.valueOf(AvmJni.avmGetOptimalCost(), currencyDecimals);
                total = total.add(getExcludedAmount());
                // The traversal must start before fillUpAvmSaleItems, which reads items one at a
                // time from the native cursor.
                AvmJni.avmStartOptimalSaleTraversal();
                optimalItems = new ArrayList();
                fillUpAvmSaleItems(optimalItems, 0);
            }
        } catch (AvmException e) {
            TransactionAVM.LOG.warn(TransactionAVM.strings[6], e);
        }
        if (total == null) {
            total = transaction.getGrossTotalAmount();
        }
        return total;
    }

    /**
     * Counts only top-level optimal lines, weighted by quantity, plus the excluded quantity; child
     * items inside meals are not counted. It returns 0 when no optimisation has completed.
     */
    public int getNumberOfItems() {
        if (optimalItems == null) {
            return 0;
        }
        int count = 0;
        IItemView item;
        for (Iterator iterator = optimalItems.iterator(); iterator.hasNext(); count += item.getQuantity()) {
            item = (IItemView) iterator.next();
        }

        count += getExcludedQty();
        return count;
    }

    /**
     * Returns true with nothing changed when the optimiser has not reached the applicable status,
     * after cancelling the sale. On success, the original consolidated view and the optimal tree
     * are reconciled in a fixed order: normalise the optimal items, move grills and choices onto
     * them, then subtract matched original lines. The finally block always commits the totals
     * record and cancels the sale, so the per-sale state is cleared whatever the outcome.
     */
    public boolean applyAvm() {
        if (AvmJni.avmStatus() != 7) {
            cancelSale();
            return true;
        }
        boolean success;
        try {
            CoreEntityHelper.write(TELogHandler.createAVMLog(transaction.getGrossTotalAmount(), BigDecimal.valueOf(AvmJni.avmGetOptimalCost(), currencyDecimals)));
            // originalItems is taken before multiplyChildren, which changes the view's children so
            // that they can be compared with the flat optimiser quantities.
            IView consolidatedView = transaction.createConsolidatedView(true);
            List originalItems = consolidatedView.getItemView();
            ViewConverter.multiplyChildren(consolidatedView);
            normalizeAvmItems(optimalItems);
            View view = new View();
            view.setItemView(optimalItems);
            applyGrillsAndChoices(view, originalItems, transaction.getDayOfWeek(), transaction.getSaleTime());
            // Must run after applyGrillsAndChoices, because sameLineStructure compares grill
            // children, which are only present on optimal lines after that step.
            filterAVMItems(optimalItems, originalItems, transaction.getDayOfWeek(), transaction.getSaleTime());
            success = TransactionRebuilder.rebuildAvmTransaction(transaction, view);
            CoreEntityHelper.commit(TransactionTelogHelper.createTElogTotal());
        } catch (Throwable throwable) {
            success = false;
            TransactionAVM.LOG.warn(TransactionAVM.strings[5], throwable);
            return success;
        } finally {
            CoreEntityHelper.commit(TransactionTelogHelper.createTElogTotal());
            cancelSale();
        }
        return success;
    }

    /**
     * Recursively flags lines that have the changed item's product code and are not yet flagged; a
     * line that is already flagged, or that has another code, is searched through its children
     * instead.
     */
    private void markChangedLines(IItemView changedItem, List lines) {
        for (int i = 0; i < lines.size(); i++) {
            IItemView line = (IItemView) lines.get(i);
            if (!line.getQuantityChanged() && changedItem.getProductCode().equals(line.getProductCode())) {
                line.setQuantityChanged(true);
                if (Transaction.alternateFlow) {
                    markChangedLines(changedItem, line.getItems());
                }
            } else {
                markChangedLines(changedItem, line.getItems());
            }
            if (Transaction.alternateFlow) {
                break;
            }
        }
    }

    /**
     * Reads the exemption parameter and currency precision, then walks the whole product database,
     * collecting each eligible product together with its eligible components. It also tells the
     * native library which exception class name to raise and turns its debug output off.
     */
    private void prepareAvmProducts() {
        exemptParams = StringHelper.split(PosDB.getInstance().getParameter(TransactionAVM.strings[3], TransactionAVM.strings[0], ""), '|');
        currencyDecimals = StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyDecimals();
        Iterator iterator = ProductDb.getInstance().getProduct().values().iterator();
        avmProducts = new ArrayList();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            collectAvmProduct((Product) iterator.next());
        } while (!Transaction.alternateFlow);
        AvmJni.avmSetException(AvmException.class.getName().replaceAll(TransactionAVM.strings[2], ""));
        AvmJni.avmSetDebug(false, TransactionAVM.strings[1]);
    }

    /**
     * Depth-first collection: a product's composition and choice components are collected before
     * the product itself is added, so components come earlier in avmProducts than the meals that
     * use them. Inactive, null and already-collected products are skipped, which keeps the list
     * free of duplicates.
     */
    private void collectAvmProduct(IProduct product) {
        if (product == null || product.getStatusCode() != IProduct.ACTIVE || avmProducts.indexOf(product) > -1) {
            return;
        }
        boolean valueMeal = product.getProductClass() == IProduct.VALUE_MEAL;
        boolean hasComponents = product.getComposition() != null || product.getComments() != null || product.getChoices() != null;
        // Only value meals and choice products with a composition, comments or choices are added;
        // plain products reached as components are visited but never added.
        if (canBeSentToAVM(product) && hasComponents && (product.getStatusCode() == IProduct.ACTIVE && valueMeal || product.getProductClass() == IProduct.CHOICE)) {
            Composition composition = null;
            Choices choices = null;
            if (valueMeal) {
                composition = product.getComposition();
                choices = product.getChoices();
            } else {
                choices = product.getChoices();
            }
            if (composition != null && composition.getComponent() != null) {
                Iterator iterator = composition.getComponent().iterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Component component = (Component) iterator.next();
                    collectAvmProduct(ProductDb.getInstance().getProduct(component.getProductCode()));
                } while (!Transaction.alternateFlow);
            }
            if (choices != null && choices.getComponent() != null) {
                Iterator choiceIterator = choices.getComponent().iterator();
                do {
                    if (!choiceIterator.hasNext()) {
                        break;
                    }
                    Component choiceComponent = (Component) choiceIterator.next();
                    collectAvmProduct(ProductDb.getInstance().getProduct(choiceComponent.getProductCode()));
                } while (!Transaction.alternateFlow);
            }
            avmProducts.add(product);
        }
    }

    /**
     * Double-checked locking, so that the native library is loaded at most once even if several
     * threads arrive together.
     */
    protected void assertJni() {
        if (!jniLoaded) {
            synchronized (this) {
                if (!jniLoaded) {
                    System.loadLibrary(TransactionAVM.strings[13]);
                    jniLoaded = true;
                }
            }
        }
    }

    /**
     * The first pass splits any line whose choice tree does not divide evenly, as found by
     * searchAndSplitChoices. The split-off part is appended to the end of the list and i is
     * decremented, so the same line is checked again until no further split is reported. A line of
     * quantity 1 that still reports a split cannot be divided and is only logged. The second pass
     * then lifts the children of product-type-4 lines into their parents.
     */
    protected void normalizeAvmItems(List items) {
        for (int i = 0; i < items.size(); i++) {
            IItemView item = (IItemView) items.get(i);
            int splitQuantity = searchAndSplitChoices(item);
            if (splitQuantity > 0) {
                IItemView splitItem = null;
                if (item.getQuantity() > 1) {
                    splitItem = item.split(splitQuantity);
                    items.add(splitItem);
                    i--;
                } else {
                    TransactionAVM.LOG.error((new StringBuffer()).append(TransactionAVM.strings[8]).append(item).append("").toString());
                }
            }
            if (Transaction.alternateFlow) {
                break;
            }
        }

        for (int j = 0; j < items.size(); j++) {
            IItemView item = (IItemView) items.get(j);
            flattenProductType4(item.getItems());
            if (Transaction.alternateFlow) {
                break;
            }
        }

    }

    /**
     * Replaces each product-type-4 line with its own children, which are appended to the same
     * list; i is decremented after the removal, so the element that moves into slot i is not
     * skipped, and appended children are visited later in the same loop. The list is re-sorted by
     * product code only if something was lifted, so the sort order that sameLineStructure relies
     * on is kept.
     */
    private void flattenProductType4(List items) {
        boolean flattened = false;
        int i = 0;
        do {
            if (i >= items.size()) {
                break;
            }
            IItemView item = (IItemView) items.get(i);
            if (item.getProductType() == 4) {
                items.addAll(item.getItems());
                items.remove(i);
                i--;
                flattened = true;
                if (Transaction.alternateFlow) {
                    flattenProductType4(item.getItems());
                }
            } else {
                flattenProductType4(item.getItems());
            }
            i++;
        } while (!Transaction.alternateFlow);
        if (flattened) {
            Collections.sort(items, ViewConverter.PRODUCT_CODE_SORT);
        }
    }

    /**
     * Returns how many units of this line must be split off so that its choice tree divides
     * evenly, or 0 when none need to be. A product-type-4 line whose child quantity differs from
     * its own returns that child's quantity; for example, a type-4 line of 3 with a child of 1
     * returns 1. Otherwise, a split found deeper is first applied to the child when its component
     * default and its quantity are both above 1; previous() then steps back so the new piece is
     * also checked. If that does not apply, the split quantity is passed up to the caller.
     */
    protected int searchAndSplitChoices(IItemView item) {
        IProduct product = ProductDb.getInstance().getProduct(item.getProductCode());
        for (ListIterator childIterator = item.getItems().listIterator(); childIterator.hasNext();) {
            IItemView child = (IItemView) childIterator.next();
            if (!(item.getProductType() == 4 && child.getQuantity() != item.getQuantity())) {
                int splitQuantity = searchAndSplitChoices(child);
                if (splitQuantity > 0) {
                    Component component = product.getChoices().getComponentByCode(child.getProductCode());
                    IProduct choiceProduct = ProductDb.getInstance().getProduct(component.getProductCode());
                    if (choiceProduct != null && choiceProduct.getStatusCode() == IProduct.ACTIVE) {
                        if (component.getDefaultQuantity() > 1 && child.getQuantity() > 1) {
                            IItemView splitChild = child.split(splitQuantity);
                            childIterator.add(splitChild);
                            childIterator.previous();
                            if (!Transaction.alternateFlow) {
                                continue;
                            }
                        }
                        return splitQuantity;
                    }
                }
            } else {
                return child.getQuantity();
            }
        }

        return 0;
    }

    /**
     * For each eligible original line, meaning one that can be sent, has quantity left beyond its
     * promotion quantity and was not sold by promotion, grill and extra-choice children are moved
     * onto matching optimal lines until the remaining quantity is used up or no free match is
     * left. Children of eligible lines are then handled recursively; children of ineligible lines
     * are not visited.
     */
    protected void applyGrillsAndChoices(View view, List items, int dayOfWeek, int saleTime) {
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            IItemView item = (IItemView) iterator.next();
            IProduct product = ProductRepository.getInstance().get(item.getProductCode(), dayOfWeek, saleTime);
            int soldByPromotion = item.getSoldByPromotion();
            int remainingQuantity = item.getQuantity() - item.getQuantityPromo();
            if (canBeSentToAVM(product) && remainingQuantity > 0 && soldByPromotion == 0) {
                // The grill transfer runs only when the line is not product type 3 and has at
                // least one grill or above-default child.
                if (!(item.getProductType() == 3 || !hasGrillOrExtraChildren(item))) {
                    while (remainingQuantity > 0) {
                        LinkedList matchingLines = new LinkedList();
                        if (!findMatchingLine(item, view.getItemView(), matchingLines)) {
                            // no optimised line left to carry these grills and choices
                            break;
                        }
                        remainingQuantity = applyGrillsAndChoicesFrom(item, matchingLines, remainingQuantity, view);
                        if (Transaction.alternateFlow) {
                            break;
                        }
                    }
                }
                applyGrillsAndChoices(view, item.getItems(), dayOfWeek, saleTime);
                if (Transaction.alternateFlow) {
                    break;
                }
            }
        }

    }

    /**
     * Searches depth-first and records the path to the first match in matchingLines, outermost
     * line first, because each level inserts at index 0 as the recursion unwinds. A line matches
     * only if it has the item's product code and carries no grill or extra children yet, so lines
     * already used in an earlier round are not reused.
     */
    private boolean findMatchingLine(IItemView item, List lines, List matchingLines) {
        for (int k = 0; k < lines.size(); k++) {
            IItemView line = (IItemView) lines.get(k);
            if (line.getProductCode().equals(item.getProductCode()) && !hasGrillOrExtraChildren(line) || findMatchingLine(item, line.getItems(), matchingLines)) {
                matchingLines.add(0, line);
                return true;
            }
            if (Transaction.alternateFlow) {
                break;
            }
        }
        return false;
    }

    /**
     * Walks the path from the outermost line inward. If a level holds more units than the
     * remaining quantity needs, scaled by the ratio of the innermost quantity to that level's
     * quantity, the needed part is split off into the parent list and the method returns without
     * change; the caller's loop then finds a match again. Example: a path with a single line of
     * quantity 2 and 2 remaining gives 2 / (2 / 2) = 2, so there is no split, the item's children
     * are appended to that line and 0 is returned.
     */
    protected final int applyGrillsAndChoicesFrom(IItemView item, List matchingLines, int remainingQuantity, View view) {
        List targetLines = view.getItemView();
        int lastLineQuantity = ((IItemView) matchingLines.get(matchingLines.size() - 1)).getQuantity();
        for (Iterator iterator = matchingLines.iterator(); iterator.hasNext();) {
            IItemView line = (IItemView) iterator.next();
            int splitQuantity = remainingQuantity / (lastLineQuantity / line.getQuantity());
            if (splitQuantity < line.getQuantity() && line.getQuantity() > 1) {
                // At least one unit is split off, so that each round makes progress even when
                // integer division rounds the share down to zero.
                if (splitQuantity == 0) {
                    splitQuantity = 1;
                }
                IItemView splitLine = line.split(splitQuantity);
                targetLines.add(splitLine);
                break;
            }
            targetLines = line.getItems();
            if (!iterator.hasNext()) {
                line.getItems().addAll(item.getItems());
                remainingQuantity -= line.getQuantity();
                if (Transaction.alternateFlow) {
                    break;
                }
            }
        }

        return remainingQuantity;
    }

    /**
     * A child counts as extra when it is a grill line or its quantity exceeds the component's
     * default quantity.
     */
    private boolean hasGrillOrExtraChildren(IItemView item) {
        for (Iterator iterator = item.getItems().iterator(); iterator.hasNext();) {
            IItemView child = (IItemView) iterator.next();
            if (child.isGrillLine()) {
                return true;
            }

            if (child.getQuantity() > child.getComponentDefaultQtd()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each native call advances the traversal cursor by one item, so the items must be read in
     * order, and sublists are read recursively right after their parent. If a code is unknown to
     * the product database, no line is made for it and its sublist is merged into the current
     * level. Each level is sorted by product code so that sameLineStructure can compare children
     * by position.
     */
    protected void fillUpAvmSaleItems(List items, int level) throws AvmException {
        boolean lastItem;
        do {
            AvmJni.avmGetOptimalSaleItem();
            String productCode = String.valueOf(AvmJni.avmGetOptimalSaleItemCode());
            IProduct product = ProductDb.getInstance().getProduct(productCode);
            ItemView item = null;
            if (product != null) {
                item = new ItemView();
                item.setQuantity(AvmJni.avmGetOptimalSaleItemQty());
                item.setProductCode(productCode);
                item.setItemCode(productCode);
                item.setDescription(product.getProductName().getDTName());
                item.setLevel(level);
                item.setProductType(product.getProductClass());
                items.add(item);
            }
            lastItem = AvmJni.avmGetOptimalSaleItemLast();
            if (AvmJni.avmGetOptimalSaleItemHasSublist()) {
                fillUpAvmSaleItems(item == null ? items : item.getItems(), level + 1);
            }
        } while (!lastItem);
        Collections.sort(items, ViewConverter.PRODUCT_CODE_SORT);
    }

    /**
     * Each eligible original line consumes the optimal lines that have the same structure. Any
     * quantity left over, net of promotion, is stored as a negative quantity and the line is
     * inserted at the front of the optimal list. Example: an original line of 3 with no promotion
     * that matches an optimal line of 2 removes that optimal line, and the original line is then
     * re-added with quantity -1.
     */
    protected void filterAVMItems(List avmItems, List originalItems, int dayOfWeek, int saleTime) {
        for (Iterator iterator = originalItems.iterator(); iterator.hasNext();) {
            IItemView item = (IItemView) iterator.next();
            IProduct product = ProductRepository.getInstance().get(item.getProductCode(), dayOfWeek, saleTime);
            int soldByPromotion = item.getSoldByPromotion();
            if (canBeSentToAVM(product) && soldByPromotion == 0) {
                consumeMatchingLines(item, avmItems);
                item.setQuantity(-(item.getQuantity() == 0 ? 0 : item.getQuantity() - item.getQuantityPromo()));
                if (item.getQuantity() != 0) {
                    avmItems.add(0, item);
                    if (item.getQuantityChanged() && item.getQuantity() < 0) {
                        markChangedLines(item, avmItems);
                        if (Transaction.alternateFlow) {
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Removes or splits matching optimal lines until the original line's non-promotion quantity is
     * covered. Example: an original line of 3 with promotion 1 needs 2; an optimal line of 2 is
     * removed, the original line drops to 1, and since 1 - 1 = 0 the loop stops. A larger optimal
     * line is split instead, and the original line's quantity is set to 0.
     */
    private void consumeMatchingLines(IItemView item, List lines) {
        boolean flag = Transaction.alternateFlow;
        if (item.getQuantity() - item.getQuantityPromo() <= 0) {
            return;
        }
        for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
            IItemView line = (IItemView) iterator.next();
            if ((line.getQuantity() >= 0 || flag) && sameLineStructure(item, line)) {
                if (!line.getQuantityChanged() && item.getQuantityChanged()) {
                    line.setQuantityChanged(item.getQuantityChanged());
                }
                if (line.getQuantity() > item.getQuantity() - item.getQuantityPromo()) {
                    line.split(line.getQuantity() - (item.getQuantity() - item.getQuantityPromo()));
                    item.setQuantity(0);
                    if (flag) {
                        iterator.remove();
                        item.setQuantity(item.getQuantity() - line.getQuantity());
                    }
                } else {
                    iterator.remove();
                    item.setQuantity(item.getQuantity() - line.getQuantity());
                }
                if (item.getQuantity() - item.getQuantityPromo() == 0) {
                    break;
                }
            }
        }
    }

    /**
     * Two lines match when they have the same product code, the same number of children and
     * children that match pairwise by position. Grill children must also have equal quantity and
     * special modifiers, and all other children are compared recursively. The positional
     * comparison depends on both child lists being in the same sort order.
     */
    private boolean sameLineStructure(IItemView line, IItemView otherLine) {
        boolean flag = Transaction.alternateFlow;
        if (!line.getProductCode().equals(otherLine.getProductCode())) {
            return false;
        }
        if (line.getItems().size() != otherLine.getItems().size()) {
            return false;
        }
        boolean same = true;
        for (int i = 0; i < line.getItems().size() && same; i++) {
            IItemView child = (IItemView) line.getItems().get(i);
            IItemView otherChild = (IItemView) otherLine.getItems().get(i);
            if (child.isGrillLine() && (otherChild.getQuantity() != child.getQuantity() || otherChild.getSpecialModifiers() != child.getSpecialModifiers())) {
                same = false;
                if (flag) {
                    same = sameLineStructure(child, otherChild);
                }
            } else {
                same = sameLineStructure(child, otherChild);
            }
            if (Transaction.alternateFlow) {
                break;
            }
        }

        return same;
    }

    /**
     * Sends each aggregated product with its non-promotion quantity, its three price levels and
     * its salable flag, skipping products fully covered by promotions. Each excluded value meal in
     * the transaction is then sent once under its fake code, with quantities summed across lines
     * and prices of zero. The sale is closed only if at least one item was sent.
     */
    private void sendSaleItems(List saleItems) throws AvmException {
        boolean flag = Transaction.alternateFlow;
        int sentCount = 0;
        for (Iterator iterator = saleItems.iterator(); iterator.hasNext();) {
            TransactionItem item = (TransactionItem) iterator.next();
            if (item.getQuantity() - item.getTotalPromoQuantity() <= 0) {
                continue;
            }
            sentCount++;
            Product product = (Product) item.getProduct();
            AvmJni.avmNextSaleItem(item.getQuantity() - item.getTotalPromoQuantity(), null, Long.parseLong(product.getProductCode()), priceToLong(product.getPriceList().getPrice(0, 0, 0)), priceToLong(product.getPriceList().getPrice(1, 0, 0)), priceToLong(product.getPriceList().getPrice(2, 0, 0)), product.getSalable());
            if (flag) {
                break;
            }
        }

        // excluded grill products are sent as fake products offset by FAKE_PRODUCTS_START
        Hashtable fakeItems = new Hashtable();
        for (Iterator iterator = transaction.getItems().iterator(); iterator.hasNext();) {
            TransactionItem item = (TransactionItem) iterator.next();
            IProduct product = item.getProduct();
            if (item.getQuantity() > 0 && isExcludedFromAvm(product) && product.getProductClass() == IProduct.VALUE_MEAL) {
                String fakeProductCode = String.valueOf(FAKE_PRODUCTS_START + Long.parseLong(product.getProductCode()));
                ItemView fakeItem = (ItemView) fakeItems.get(fakeProductCode);
                if (fakeItem == null) {
                    fakeItem = new ItemView();
                    fakeItem.setProductCode(fakeProductCode);
                    fakeItem.setQuantity(item.getQuantity());
                    if (flag) {
                        fakeItem.setQuantity(fakeItem.getQuantity() + item.getQuantity());
                    }
                } else {
                    fakeItem.setQuantity(fakeItem.getQuantity() + item.getQuantity());
                }
                fakeItems.put(fakeProductCode, fakeItem);
                if (flag) {
                    break;
                }
            }
        }

        for (Iterator iterator = fakeItems.values().iterator(); iterator.hasNext();) {
            IItemView fakeItem = (IItemView) iterator.next();
            AvmJni.avmNextSaleItem(fakeItem.getQuantity(), null, Long.parseLong(fakeItem.getProductCode()), 0L, 0L, 0L, false);
            sentCount++;
            if (flag) {
                break;
            }
        }

        if (sentCount > 0) {
            AvmJni.avmCloseSale(true);
        }
    }

    /**
     * A line with positive quantity that may not be sent only adds its gross amount and quantity
     * to the excluded totals; all other lines are exploded into sale items starting with a
     * multiplier of 1.
     */
    private void addSaleItem(List saleItems, TransactionItem item) {
        if (item.getQuantity() > 0 && !canBeSentToAVM(item.getProduct())) {
            updateExcluded(item.getGrossTotalAmount(true), item.getQuantity());
            return;
        } else {
            addSaleItemRecursive(saleItems, item, 1, item.getPromoQuantities());
            return;
        }
    }

    /**
     * Skips zero-quantity lines, component type 4, lines without a product and lines with a
     * quantity sold by type 3. Value meals and choices are not sent themselves: their children are
     * visited with the multiplier scaled by the parent quantity. Other products are merged by
     * product code into one sample item each. Example: a meal line of 2 with a child of 1 fries
     * calls the child with multiplier 2, so the fries item gains 2 sold units.
     */
    private void addSaleItemRecursive(List saleItems, TransactionItem item, int multiplier, int promoQuantities[]) {
        if (item.getQuantity() != 0 && item.getComponentType() != 4 && item.getProduct() != null && item.getQuantitySoldByType(3) <= 0) {
            // True when the product is a value meal or a choice.
            if (!(item.getProduct().getProductClass() != IProduct.VALUE_MEAL && item.getProduct().getProductClass() != IProduct.CHOICE)) {
                // A container whose whole quantity is covered by promotions contributes nothing.
                if (item.getQuantity() <= item.getTotalPromoQuantity()) {
                    return;
                }
                for (Iterator iterator = item.getItems().iterator(); iterator.hasNext();) {
                    TransactionItem child = (TransactionItem) iterator.next();
                    // A value meal child with quantity 0 and component type 0 stops the whole
                    // build with a TransactionException that names both codes.
                    if (child.getQuantity() == 0 && child.getComponentType() == 0 && item.getProductClass() == IProduct.VALUE_MEAL) {
                        throw new TransactionException(TransactionAVM.strings[9], new String[] {
                                item.getProduct().getProductCode(), child.getProductCode()
                        });
                    }
                    int childPromoQuantities[] = new int[promoQuantities.length];
                    for (int j = 0; j < promoQuantities.length; j++) {
                        childPromoQuantities[j] = child.getQuantity() * promoQuantities[j];
                        if (Transaction.alternateFlow) {
                            break;
                        }
                    }

                    addSaleItemRecursive(saleItems, child, multiplier * item.getQuantity(), childPromoQuantities);
                    if (Transaction.alternateFlow) {
                        break;
                    }
                }

                return;
            }
            TransactionItem saleItem = null;
            for (Iterator iterator = saleItems.iterator(); iterator.hasNext();) {
                TransactionItem candidate = (TransactionItem) iterator.next();
                if (candidate.getProduct().getProductCode().equals(item.getProduct().getProductCode())) {
                    saleItem = candidate;
                    break;
                }
                if (Transaction.alternateFlow) {
                    break;
                }
            }

            if (saleItem == null) {
                saleItem = TransactionItem.createSampleItem(item.getProductCode(), transaction, 0);
                saleItems.add(saleItem);
            }
            saleItem.incrementSoldQuantity(multiplier * item.getQuantity());
            int k = 0;
            do {
                if (k >= promoQuantities.length) {
                    break;
                }
                saleItem.incrementPromoQuantity(promoQuantities[k], k);
                k++;
            } while (!Transaction.alternateFlow);
            return;
        }
    }

    /**
     * A product can be sent when it exists and is either without custom parameters or a value
     * meal. Otherwise, the EXCLUDE_FROM_AVM parameter is read with the same default it is compared
     * against, so a product that lacks the parameter is also sendable.
     */
    protected boolean canBeSentToAVM(IProduct product) {
        return product != null && (product.getCustomParameters() == null || product.getProductClass() == IProduct.VALUE_MEAL || product.getCustomParameters().getParameter(EXCLUDE_FROM_AVM, TransactionAVM.strings[7]).equals(TransactionAVM.strings[7]));
    }

    /**
     * Unlike canBeSentToAVM, this applies to value meals as well; such meals are still sent but
     * get a paired fake product.
     */
    private boolean isExcludedFromAvm(IProduct product) {
        return product != null && product.getCustomParameters() != null && product.getCustomParameters().getParameter(EXCLUDE_FROM_AVM, TransactionAVM.strings[7]).equals(TransactionAVM.strings[12]);
    }

    /**
     * Builds a fresh list for every call, so quantities never carry over between sales, while the
     * excluded totals build up in the fields.
     */
    private List buildSaleItems() {
        ArrayList saleItems = new ArrayList();
        for (Iterator iterator = transaction.getItems().iterator(); iterator.hasNext();) {
            TransactionItem item = (TransactionItem) iterator.next();
            addSaleItem(saleItems, item);
            if (Transaction.alternateFlow) {
                break;
            }
        }

        return saleItems;
    }

    /**
     * Runs only while the native status is below 3. It offers active value meals whose components
     * are present in sufficient quantity and choice products not excluded by parameter. Each
     * product is followed by its composition, comment and choice components, and then the
     * component list is closed; the product list is closed at the end.
     */
    private void sendProductList(List saleItems) throws AvmException {
        for (Iterator iterator = avmProducts.iterator(); iterator.hasNext();) {
            Product product = (Product) iterator.next();
            boolean choiceExcluded = isProductClass4Excluded(product);
            boolean excludedFromAvm = isExcludedFromAvm(product);
            if (product.getStatusCode() == IProduct.ACTIVE && product.getProductClass() == IProduct.VALUE_MEAL && componentsAvailable(product, saleItems, excludedFromAvm) || product.getProductClass() == IProduct.CHOICE && !choiceExcluded) {
                AvmJni.avmNextProductItem(product.getProductName().getShortName(), Long.parseLong(product.getProductCode()), priceToLong(product.getPriceList().getPrice(0, 0, 0)), priceToLong(product.getPriceList().getPrice(1, 0, 0)), priceToLong(product.getPriceList().getPrice(2, 0, 0)), product.getSalable(), product.getProductClass() != IProduct.VALUE_MEAL ? 1 : 2, true);
                if (product.getComposition() != null) {
                    sendComponents(product.getComposition().getComponent().iterator(), product);
                }
                if (product.getComments() != null) {
                    sendComponents(product.getComments().getComponent().iterator(), product);
                }
                if (product.getChoices() != null) {
                    sendComponents(product.getChoices().getComponent().iterator(), product);
                }
                // The fake component pairs with the fake sale item that sendSaleItems sends for
                // the same meal, using the same FAKE_PRODUCTS_START offset.
                if (excludedFromAvm && product.getProductClass() == IProduct.VALUE_MEAL) {
                    AvmJni.avmNextProductComponent(1, FAKE_PRODUCTS_START + Long.parseLong(product.getProductCode()), false);
                }
                AvmJni.avmCloseProductComponentList();
            }
            if (Transaction.alternateFlow) {
                break;
            }
        }

        AvmJni.avmCloseProductList();
    }

    /**
     * An excluded meal is available only if the transaction has a positive quantity of that meal
     * itself. Otherwise, the default quantities are summed per component product and each sum must
     * be met by one sale item. Example: two components that both use code 10 with default 1
     * require a sale item for 10 with quantity of at least 2.
     */
    private boolean componentsAvailable(Product product, List saleItems, boolean excludedFromAvm) {
        boolean flag1 = Transaction.alternateFlow;
        if (product.getComposition() == null) {
            return true;
        }
        if (excludedFromAvm) {
            for (Iterator iterator = transaction.getItems().iterator(); iterator.hasNext();) {
                TransactionItem item = (TransactionItem) iterator.next();
                if (product.getProductCode().equals(item.getProductCode()) && item.getQuantity() > 0) {
                    return true;
                }
            }

            return false;
        }
        // total default quantity required per component product
        HashMap requiredQuantities = new HashMap();
        for (Iterator iterator = product.getComposition().getComponent().iterator(); iterator.hasNext();) {
            Component component = (Component) iterator.next();
            String productCode = component.getProductCode();
            if (requiredQuantities.containsKey(productCode)) {
                int quantity = ((Integer) requiredQuantities.get(productCode)).intValue();
                requiredQuantities.put(productCode, new Integer(quantity + component.getDefaultQuantity()));
                if (!flag1) {
                    continue;
                }
            }
            requiredQuantities.put(productCode, new Integer(component.getDefaultQuantity()));
            if (flag1) {
                break;
            }
        }

        for (Iterator iterator = requiredQuantities.keySet().iterator(); iterator.hasNext();) {
            String productCode = (String) iterator.next();
            if (!hasEnoughQuantity(productCode, ((Integer) requiredQuantities.get(productCode)).intValue(), saleItems)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares against the sale item's quantity as returned by getQuantity, without subtracting
     * promotion quantities.
     */
    private boolean hasEnoughQuantity(String productCode, int quantity, List saleItems) {
        for (Iterator iterator = saleItems.iterator(); iterator.hasNext();) {
            TransactionItem item = (TransactionItem) iterator.next();
            if (item.getProductCode().equals(productCode) && item.getQuantity() >= quantity) {
                return true;
            }
        }

        return false;
    }

    /**
     * A choice product carrying the parameter is excluded unless its value appears in
     * exemptParams; a product without the parameter, or one that is not a choice, is never
     * excluded here.
     */
    private boolean isProductClass4Excluded(Product product) {
        if (product.getProductClass() == IProduct.CHOICE && product.getCustomParameters() != null) {
            String paramValue = product.getCustomParameters().getParameter(TransactionAVM.strings[11], null);
            if (paramValue != null) {
                boolean excluded = true;
                int i = 0;
                do {
                    if (i >= exemptParams.length) {
                        break;
                    }
                    if (exemptParams[i].equals(paramValue)) {
                        excluded = false;
                        break;
                    }
                    if (Transaction.alternateFlow) {
                        break;
                    }
                    i++;
                } while (true);
                return excluded;
            }
        }
        return false;
    }

    /**
     * A value meal component with default quantity 0 is a configuration error. A component with
     * code 999 is sent, both open lists are closed and then the exception is thrown, so the native
     * session is not left with lists still open. Only active component products are sent, choice
     * components with default 0 are sent with quantity 1, and a component's own price list, when
     * present, selects the priced call.
     */
    private void sendComponents(Iterator iterator, Product product) throws AvmException {
        int productClass = product.getProductClass();
        boolean notChoice = productClass != IProduct.CHOICE;
        while (iterator.hasNext()) {
            Component component = (Component) iterator.next();
            if (productClass == IProduct.VALUE_MEAL && component.getDefaultQuantity() == 0) {
                AvmJni.avmNextProductComponent(1, 999L, true);
                AvmJni.avmCloseProductComponentList();
                AvmJni.avmCloseProductList();
                throw new InvalidProductConfigurationException(TransactionAVM.strings[9], new String[] {
                        product.getProductCode(), component.getProductCode()
                });
            }
            IProduct componentProduct = ProductDb.getInstance().getProduct(component.getProductCode());
            if (componentProduct != null && componentProduct.getStatusCode() == IProduct.ACTIVE) {
                if (component.getPriceList() == null) {
                    AvmJni.avmNextProductComponent(notChoice || component.getDefaultQuantity() != 0 ? component.getDefaultQuantity() : 1, Long.parseLong(component.getProductCode()), !component.getCostInclusive());
                } else {
                    AvmJni.avmNextProductComponentPriced(notChoice || component.getDefaultQuantity() != 0 ? component.getDefaultQuantity() : 1, Long.parseLong(component.getProductCode()), priceToLong(component.getPriceList().getPrice(0, -1, -1)), priceToLong(component.getPriceList().getPrice(1, -1, -1)), priceToLong(component.getPriceList().getPrice(2, -1, -1)));
                }
            }
            if (Transaction.alternateFlow) {
                break;
            }
        }

    }

    /**
     * Truncates to the currency precision with rounding mode 1 (ROUND_DOWN) and returns the
     * unscaled digits; for example, 2.499 with 2 decimals becomes 2.49 and then 249. A null amount
     * gives 0.
     */
    private long scaledToLong(BigDecimal amount) {
        if (amount != null) {
            return amount.setScale(currencyDecimals, 1).unscaledValue().longValue();
        }
        return 0L;
    }

    /**
     * A missing price level is sent as 0.
     */
    private long priceToLong(IPricing pricing) {
        if (pricing != null) {
            return scaledToLong(pricing.getPrice());
        }
        return 0L;
    }

    protected void updateExcluded(BigDecimal amount, int quantity) {
        excludedAmount = excludedAmount.add(amount);
        excludedQty += quantity;
    }

    protected void clearExcluded() {
        excludedAmount = SystemHelper.ZERO;
        excludedQty = 0;
    }

    protected BigDecimal getExcludedAmount() {
        return excludedAmount;
    }

    protected int getExcludedQty() {
        return excludedQty;
    }

    public static TransactionAVM getInstance() {
        return INSTANCE;
    }

    // flips bit 4 of single-character constants before decoding
    private static char[] prepare(String s) {
        // Arrays longer than one character are returned untouched; decode then changes them in
        // place.
        char ac[] = s.toCharArray();
        int i = ac.length;
        if (i == 1) {
            char c = ac[0];
            ac[0] = (char) (c ^ 0x10);
        }
        return ac;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decode(char ac[]) {
        // Each character is XORed with a key character chosen by its position modulo five, and the
        // result is interned.
        char ac1[] = ac;
        int i = ac1.length;
        for (int j = 0; i > j; j++) {
            char c = ac1[j];
            char c1;
            switch (j % 5) {
                case 0: // '\0'
                    c1 = '\034';
                    break;
                case 1: // '\001'
                    c1 = '8';
                    break;
                case 2: // '\002'
                    c1 = '\021';
                    break;
                case 3: // '\003'
                    c1 = 'D';
                    break;
                case 4: // '\004'
                default:
                    c1 = '\020';
                    break;
            }
            ac1[j] = (char) (c ^ c1);
        }

        return (new String(ac1)).intern();
    }

    static {
        // The constant table is filled before the logger and the singleton are created.
        strings = new String[14];
        EXCLUDE_FROM_AVM = decode(prepare(""));
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        strings[3] = decode(prepare(""));
        strings[4] = decode(prepare(""));
        strings[5] = decode(prepare(""));
        strings[6] = decode(prepare(""));
        strings[7] = decode(prepare(""));
        strings[8] = decode(prepare(""));
        strings[9] = decode(prepare(""));
        strings[10] = decode(prepare(""));
        strings[11] = decode(prepare(""));
        strings[12] = decode(prepare(""));
        strings[13] = decode(prepare(""));
        LOG = LogFactory.getLog(TransactionAVM.class);
        INSTANCE = new TransactionAVM();
    }
}
