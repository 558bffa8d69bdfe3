/*
 * Rewrites an order view's tree of item lines for a display destination. convertToExplodedView
 * clones the view, adds missing default components from the product database, lifts the children
 * of hidden or decomposed products into the list that holds them, then merges equal lines and
 * sorts. Other entry points remove grill lines, fold subtree prices into product type 3 lines,
 * multiply child quantities by the parent quantity, sort, move family-group children to top level
 * and gather auto condiments. retrievesChangedView reads a '|'-separated flag string and runs
 * these steps in a fixed order. Merging relies on areEqual deciding which lines match and on
 * consolidateItems adding one line into another.
 */
package com.selsavia.arch.view;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.Composition;
import com.selsavia.arch.product.KVSdisplay;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.Production;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.ItemComparator;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.presentation.view.shared.OrderDisplayGroups;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All members are static. Except in convertToExplodedView, which works on a clone, the lists
 * handed in are changed in place. Many loops also check the shared View.abortLoops flag and stop
 * early when it is set.
 */
public class ViewConverter {
    /**
     * The methods below compare destinationPOS against the literals 1, 2 and 3, not against these
     * names, so the values must stay as they are.
     */
    public static final int DESTINATION_POS = 1;
    public static final int DESTINATION_DRIVE_THRU = 2;
    public static final int DESTINATION_MFY = 3;
    private static final int CONSOLIDATED = 0;
    private static final int EXPLODED = 1;
    private static final int WITHOUTGRILL = 2;
    private static final int CONSOLIDATEPRICESONVM = 3;
    /**
     * Caches the class whose name is decoded while the class loads. It is filled the first time
     * LOG is built.
     */
    static Class viewConverterClass;
    /**
     * Holds the flag names recognised in a change string. The position of a match, not its text,
     * picks the step retrievesChangedView runs: 0 merges lines, 1 explodes, 2 removes grill lines
     * and 3 folds prices onto VM lines.
     */
    private static final String[] FLAGS_STR = {decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars(""))};
    private static final Log LOG = LogFactory.getLog(viewConverterClass == null
            ? (viewConverterClass = classForName(decrypt(toChars(""))))
            : viewConverterClass);
    /**
     * Compares product codes as plain strings and nothing else. removeItems applies it after
     * lifting children, and convertToExplodedView then sorts again with ItemComparator.
     */
    public static final Comparator PRODUCT_CODE_SORT = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return ((IItemView) o1).getProductCode().compareTo(((IItemView) o2).getProductCode());
        }
    };
    /**
     * Log texts. Index 0 is prefixed to the code of a product that is missing from the database;
     * index 1 is logged when merging child prices throws.
     */
    private static String[] messages = {decrypt(toChars("")), decrypt(toChars(""))};

    /**
     * Passes decomposeAll as true, so every product with a composition gets its components added,
     * whatever its KVS settings.
     */
    public static IView convertToExplodedView(IView view, int destination) {
        return convertToExplodedView(view, destination, true);
    }

    /**
     * Leaves top-level lines at level 0 and compares prices when merging.
     */
    public static IView convertToExplodedView(IView view, int destination, boolean decomposeAll) {
        return convertToExplodedView(view, destination, decomposeAll, false, false);
    }

    /**
     * Works on view.clone(true) and returns that clone. The order of steps matters: components are
     * added before removeItems lifts children out of decomposed products, and merging runs last so
     * that lifted children can join equal lines at their new level. When the clone's children
     * still hold per-unit quantities, removeItems is told to multiply the quantities of lifted
     * children.
     */
    public static IView convertToExplodedView(IView view, int destination, boolean decomposeAll, boolean explodeAll, boolean ignorePrice) {
        IView clone = view.clone(true);
        List items = clone.getItemView();
        addComponents(clone, items, destination, decomposeAll);
        removeItems(clone, items, destination, decomposeAll, explodeAll, !clone.isVmChildrenMultiplied());
        // checkQtd is false here, so equal lines with different quantities still merge.
        consolidateItems(items, destination, ignorePrice, clone.isVmChildrenMultiplied(), false);
        Collections.sort(items, ItemComparator.getInstance());
        return clone;
    }

    /**
     * Changes the given view in place and returns it. Grill lines are removed at every depth, and
     * top-level product type 3 lines may lose cost-inclusive leaf components that stay within
     * their thresholds.
     */
    public static IView removeGrillIngredients(IView view) {
        removeGrillItems(view.getItemView(), view.isVmChildrenMultiplied());
        return view;
    }

    /**
     * Sorts only the top-level list and leaves child lists in their order. sortViewRecursivelly
     * sorts every level.
     */
    public static IView sortView(IView view) {
        Collections.sort(view.getItemView(), ItemComparator.getInstance());
        return view;
    }

    public static IView sortViewRecursivelly(IView view) {
        sortList(view.getItemView());
        return view;
    }

    /**
     * Depth first: each list is sorted, then each child list in turn, so sorting a parent never
     * reorders a child list.
     */
    private static void sortList(List listItems) {
        Collections.sort(listItems, ItemComparator.getInstance());
        int i = 0;
        while (true) {
            if (i >= listItems.size()) {
                break;
            }
            IItemView listItem = (IItemView) listItems.get(i);
            if (listItem.getItems().size() > 0) {
                sortList(listItem.getItems());
            }
            i++;
            if (View.abortLoops) {
                return;
            }
        }
    }

    /**
     * For each top-level line of product type 3, moves its children in the listed family groups to
     * the top level, then merges the line with an earlier equal one. The earlier copy is added
     * into the current line and removed. Example: with 3 lines and a match at j=0 while i=2, count
     * drops to 2 and i to 1; the increment then gives i=2, which ends the loop.
     */
    public static void unBoundItems(IView view, String[] familygroups) {
        List items = view.getItemView();
        // count is read once, so lines appended by the inner call are not scanned again as
        // parents.
        int count = items.size();
        int i = 0;
        while (i < count) {
            IItemView item = (IItemView) items.get(i);
            if (item.getProductType() == 3) {
                unBoundItems(items, item, familygroups, view.isVmChildrenMultiplied());
                int j = 0;
                while (j < i) {
                    IItemView itemOld = (IItemView) items.get(j);
                    if (areEqual(itemOld, item, 2, true, view.isVmChildrenMultiplied(), true, 1, 1)) {
                        consolidateItems(item, itemOld, view.isVmChildrenMultiplied());
                        items.remove(j);
                        count--;
                        i--;
                        if (!View.abortLoops) {
                            break;
                        }
                    }
                    j++;
                    if (View.abortLoops) {
                        break;
                    }
                }
            }
            i++;
            if (View.abortLoops) {
                return;
            }
        }
    }

    // Moves the children of the given family groups out of the parent to the top level of the list.
    private static void unBoundItems(List items, IItemView parent, String[] familygroups, boolean multiplyQtd) {
        Iterator iterator = parent.getItems().iterator();
        while (iterator.hasNext()) {
            IItemView item = (IItemView) iterator.next();
            if (item.getProductType() != 2 && item.getProductType() != 4) {
                continue;
            }
            IProduct product = ProductDb.getInstance().getProduct(item.getProductCode());
            boolean found = false;
            int i = 0;
            while (i < familygroups.length) {
                // The family group index is turned into a name through IProduct.FAMILYGROUP and
                // compared case-sensitively with each requested name.
                if (IProduct.FAMILYGROUP[product.getFamilyGroup()].equals(familygroups[i])) {
                    found = true;
                    if (!View.abortLoops) {
                        break;
                    }
                }
                i++;
                if (View.abortLoops) {
                    break;
                }
            }
            if (!found) {
                continue;
            }
            iterator.remove();
            if (item.getProductType() == 4 && !View.abortLoops) {
                continue;
            }
            item.setLevel(0);
            // Scales the promo count by the child units per parent unit. A child quantity of 6
            // under a parent quantity of 2 gives 3, so a parent promo count of 1 becomes 3.
            // Integer division drops remainders, and a parent quantity of 0 gives 0.
            int multiplier = parent.getQuantity() == 0 ? 0 : item.getQuantity() / parent.getQuantity();
            item.setQuantityPromo(multiplier * parent.getQuantityPromo());
            if (parent.getPromoQuantities() != null) {
                int[] promoQuantities = parent.getPromoQuantities();
                for (int k = 0; k < promoQuantities.length; k++) {
                    item.setQuantityPromo(multiplier * promoQuantities[k], k);
                    if (View.abortLoops) {
                        break;
                    }
                }
            }
            // Renumbers the lifted line's own subtree from level 1 to match its new place at level
            // 0.
            adjustLevels(item.getItems(), 1);
            boolean consolidated = false;
            Iterator itemsIterator = items.iterator();
            // items is the top-level list the public caller is scanning. The first equal line
            // found keeps the merged totals.
            while (itemsIterator.hasNext() && !consolidated) {
                IItemView itemOld = (IItemView) itemsIterator.next();
                if (areEqual(itemOld, item, 2, true, multiplyQtd, true, 1, 1)) {
                    consolidateItems(itemOld, item, multiplyQtd);
                    consolidated = true;
                    if (View.abortLoops) {
                        break;
                    }
                }
            }
            if (!consolidated) {
                items.add(item);
                if (View.abortLoops) {
                    return;
                }
            }
        }
    }

    /**
     * Pass for nested lists. It deletes grill lines together with their children, recurses into
     * the other lines, then merges each list and sorts it. checkQtd comes from the caller.
     */
    private static void removeGrillItems(List items, boolean multiplyQtd, boolean checkQtd) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            IItemView item = (IItemView) iterator.next();
            if (item.isGrillLine()) {
                iterator.remove();
                if (View.abortLoops) {
                    removeGrillItems(item.getItems(), multiplyQtd, checkQtd);
                }
            } else {
                removeGrillItems(item.getItems(), multiplyQtd, checkQtd);
            }
            // When SystemHelper.decomposeVM() is on, a top-level product type 3 line left with
            // exactly one child loses that child.
            if (item.getLevel() == 0 && item.getProductType() == 3 && SystemHelper.decomposeVM() && item.getItems().size() == 1) {
                item.getItems().remove(0);
                if (View.abortLoops) {
                    break;
                }
            }
        }
        // Merges with destination 1 and prices compared. With decomposeVM on, destination 1 lets
        // lines at different levels match in areEqual.
        consolidateItems(items, 1, false, multiplyQtd, checkQtd);
        Collections.sort(items, ItemComparator.getInstance());
    }

    /**
     * Removes leaf children of a VM line whose component on the VM product is cost inclusive and
     * whose quantity lies between the refund and charge thresholds, both inclusive. With refund 0
     * and charge 2, a leaf of quantity 1 is removed and one of quantity 3 stays. Children that
     * have their own children are kept.
     */
    private static void checkRemainingItems(IItemView item) {
        Iterator iterator = item.getItems().iterator();
        while (iterator.hasNext()) {
            IItemView childItem = (IItemView) iterator.next();
            if (childItem.getItems().size() == 0) {
                IProduct vm = ProductDb.getInstance().getProduct(item.getProductCode());
                Component comp = vm.getComponent(childItem.getProductCode());
                if (comp != null || View.abortLoops) {
                    if (comp.getCostInclusive() && childItem.getQuantity() <= comp.getChargeThreshold() && childItem.getQuantity() >= comp.getRefundThreshold()) {
                        iterator.remove();
                        if (View.abortLoops) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges within one list. Each line absorbs every later equal line, and each absorbed line is
     * removed, so the first of a run of equal lines survives in its position. Lowering j after a
     * removal makes the loop check the element that slid into slot j. The cost is quadratic in the
     * list length.
     */
    private static void consolidateItems(List items, int destinationPOS, boolean ignorePrice, boolean multiplyQtd, boolean checkQtd) {
        int i = 0;
        loop0: while (true) {
            if (i >= items.size()) {
                break;
            }
            IItemView itemOld = (IItemView) items.get(i);
            int j = i + 1;
            while (j < items.size()) {
                IItemView itemNew = (IItemView) items.get(j);
                if (areEqual(itemOld, itemNew, destinationPOS, ignorePrice, multiplyQtd, checkQtd, 1, 1)) {
                    consolidateItems(itemOld, itemNew, multiplyQtd);
                    items.remove(j);
                    j--;
                }
                j++;
                if (View.abortLoops) {
                    break loop0;
                }
            }
            i++;
            if (View.abortLoops) {
                return;
            }
        }
    }

    /**
     * Top-level grill pass used by removeGrillIngredients. It works like the three-argument
     * version, but it also trims VM lines with checkRemainingItems and merges the top list with
     * quantity checks on. Nested lists are processed with checkQtd false.
     */
    private static void removeGrillItems(List items, boolean multiplyQtd) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            IItemView item = (IItemView) iterator.next();
            if (item.isGrillLine()) {
                iterator.remove();
                if (View.abortLoops) {
                    removeGrillItems(item.getItems(), multiplyQtd, false);
                }
            } else {
                removeGrillItems(item.getItems(), multiplyQtd, false);
            }
            if (item.getLevel() == 0 && item.getProductType() == 3 && SystemHelper.decomposeVM() && item.getItems().size() == 1) {
                item.getItems().remove(0);
            }
            // Runs for every top-level product type 3 line, after the single-child trim above has
            // had its chance.
            if (item.getLevel() == 0 && item.getProductType() == 3) {
                checkRemainingItems(item);
                if (View.abortLoops) {
                    break;
                }
            }
        }
        consolidateItems(items, 1, false, multiplyQtd, true);
        Collections.sort(items, ItemComparator.getInstance());
    }

    /**
     * Works bottom up. Child lists are merged before the list that holds them, so that areEqual,
     * which pairs children by index, compares parents whose child lists are already merged.
     */
    private static void consolidateItems(List items, boolean ignorePrice, boolean multiplyQtd, boolean checkQtd) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            IItemView item = (IItemView) iterator.next();
            consolidateItems(item.getItems(), ignorePrice, multiplyQtd, checkQtd);
            if (View.abortLoops) {
                break;
            }
        }
        consolidateItems(items, 1, ignorePrice, multiplyQtd, checkQtd);
    }

    /**
     * Adds itemNew into itemOld; the caller then removes itemNew. Children are paired by index, so
     * both lines must have the same number of children, which areEqual checks before any merge.
     * The merged level is the larger of the two, and quantityChanged is true if either line had it
     * set.
     */
    private static void consolidateItems(IItemView itemOld, IItemView itemNew, boolean multiplyQtd) {
        itemOld.setQuantity(itemOld.getQuantity() + itemNew.getQuantity());
        itemOld.setQuantityChanged(itemOld.getQuantityChanged() || itemNew.getQuantityChanged());
        itemOld.setLevel(Math.max(itemOld.getLevel(), itemNew.getLevel()));
        consolidateTotalPrice(itemOld, itemNew);
        // Promo counts are added only when itemNew has a positive total promo count and a
        // per-index array. A missing old array counts as zeros, so old null and new [1,2] gives
        // [1,2].
        if (itemNew.getQuantityPromo() > 0 && itemNew.getPromoQuantities() != null) {
            itemOld.setQuantityPromo(itemOld.getQuantityPromo() + itemNew.getQuantityPromo());
            int[] npq = itemNew.getPromoQuantities();
            int[] pq = itemOld.getPromoQuantities() != null ? itemOld.getPromoQuantities() : new int[npq.length];
            int i = 0;
            while (true) {
                if (i >= npq.length) {
                    break;
                }
                itemOld.setQuantityPromo(pq[i] + npq[i], i);
                i++;
                if (View.abortLoops) {
                    break;
                }
            }
        }
        // When quantities are multiplied, child quantities are absolute, so they are added pair by
        // pair as well, skipping grill children. When they are not multiplied, children hold
        // per-unit quantities that stay right after the parent's quantity grows.
        if (multiplyQtd) {
            List listOld = itemOld.getItems();
            List listNew = itemNew.getItems();
            int j = 0;
            while (true) {
                if (j >= listOld.size()) {
                    return;
                }
                IItemView itemChildOld = (IItemView) listOld.get(j);
                IItemView itemChildNew = (IItemView) listNew.get(j);
                if (!itemChildNew.isGrillLine() || View.abortLoops) {
                    consolidateItems(itemChildOld, itemChildNew, true);
                }
                j++;
                if (View.abortLoops) {
                    return;
                }
            }
        }
    }

    /**
     * Adds the totals in base and foreign currency. If one side is null, the other side's value is
     * kept; if both are null, the total stays null. The unit price is copied from itemNew only
     * when itemOld had no total or a zero total, so old total 0 and new unit 2.50 leaves a unit
     * price of 2.50. Child prices are merged by index whatever multiplyQtd says.
     */
    private static void consolidateTotalPrice(IItemView itemOld, IItemView itemNew) {
        BigDecimal totalPrice;
        BigDecimal oldQtyPrice = itemOld.getTotalPrice();
        BigDecimal newQtyPrice = itemNew.getTotalPrice();
        if (oldQtyPrice == null || newQtyPrice == null) {
            totalPrice = oldQtyPrice != null ? oldQtyPrice : newQtyPrice;
        } else {
            totalPrice = oldQtyPrice.add(newQtyPrice);
        }
        itemOld.setTotalPrice(totalPrice);
        if (oldQtyPrice == null || oldQtyPrice.signum() == 0) {
            itemOld.setUnitPrice(itemNew.getUnitPrice());
        }
        BigDecimal oldQtyForeignPrice = itemOld.getForeignTotalPrice();
        BigDecimal newQtyForeignPrice = itemNew.getForeignTotalPrice();
        BigDecimal foreignTotal = (oldQtyForeignPrice == null || newQtyForeignPrice == null) ? oldQtyForeignPrice != null ? oldQtyForeignPrice : newQtyForeignPrice : oldQtyForeignPrice.add(newQtyForeignPrice);
        itemOld.setForeignTotalPrice(foreignTotal);
        if (oldQtyForeignPrice == null || oldQtyForeignPrice.signum() == 0) {
            itemOld.setForeignUnitPrice(itemNew.getForeignUnitPrice());
        }
        List listOld = itemOld.getItems();
        List listNew = itemNew.getItems();
        for (int i = 0; i < listOld.size(); i++) {
            // A failure on one child pair, for example a shorter new list, is logged and the
            // remaining pairs still run.
            try {
                consolidateTotalPrice((IItemView) listOld.get(i), (IItemView) listNew.get(i));
            } catch (Exception exception) {
                LOG.error(messages[1], exception);
            }
            if (View.abortLoops) {
                return;
            }
        }
    }

    /**
     * Walks the list by index while appending to it, so lifted children are visited in turn and
     * can be lifted further. If a product must not be displayed at the destination, or must be
     * decomposed, its children move to this list at its own level, and product type 3 lines are
     * then removed unless explodeAll is set. Product class 2 lines stay but give up their salable
     * non-grill children. The method recurses into all remaining children.
     */
    private static void removeItems(IView view, List listItems, int destinationPOS, boolean decomposeAll, boolean explodeAll, boolean multiplyQtd) {
        for (int i = 0; i < listItems.size(); i++) {
            IItemView item = (IItemView) listItems.get(i);
            IProduct product = ProductDb.getInstance().getProduct(item.getProductCode());
            int level = item.getLevel();
            // explodeAll moves top-level lines down one level. A line with a positive quantity
            // that is not type 3 or 4 goes to level 1 together with its subtree. Other lines keep
            // level 0, but their lifted children still go to level 1.
            if (explodeAll && level == 0) {
                level = 1;
                if (item.getQuantity() > 0 && item.getProductType() != 3 && item.getProductType() != 4) {
                    item.setLevel(level);
                    adjustLevels(item.getItems(), item.getLevel() + 1);
                }
            }
            if (!mustBeDisplayed(product, destinationPOS) || mustBeDecomposed(product, destinationPOS, decomposeAll)) {
                List itemChildren = new ArrayList(item.getItems().size());
                itemChildren.addAll(item.getItems());
                // Promo counts are set while the children are still known, before the parent's
                // child list is cleared. copyPromo uses the ratio of child quantity to parent
                // quantity.
                copyPromo(item, itemChildren);
                item.getItems().clear();
                Iterator it = itemChildren.iterator();
                while (it.hasNext()) {
                    IItemView itemChild = (IItemView) it.next();
                    // Per-unit children become absolute here: a child of quantity 2 under a parent
                    // of quantity 3 becomes 6. A child counted as not charged gets its quantity
                    // times the parent's promo count; a charged child has its own promo count
                    // multiplied by the parent's.
                    if (!view.isVmChildrenMultiplied()) {
                        if (isNotCharged(itemChild)) {
                            itemChild.setQuantityPromo(itemChild.getQuantity() * item.getQuantityPromo());
                            if (item.getPromoQuantities() != null) {
                                int[] promoQuantities = item.getPromoQuantities();
                                for (int k = 0; k < promoQuantities.length; k++) {
                                    itemChild.setQuantityPromo(itemChild.getQuantity() * promoQuantities[k], k);
                                    if (View.abortLoops) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            itemChild.setQuantityPromo(itemChild.getQuantityPromo() * item.getQuantityPromo());
                            if (itemChild.getPromoQuantities() != null) {
                                int[] promoQuantities = itemChild.getPromoQuantities();
                                for (int k = 0; k < promoQuantities.length; k++) {
                                    itemChild.setQuantityPromo(itemChild.getQuantityPromo() * promoQuantities[k], k);
                                    if (View.abortLoops) {
                                        break;
                                    }
                                }
                            }
                        }
                        itemChild.setQuantity(itemChild.getQuantity() * item.getQuantity());
                    }
                    itemChild.setLevel(level);
                    adjustLevels(itemChild.getItems(), itemChild.getLevel() + 1);
                    listItems.add(itemChild);
                    if (View.abortLoops) {
                        break;
                    }
                }
                // Removing at i and lowering i makes the next pass look at the line that slid into
                // slot i.
                if (!explodeAll && item.getProductType() == 3) {
                    listItems.remove(i);
                    i--;
                }
            } else {
                // The iterator removes each lifted child from the class 2 parent. Its quantity is
                // multiplied only when multiplyQtd is set.
                if (product != null && product.getProductClass() == 2) {
                    Iterator iterator = item.getItems().iterator();
                    while (iterator.hasNext()) {
                        IItemView itemChild2 = (IItemView) iterator.next();
                        IProduct prod = ProductDb.getInstance().getProduct(itemChild2.getProductCode());
                        if (prod.getSalable() && !itemChild2.isGrillLine()) {
                            itemChild2.setQuantityPromo(itemChild2.getQuantity() * item.getQuantityPromo());
                            if (item.getPromoQuantities() != null) {
                                int[] promoQuantities = item.getPromoQuantities();
                                for (int k = 0; k < promoQuantities.length; k++) {
                                    itemChild2.setQuantityPromo(itemChild2.getQuantity() * promoQuantities[k], k);
                                    if (View.abortLoops) {
                                        break;
                                    }
                                }
                            }
                            if (multiplyQtd) {
                                itemChild2.setQuantity(itemChild2.getQuantity() * item.getQuantity());
                            }
                            itemChild2.setLevel(level);
                            adjustLevels(itemChild2.getItems(), itemChild2.getLevel() + 1);
                            listItems.add(itemChild2);
                            iterator.remove();
                            if (View.abortLoops) {
                                break;
                            }
                        }
                    }
                }
                removeItems(view, item.getItems(), destinationPOS, decomposeAll, explodeAll, multiplyQtd);
            }
            if (View.abortLoops) {
                break;
            }
        }
        // Sorting happens only after the walk, because sorting during it would shift the indices
        // the loop relies on.
        Collections.sort(listItems, PRODUCT_CODE_SORT);
    }

    /**
     * Each child first gets the parent's total promo count unchanged. Each per-index count is then
     * the parent's count times the child-to-parent quantity ratio: parent quantity 2 with promo
     * [1] and child quantity 4 gives ratio 2 and [2]. A parent quantity of 0 gives zeros.
     */
    private static void copyPromo(IItemView itemParent, List itemChildren) {
        Iterator it = itemChildren.iterator();
        while (it.hasNext()) {
            IItemView itemChild = (IItemView) it.next();
            itemChild.setQuantityPromo(itemParent.getQuantityPromo());
            if (itemParent.getPromoQuantities() != null) {
                int[] pq = itemParent.getPromoQuantities();
                int multiplier = itemParent.getQuantity() == 0 ? 0 : itemChild.getQuantity() / itemParent.getQuantity();
                for (int k = 0; k < pq.length; k++) {
                    itemChild.setQuantityPromo(multiplier * pq[k], k);
                    if (View.abortLoops) {
                        break;
                    }
                }
            }
            if (View.abortLoops) {
                return;
            }
        }
    }

    /**
     * Renumbers a whole subtree. Lines in the list get level, their children level + 1, and so on,
     * so adjustLevels(list, 1) on a tree two deep yields levels 1 and 2.
     */
    private static void adjustLevels(List items, int level) {
        for (int i = 0; i < items.size(); i++) {
            IItemView item = (IItemView) items.get(i);
            adjustLevels(item.getItems(), level + 1);
            item.setLevel(level);
            if (View.abortLoops) {
                return;
            }
        }
    }

    /**
     * Only product classes 3 and 4 can be decomposed. For those, decomposeAll decides first, then
     * mustDecompose.
     */
    private static boolean mustBeDecomposed(IProduct product, int destinationPOS, boolean decomposeAll) {
        if (product == null) {
            return false;
        }
        if (product.getProductClass() != 3 && product.getProductClass() != 4) {
            return false;
        }
        return decomposeAll || mustDecompose(product, destinationPOS);
    }

    /**
     * A line counts as not charged when its quantity equals the component default, for example
     * default 1 and quantity 1. It also counts when it has no promo count and a non-null zero
     * total.
     */
    private static boolean isNotCharged(IItemView itemEclude) {
        return itemEclude.getQuantity() == itemEclude.getComponentDefaultQtd() || (itemEclude.getQuantityPromo() == 0 && itemEclude.getTotalPrice() != null && itemEclude.getTotalPrice().signum() == 0);
    }

    /**
     * Products without KVS display data are shown. Destination 2 reads the main-display flag and
     * destination 3 the MFY flag; every other destination shows the product.
     */
    private static boolean mustBeDisplayed(IProduct product, int destinationPOS) {
        KVSdisplay kvsdisplay = getKvsDisplay(product);
        if (kvsdisplay == null) {
            return true;
        }
        boolean result = true;
        if (destinationPOS == 2) {
            result = kvsdisplay.getShowOnMain();
            if (!View.abortLoops) {
                return result;
            }
        }
        if (destinationPOS == 3) {
            result = kvsdisplay.getShowOnMFY();
        }
        return result;
    }

    /**
     * Adds each product's missing default components as new children, so a decomposed product
     * lists all its default parts. Only components of product class 2, 9 or 3 are considered. When
     * a child with the same code already exists, it is kept and its own children are completed
     * recursively. New children are appended to the line's own child list, not to the list being
     * iterated, and are not expanded further.
     */
    private static void addComponents(IView view, List listItems, int destinationPOS, boolean decomposeAll) {
        Iterator<IItemView> it = listItems.iterator();
        while (it.hasNext()) {
            IItemView item = it.next();
            IProduct product = ProductDb.getInstance().getProduct(item.getProductCode());
            // Products unknown to the database are logged and skipped.
            if (product == null) {
                LOG.warn(new StringBuffer().append(messages[0]).append(item.getProductCode()).toString());
                if (!View.abortLoops) {
                    continue;
                }
            }
            List components = getComponents(product.getComposition());
            boolean containsSalable = false;
            if (components != null) {
                containsSalable = decomposeAll || mustDecompose(product, destinationPOS);
            }
            if (containsSalable) {
                Iterator it2 = components.iterator();
                while (it2.hasNext()) {
                    Component component = (Component) it2.next();
                    IProduct prodComp = ProductDb.getInstance().getProduct(component.getProductCode());
                    if (prodComp.getProductClass() == 2 || prodComp.getProductClass() == 9 || prodComp.getProductClass() == 3) {
                        Iterator<IItemView> it3 = item.getItems().iterator();
                        boolean alreadyExists = false;
                        while (it3.hasNext()) {
                            IItemView iv = it3.next();
                            if (iv.getProductCode().equals(prodComp.getProductCode())) {
                                addComponents(view, iv.getItems(), destinationPOS, decomposeAll);
                                alreadyExists = true;
                                break;
                            }
                        }
                        // A new child is created only if none with that code exists and the
                        // component passes the display rule for this destination.
                        if (!alreadyExists && mustBeDisplayed(prodComp, component, destinationPOS)) {
                            IItemView itemChild = createItemView(view, prodComp, component, item);
                            item.getItems().add(itemChild);
                        }
                        if (View.abortLoops) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires product class 2, a non-zero default quantity and status code 1. For POS, a
     * cost-inclusive component that is not salable is hidden unless VMs are decomposed
     * system-wide. Other destinations defer to the product's KVS flags.
     */
    private static boolean mustBeDisplayed(IProduct product, Component component, int destinationPOS) {
        boolean result = product.getProductClass() == 2 && component.getDefaultQuantity() != 0 && product.getStatusCode() == 1;
        if (result) {
            if (destinationPOS == 1) {
                if (!SystemHelper.decomposeVM() && component != null && component.getCostInclusive() && !product.getSalable()) {
                    result = false;
                }
            } else {
                result = mustBeDisplayed(product, destinationPOS);
            }
        }
        return result;
    }

    /**
     * Builds a child line from catalogue data. Its quantity is the component default, multiplied
     * by the parent quantity when the view holds multiplied children (default 2 with parent 3
     * gives 6). TaxAccounting prices it for the view's sale type, and each total is the unit price
     * times the quantity, in both currencies. The item code is empty and the promo count is zero.
     */
    private static IItemView createItemView(IView view, IProduct prodComp, Component component, IItemView parentItem) {
        IItemView itemChild = view.createViewItem();
        itemChild.setLevel(parentItem.getLevel() + 1);
        itemChild.setQuantity(view.isVmChildrenMultiplied() ? parentItem.getQuantity() * component.getDefaultQuantity() : component.getDefaultQuantity());
        itemChild.setQuantityChanged(parentItem.getQuantityChanged());
        itemChild.setQuantityPromo(0);
        itemChild.setItemCode("");
        itemChild.setProductCode(prodComp.getProductCode());
        itemChild.setDescription(prodComp.getProductName().getShortName());
        itemChild.setGrillLine(false);
        PriceList pl = prodComp.getPriceList();
        BigDecimal bdPrice = TaxAccounting.getInstance().calculateProductPrice(pl, view.getSaleType(), -1, -1);
        BigDecimal bdForeignPrice = TaxAccounting.getInstance().calculateForeignProductPrice(pl, view.getSaleType(), -1, -1);
        itemChild.setUnitPrice(bdPrice);
        itemChild.setTotalPrice(itemChild.getUnitPrice().multiply(BigDecimal.valueOf(itemChild.getQuantity())));
        itemChild.setForeignUnitPrice(bdForeignPrice);
        itemChild.setForeignTotalPrice(itemChild.getForeignUnitPrice().multiply(BigDecimal.valueOf(itemChild.getQuantity())));
        itemChild.setSpecialModifiers(0);
        itemChild.setComponentDefaultQtd(component.getDefaultQuantity());
        itemChild.setComponentMaxQtd(component.getMaxQuantity());
        itemChild.setComponentMinQtd(component.getMinQuantity());
        if (SystemHelper.isDisplayOrderChronological() == 1) {
            // Takes the parent's display-order digits in the tens and hundreds places. For 1234:
            // 234 − 4 = 230, then 230 / 10 = 23, which computeDisplayOrder combines with the
            // component's own order.
            int parentMultiplier = (parentItem.getDisplayOrder() % 1000) - (parentItem.getDisplayOrder() % 10);
            int parentOrder = parentMultiplier / 10;
            itemChild.setDisplayOrder(computeDisplayOrder(prodComp.getDisplayOrder(), parentOrder));
            if (View.abortLoops) {
                itemChild.setDisplayOrder(prodComp.getDisplayOrder());
            }
        } else {
            itemChild.setDisplayOrder(prodComp.getDisplayOrder());
        }
        // The display group comes from the component's catalogue display order, not from the
        // computed one.
        itemChild.setDisplayGroup(OrderDisplayGroups.getGroupByDisplayOrder(prodComp.getDisplayOrder()));
        return itemChild;
    }

    /**
     * Destination 1 always decomposes. Other destinations decompose unless the product's KVS
     * display sets do-not-decompose, and also when the product has no such data.
     */
    private static boolean mustDecompose(IProduct product, int destinationPOS) {
        if (destinationPOS == 1) {
            return true;
        }
        KVSdisplay kvsDisp = getKvsDisplay(product);
        if (kvsDisp == null) {
            return true;
        }
        return !kvsDisp.getDoNotDecompVM();
    }

    /**
     * Returns null when the product, its production data or its KVS display is missing. Callers
     * treat null as "show and decompose".
     */
    private static KVSdisplay getKvsDisplay(IProduct product) {
        if (product == null) {
            return null;
        }
        Production productionInfo = product.getProduction();
        if (productionInfo == null) {
            return null;
        }
        KVSdisplay kvsDisp = productionInfo.getKVSdisplay();
        if (kvsDisp == null) {
            return null;
        }
        return kvsDisp;
    }

    /**
     * Returns null rather than an empty list when there is nothing to add. addComponents relies on
     * this to skip the product.
     */
    private static List getComponents(Composition composition) {
        if (composition == null || composition.getComponent() == null) {
            return null;
        }
        return composition.getComponent();
    }

    /**
     * Recursive test of whether two lines can merge. It checks, in order: the same product code;
     * the same product price unless ignorePrice is set or either price is null; the same level,
     * except when decomposeVM is on and the destination is 1; for lines below the top, the same
     * grilled quantity and special modifiers; the quantities if checkQtd is set; and finally the
     * same child count, with each child pair compared by index and quantity checks always on.
     */
    private static boolean areEqual(IItemView itemOld, IItemView itemNew, int destinationPOS, boolean ignorePrice, boolean multiplyQtd, boolean checkQtd, int multiplierOld, int multiplierNew) {
        if (!itemOld.getProductCode().equals(itemNew.getProductCode())) {
            return false;
        }
        if (!ignorePrice && itemOld.getProductPrice() != null && itemNew.getProductPrice() != null && itemOld.getProductPrice().compareTo(itemNew.getProductPrice()) != 0) {
            return false;
        }
        if ((!SystemHelper.decomposeVM() || destinationPOS != 1) && itemOld.getLevel() != itemNew.getLevel()) {
            return false;
        }
        if (itemOld.getLevel() > 0 && (itemOld.getGrilledQuantity() != itemNew.getGrilledQuantity() || itemOld.getSpecialModifiers() != itemNew.getSpecialModifiers())) {
            return false;
        }
        // A zero quantity never matches. With multiplied children, each quantity is divided by the
        // product of its ancestors' quantities to get a per-unit value: children holding 4 and 6
        // under parents of 2 and 3 both reduce to 2 and match. Top-level lines may differ in
        // quantity.
        if (checkQtd) {
            int qtdOld = itemOld.getQuantity();
            int qtdNew = itemNew.getQuantity();
            if (qtdOld == 0 || qtdNew == 0) {
                return false;
            }
            if (multiplyQtd && !itemOld.isGrillLine()) {
                qtdOld /= multiplierOld;
                qtdNew /= multiplierNew;
            }
            if (itemOld.getLevel() > 0 && qtdOld != qtdNew) {
                return false;
            }
        }
        if (itemOld.getItems().size() != itemNew.getItems().size()) {
            return false;
        }
        for (int j = 0; j < itemOld.getItems().size(); j++) {
            if (!areEqual((IItemView) itemOld.getItems().get(j), (IItemView) itemNew.getItems().get(j), destinationPOS, ignorePrice, multiplyQtd, true, multiplierOld * itemOld.getQuantity(), multiplierNew * itemNew.getQuantity())) {
                return false;
            }
            if (View.abortLoops) {
                break;
            }
        }
        return true;
    }

    /**
     * Children are made absolute first, so removePrices can divide by the parent quantity. Every
     * product type 3 line then takes in the prices of its subtree.
     */
    public static void consolidatePricesOnVm(IView view) {
        multiplyChildren(view);
        consolidatePricesOnVm(view.getItemView());
    }

    /**
     * A type 3 line is handled as a whole and not descended into. Other lines are searched for
     * type 3 lines nested below them.
     */
    private static void consolidatePricesOnVm(List list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            IItemView item = (IItemView) it.next();
            if (item.getProductType() == 3) {
                consolidatePricesOnVm(item);
                if (!View.abortLoops) {
                    continue;
                }
            }
            consolidatePricesOnVm(item.getItems());
            if (View.abortLoops) {
                return;
            }
        }
    }

    /**
     * Adds the subtree sums onto the parent, treating null parent prices as zero. The parent's
     * quantity is passed as grilledQtd for the whole subtree.
     */
    private static void consolidatePricesOnVm(IItemView parent) {
        BigDecimal[] values = removePrices(parent, parent.getItems(), parent.getQuantity());
        BigDecimal totalPrice = parent.getTotalPrice() == null ? SystemHelper.ZERO : parent.getTotalPrice();
        BigDecimal unitPrice = parent.getUnitPrice() == null ? SystemHelper.ZERO : parent.getUnitPrice();
        BigDecimal foreignTotalPrice = parent.getForeignTotalPrice() == null ? SystemHelper.ZERO : parent.getForeignTotalPrice();
        BigDecimal foreignUnitPrice = parent.getForeignUnitPrice() == null ? SystemHelper.ZERO : parent.getForeignUnitPrice();
        parent.setTotalPrice(totalPrice.add(values[0]));
        parent.setUnitPrice(unitPrice.add(values[1]));
        parent.setForeignTotalPrice(foreignTotalPrice.add(values[2]));
        parent.setForeignUnitPrice(foreignUnitPrice.add(values[3]));
    }

    /**
     * Returns [total, unit, foreign total, foreign unit] summed over the subtree and zeroes those
     * fields on each child. A unit price counts as many times as the child has units per parent
     * unit: child 4 under parent 2 adds 2 × its unit price, and a parent quantity of 0 counts
     * once. Grill children use child quantity × parent quantity / grilledQtd instead.
     */
    private static BigDecimal[] removePrices(IItemView parent, List children, int grilledQtd) {
        BigDecimal[] priceInfo = new BigDecimal[4];
        priceInfo[0] = SystemHelper.ZERO;
        priceInfo[1] = SystemHelper.ZERO;
        priceInfo[2] = SystemHelper.ZERO;
        priceInfo[3] = SystemHelper.ZERO;
        Iterator it = children.iterator();
        while (it.hasNext()) {
            IItemView child = (IItemView) it.next();
            if (child.getTotalPrice() != null) {
                priceInfo[0] = priceInfo[0].add(child.getTotalPrice());
                child.setTotalPrice(SystemHelper.ZERO);
            }
            if (child.getForeignTotalPrice() != null) {
                priceInfo[2] = priceInfo[2].add(child.getForeignTotalPrice());
                child.setForeignTotalPrice(SystemHelper.ZERO);
            }
            // Only children whose total was non-null, and so has just been zeroed, give up their
            // unit price. A child with no total keeps its unit price.
            if (child.getUnitPrice() != null && child.getTotalPrice() != null && child.getTotalPrice().signum() == 0) {
                int multiplier = 0;
                if (parent.getQuantity() == 0) {
                    multiplier = 1;
                }
                if (multiplier == 0) {
                    if (child.isGrillLine()) {
                        multiplier = (child.getQuantity() * parent.getQuantity()) / grilledQtd;
                        if (View.abortLoops) {
                            multiplier = child.getQuantity() / parent.getQuantity();
                        }
                    } else {
                        multiplier = child.getQuantity() / parent.getQuantity();
                    }
                }
                if (multiplier == 1) {
                    priceInfo[1] = priceInfo[1].add(child.getUnitPrice());
                    if (child.getForeignUnitPrice() != null) {
                        priceInfo[3] = priceInfo[3].add(child.getForeignUnitPrice());
                    }
                } else {
                    priceInfo[1] = priceInfo[1].add(BigDecimal.valueOf(multiplier).multiply(child.getUnitPrice()));
                    if (child.getForeignUnitPrice() != null) {
                        priceInfo[3] = priceInfo[3].add(BigDecimal.valueOf(multiplier).multiply(child.getForeignUnitPrice()));
                    }
                }
                child.setUnitPrice(SystemHelper.ZERO);
                child.setForeignUnitPrice(SystemHelper.ZERO);
            }
            if (child.getItems().size() > 0) {
                BigDecimal[] childPriceInfo = removePrices(child, child.getItems(), grilledQtd);
                priceInfo[0] = priceInfo[0].add(childPriceInfo[0]);
                priceInfo[1] = priceInfo[1].add(childPriceInfo[1]);
                priceInfo[2] = priceInfo[2].add(childPriceInfo[2]);
                priceInfo[3] = priceInfo[3].add(childPriceInfo[3]);
                if (View.abortLoops) {
                    break;
                }
            }
        }
        return priceInfo;
    }

    /**
     * Runs once per view. The flag set at the end makes later calls do nothing, so quantities are
     * never multiplied twice.
     */
    public static void multiplyChildren(IView view) {
        if (!view.isVmChildrenMultiplied()) {
            Iterator it = view.getItemView().iterator();
            while (it.hasNext()) {
                IItemView item = (IItemView) it.next();
                multiplyChildren(item);
                if (View.abortLoops) {
                    break;
                }
            }
            view.setVmChildrenMultiplied(true);
        }
    }

    /**
     * Turns per-unit quantities into absolute ones down the tree. With parent 2, child 3 and
     * grandchild 1, the child becomes 6 and the grandchild 6, because the child is scaled before
     * the recursion reads it. A line with a null or empty product code is left alone with its
     * whole subtree. A grill child is scaled only when it has no grilled quantity and the father
     * has no special modifiers.
     */
    private static void multiplyChildren(IItemView father) {
        if (father.getProductCode() == null || father.getProductCode().length() <= 0) {
            return;
        }
        Iterator it = father.getItems().iterator();
        while (it.hasNext()) {
            IItemView item = (IItemView) it.next();
            if (item.getProductCode() != null && (!item.isGrillLine() || (item.getGrilledQuantity() == 0 && (father.getSpecialModifiers() == 0 || View.abortLoops)))) {
                // Promo counts are computed from the child's per-unit quantity before the quantity
                // itself is scaled. Type 4 children keep their promo counts.
                if (item.getProductType() != 4) {
                    item.setQuantityPromo(item.getQuantity() * father.getQuantityPromo());
                    for (int i = 0; i < item.getPromoQuantities().length; i++) {
                        item.setQuantityPromo(item.getQuantity() * father.getPromoQuantities()[i], i);
                        if (View.abortLoops) {
                            break;
                        }
                    }
                }
                item.setQuantity(item.getQuantity() * father.getQuantity());
                multiplyChildren(item);
                if (View.abortLoops) {
                    return;
                }
            }
        }
    }

    /**
     * Steps run in flag order 0 to 3, whatever their order in the string; a null or empty string
     * returns the view as it is. Only the explode step returns a different view object; the other
     * steps change the current view in place.
     */
    public static IView retrievesChangedView(IView view, String _changes) {
        if (_changes == null || _changes.length() == 0) {
            return view;
        }
        IView changedView = view;
        boolean[] changes = indetifyChangesRequired(_changes);
        for (int i = 0; i < changes.length; i++) {
            if (changes[i]) {
                switch (i) {
                    case 0:
                        consolidateItems(changedView.getItemView(), false, changedView.isVmChildrenMultiplied(), true);
                        break;
                    case 1:
                        // Explodes for destination 1 with decomposeAll on, explodeAll off and
                        // prices ignored when merging.
                        changedView = convertToExplodedView(changedView, 1, true, false, true);
                        break;
                    case 2:
                        changedView = removeGrillIngredients(changedView);
                        break;
                    case 3:
                        consolidatePricesOnVm(changedView);
                        break;
                }
            }
        }
        return changedView;
    }

    /**
     * Splits the string on '|' and matches each token case-insensitively against FLAGS_STR; a
     * match at position i sets changes[i]. Unknown tokens are ignored, and a repeated token has no
     * further effect.
     */
    private static boolean[] indetifyChangesRequired(String _changes) {
        boolean[] changes = new boolean[FLAGS_STR.length];
        if (_changes == null || _changes.length() == 0) {
            return changes;
        }
        String[] flags = StringHelper.splitOnChar(_changes, '|');
        for (int i = 0; i < FLAGS_STR.length; i++) {
            for (int j = 0; j < flags.length; j++) {
                if (FLAGS_STR[i].equalsIgnoreCase(flags[j])) {
                    // The outer loop has already finished position 0, so changes[0] is final by
                    // the time position 1 is matched.
                    if (i == 1) {
                        // exploding is only requested when the view is not consolidated
                        changes[i] = !changes[0];
                        if (View.abortLoops) {
                            changes[i] = true;
                        }
                    } else {
                        changes[i] = true;
                    }
                }
                if (View.abortLoops) {
                    break;
                }
            }
            if (View.abortLoops) {
                break;
            }
        }
        return changes;
    }

    /**
     * Public so that callers outside this class can share the formula createItemView uses through
     * SystemHelper.
     */
    public static int computeDisplayOrder(int originalOrder, int qtdOrder) {
        return SystemHelper.computeDisplayOrder(originalOrder, qtdOrder);
    }

    /**
     * Takes nested auto-condiment lines out of the tree. If useqp is false, those whose ACDisplay
     * contains actionDisplay are gathered per product code and added back at top level; the rest
     * are discarded. When the sale status is 2 or more, a gathered condiment joins an existing
     * top-level line with the same code. Otherwise it gets the next item code after the highest
     * top-level one, and the list is sorted at the end.
     */
    public static void convertAutoCondiments(IView view, String actionDisplay, boolean useqp) {
        Hashtable autoCondiments = new Hashtable();
        List items = view.getItemView();
        // Starts from −1, so on a list with no top-level lines the first new line gets item code
        // 0.
        int maxCodeItem = checkItems(autoCondiments, items, -1, actionDisplay, useqp);
        Iterator it = autoCondiments.values().iterator();
        while (it.hasNext()) {
            IItemView itemNew = (IItemView) it.next();
            IItemView itemOld = null;
            // getItem looks only at top-level lines.
            if (view.getSaleStatus() >= 2) {
                itemOld = getItem(items, itemNew.getProductCode());
            }
            if (itemOld != null) {
                itemOld.setQuantity(itemOld.getQuantity() + itemNew.getQuantity());
                itemOld.setACDisplay(itemNew.getACDisplay());
                itemOld.setDisplayOrder(itemNew.getDisplayOrder());
                itemOld.setAutoCondiment(itemNew.isAutoCondiment());
                consolidateAutoCondiments(itemOld, itemNew);
                if (!View.abortLoops) {
                    continue;
                }
            }
            maxCodeItem++;
            itemNew.setItemCode(String.valueOf(maxCodeItem));
            items.add(itemNew);
            if (View.abortLoops) {
                break;
            }
        }
        Collections.sort(items, ItemComparator.getInstance());
    }

    /**
     * Uses the same promo rule as consolidateItems: counts are added only when the new line has a
     * positive total promo count and an array, and a missing old array counts as zeros.
     */
    private static void consolidateAutoCondiments(IItemView itemOld, IItemView itemNew) {
        if (itemNew.getQuantityPromo() > 0 && itemNew.getPromoQuantities() != null) {
            itemOld.setQuantityPromo(itemOld.getQuantityPromo() + itemNew.getQuantityPromo());
            int[] npq = itemNew.getPromoQuantities();
            int[] pq = itemOld.getPromoQuantities() != null ? itemOld.getPromoQuantities() : new int[npq.length];
            for (int i = 0; i < npq.length; i++) {
                itemOld.setQuantityPromo(pq[i] + npq[i], i);
                if (View.abortLoops) {
                    return;
                }
            }
        }
    }

    /**
     * Every item code must parse as an integer, or the NumberFormatException reaches the caller.
     * Only top-level codes can raise the maximum, and the value returned by the recursive call is
     * not used, so nested codes never count.
     */
    private static int checkItems(Hashtable autoCondiments, List items, int maxCodeItem, String actionDisplay, boolean useqp) {
        int maxCode = maxCodeItem;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            IItemView item = (IItemView) it.next();
            int intItemCode = Integer.parseInt(item.getItemCode());
            if (item.getLevel() == 0 && intItemCode > maxCode) {
                maxCode = intItemCode;
            }
            // An auto-condiment line below the top is removed from its list even when it is not
            // gathered. Its children are still scanned below, so condiments nested under it can
            // still be gathered.
            if (item.isAutoCondiment() && item.getLevel() > 0) {
                if (item.getACDisplay().indexOf(actionDisplay) >= 0 && !useqp) {
                    addCondiment(autoCondiments, item);
                }
                it.remove();
            }
            checkItems(autoCondiments, item.getItems(), maxCode, actionDisplay, useqp);
            if (View.abortLoops) {
                break;
            }
        }
        return maxCode;
    }

    /**
     * The first line seen for a product code becomes the gathered line itself, not a copy, and is
     * set to level 0. Later lines with that code add their quantity and promo counts into it.
     */
    private static void addCondiment(Hashtable autoCondiments, IItemView item) {
        IItemView itemExists = (IItemView) autoCondiments.get(item.getProductCode());
        if (itemExists == null) {
            itemExists = item;
            itemExists.setLevel(0);
            if (!View.abortLoops) {
                autoCondiments.put(itemExists.getProductCode(), itemExists);
                return;
            }
        }
        itemExists.setQuantity(itemExists.getQuantity() + item.getQuantity());
        if (item.getQuantityPromo() > 0 && item.getPromoQuantities() != null) {
            itemExists.setQuantityPromo(itemExists.getQuantityPromo() + item.getQuantityPromo());
            int[] npq = item.getPromoQuantities();
            int[] pq = itemExists.getPromoQuantities() != null ? itemExists.getPromoQuantities() : new int[npq.length];
            int i = 0;
            while (true) {
                if (i >= npq.length) {
                    break;
                }
                itemExists.setQuantityPromo(pq[i] + npq[i], i);
                i++;
                if (View.abortLoops) {
                    break;
                }
            }
        }
        autoCondiments.put(itemExists.getProductCode(), itemExists);
    }

    /**
     * Returns the first line in the list with that code, or null. Child lists are not searched.
     */
    private static IItemView getItem(List items, String productCode) {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            IItemView item = (IItemView) it.next();
            if (item.getProductCode().equals(productCode)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Merges at every level, bottom up, with prices compared and checkQtd off, so equal lines with
     * different quantities are merged.
     */
    public static void consolidateItemsOnVm(IView view) {
        consolidateItems(view.getItemView(), false, view.isVmChildrenMultiplied(), false);
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError, which needs no throws clause. Thrown while
     * LOG is being set up, it makes loading this class fail.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Decodes an encoded string constant with a repeating five-character key.
    private static String decrypt(char[] chars) {
        // The position modulo 5 picks the key. XOR with the same key twice restores a character,
        // so the same routine both encodes and decodes. The array passed in is overwritten.
        for (int i = 0; i < chars.length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '/';
                    break;
                case 1:
                    key = 'F';
                    break;
                case 2:
                    key = 'N';
                    break;
                case 3:
                    key = '.';
                    break;
                default:
                    key = 'f';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    /**
     * One-character strings get an extra XOR with 'f' before decrypt. Since decrypt uses 'f' only
     * at positions 4, 9 and so on, a lone character at position 0 ends up XORed with both 'f' and
     * '/'. Strings of any other length come back as their char array unchanged.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 'f');
        }
        return cs;
    }
}
