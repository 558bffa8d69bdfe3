/*
 * Provides the common logic for drivers that send an Order to a sale optimizer unit and later
 * rebuild it, and leaves start, request, rebuild, endSale and close to subclasses. The helpers
 * walk Item trees: they merge one order's items into another, decrease quantities down through
 * components, compare trees, copy grills and choices back from original items, split items whose
 * component quantities disagree, and sort components by menu definition or by display order and
 * code. Shared state is the products map, set through setProducts and read by lookups, plus the
 * public static flag, which changes many loops so that they stop after the first element or skip
 * their usual checks. restoreItemOrder fixes the call order: divideQuantities, the visitor, then
 * sorting and consolidate.
 */
package com.selsavia.drivers.avm;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for sale optimizer drivers.
 */
public abstract class SaleOptimizerDriver {

    /**
     * Built once at class initialization by passing each literal through toChars and then decode.
     * Index 2 is the getProduct error text, index 1 prefixes the missing-product exception in
     * applyGrillsAndChoices, and index 0 prefixes the error logged by normalizeItems.
     */
    private static String[] messages = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Unchecked, so getProduct can throw it from every helper without changing their signatures.
     */
    public static class SaleOptimizerException extends RuntimeException {
        public SaleOptimizerException(String message) {
            super(message);
        }
    }

    /**
     * Starts as null, so the LOG initializer below loads the class once and caches it here.
     */
    static Class avmDriverClass;

    /**
     * The log category is the class whose name comes out of decode; loadClass turns an unknown
     * name into NoClassDefFoundError, so this class then fails to initialize.
     */
    protected static final Log LOG = LogFactory.getLog(
            avmDriverClass == null ?
            (avmDriverClass = loadClass(
                decode(toChars("")))) :
                avmDriverClass);

    /**
     * Result codes offered to subclasses and callers; no method of this class reads them.
     */
    public static final int RET_OK = 0;
    public static final int RET_NOT_REQUIRED = 1;
    public static final int RET_MISSING_PRODUCT = 2;
    public static final int RET_ERROR = 3;
    public static final int RET_INVALID_PROD_DB = 4;

    /**
     * One shared instance is enough because the comparator holds no state.
     */
    protected static final ProductCodeComparator PRODUCT_CODE_COMPARATOR = new ProductCodeComparator();

    /**
     * Until setProducts is called this is the immutable empty map, so getProduct throws and direct
     * products.get lookups find nothing.
     */
    protected Map products = java.util.Collections.EMPTY_MAP;

    /**
     * Keeps the given map itself, so later changes the caller makes to it are seen here.
     */
    protected void setProducts(Map products) {
        this.products = products;
    }

    /**
     * Throws SaleOptimizerException when the map is null or empty, and otherwise returns null for
     * a code it does not hold, so callers must handle both outcomes.
     */
    protected Product getProduct(Long productCode) {
        if (products == null || products.isEmpty()) {
            throw new SaleOptimizerException(messages[2]);
        }

        return (Product) products.get(productCode);
    }

    /**
     * Used to reset all attached resources
     */
    public abstract void start();

    /**
     * Send the order to the sale optimizer unit to be processed
     */
    public abstract SORequest request(Order order, Map items) throws Exception;

    /**
     * Ask the request unit to give the initial meal combos back
     */
    public abstract Order rebuild(SORequest request);

    /**
     * Clear any temporary data used by this driver
     */
    public abstract void endSale();

    /**
     * Close any opened connections with the unit
     */
    public abstract void close();

    /**
     * Same as the two-argument request, with an immutable empty map, so implementations must not
     * add to items in this case.
     */
    public SORequest request(Order order) throws Exception {
        return request(order, java.util.Collections.EMPTY_MAP);
    }


    /**
     * Immutable holder pairing a state code with the source order, the result order and a map of
     * extra items.
     */
    public static class SORequest {
        private final int state;
        private final Order srcOrder;
        private final Order result;
        private final Map extraItems;

        public SORequest(int state, Order srcOrder, Order result) {
            // Uses a new Hashtable, so getExtraItems never returns null from this constructor, and
            // the map rejects null keys and values.
            this(state, srcOrder, result, new Hashtable());
        }

        public SORequest(int state, Order srcOrder, Order result, Map extraItems) {
            this.state = state;
            this.srcOrder = srcOrder;
            this.result = result;
            this.extraItems = extraItems;
        }

        public Order getSource() { return this.srcOrder; }
        public Order getResult() { return this.result; }
        public int getState() { return this.state; }
        public Map getExtraItems() { return this.extraItems; }
    }


    /**
     * Merge all items from <code>left</code> into <code>right</code>
     * @param left The item tree whose remaining items are appended to <code>right</code>
     * @param right The destination item tree
     */
    protected void mergeItems(Order left, Order right) {
        // The label lets the flag path leave the whole loop with break stop and still reach the
        // addAll below. Although the loop variable is named leftItem, it iterates the items of
        // right.
        stop: {
        Item leftItem;
        Product product;
        int merged; 
        for (Iterator i=right.getItems().iterator(); i.hasNext() ;) {
            leftItem = (Item) i.next();
            product = (Product) products.get(leftItem.getProductCode());

            // Skips items whose whole quantity was sold by promotion, items with no known product,
            // and, while flag is false, products that canIgnoreMerge accepts.
            if (leftItem.getQuantity() == leftItem.getSoldByPromotion() ||
                product == null ||
                (canIgnoreMerge(product) && !SaleOptimizerDriver.flag))
            {
                continue;
            }

            // merged is the quantity mergeItem could not match in left. Example: leftItem quantity
            // 5 and promo 1 with one equal item of quantity 3 in left gives 1, so decrease lowers
            // leftItem to 4; if merged equals the whole quantity, leftItem is removed from right.
            merged = mergeItem(leftItem, left);
            if (merged > 0) {
                if (merged == leftItem.getQuantity()) {
                    i.remove();

                    if (SaleOptimizerDriver.flag) { decrease(leftItem, merged); }
                } else {
                    decrease(leftItem, merged);
                }

                // After-total status is copied to items of left with the same product code before
                // they are appended to right.
                if (leftItem.isAfterTotal()) {
                    applyModifiedAfterTotal(leftItem, left.getItems());

                    if (SaleOptimizerDriver.flag) { break stop; }
                }
            }
        }
        }

        // Appends every item still in left, so these Item objects are then referenced from both
        // lists.
        right.getItems().addAll(left.getItems());
    }

    /**
     * Hook for subclasses; by default only products excluded from AVM are left out of the merge.
     */
    protected boolean canIgnoreMerge(Product p) {
        return p.isExcludeFromAVM();
    }

    /**
     * Try to merge an item into the given tree
     * @param item The item to find in the tree
     * @param tree The tree where <code>item</code> should be found
     * @return The quantity left after removing the matching items from the tree
     */
    protected int mergeItem(Item item, Order tree) {
        // Only the quantity not covered by promotion takes part in matching; zero or less means
        // nothing to match.
        int qty = item.getQuantity() - item.getPromo();
        if (qty <= 0) {
            return 0;
        }

        Item child;
        for (Iterator i=tree.getItems().iterator(); i.hasNext();) {
            child = (Item) i.next();

            // Example with qty 4: an equal child of quantity 3 is removed, leaving qty 1; a next
            // equal child of quantity 2 is decreased by 1 and qty becomes 0, which ends the loop.
            if (itemsAreEqual(item, child)) {
                if (child.getQuantity() > qty) {
                    decrease(child, qty);
                    qty = 0;

                    if (SaleOptimizerDriver.flag) {
                        i.remove();
                        qty -= child.getQuantity();
                    }
                } else {
                    i.remove();
                    qty -= child.getQuantity();
                }

                if (qty == 0) {
                    break;
                }
            }
        }

        return qty;
    }

    /**
     * Decrease the item quantity, and its components proportionally.
     * This is the recursive part.
     */
    protected void decrease(Item item, int dif) {
        // Each component is lowered by dif times its per-unit ratio, child quantity divided by
        // item quantity in integer arithmetic, computed before the item's own quantity changes.
        // Example: item 2 with a child of 4 and dif 1 lowers the child by 2, then the item to 1.
        Item child;
        for (Iterator i=item.getComponents().iterator(); i.hasNext();) {
            child = (Item) i.next();

            // While flag is false the first type 3 component stops the loop, so it and every later
            // component keep their quantities.
            if (child.getType() == 3 && !SaleOptimizerDriver.flag) {
                break;
            }

            decrease(child, dif * (child.getQuantity() / item.getQuantity()));

            if (SaleOptimizerDriver.flag) {
                break;
            }
        }

        // Must come after the loop, because the loop divides by the old item quantity.
        item.setQuantity(item.getQuantity() - dif);
    }

    /**
     * Mark the items with the same product code as <code>item</code> as
     * after total.
     */
    protected void applyModifiedAfterTotal(Item item, List items) {
        // Walks the list in order: an item with the same code that is not yet after total is
        // marked, and its components are not visited unless flag is set; every other item is
        // searched recursively through its components.
        Item child;
        for (int i=0; i < items.size(); i++) {
            child = (Item) items.get(i);

            if (!child.isAfterTotal() && item.getProductCode().equals(child.getProductCode())) {
                child.setAfterTotal(true);

                if (SaleOptimizerDriver.flag) { applyModifiedAfterTotal(item, child.getComponents()); }
            } else {
                applyModifiedAfterTotal(item, child.getComponents());
            }

            if (SaleOptimizerDriver.flag) { break; }
        }
    }

    /**
     * Check if two items are equal by comparing them and their components
     * @return True if the items are equal, false otherwise
     */
    protected boolean itemsAreEqual(Item item, Item child) {
        // Equality requires the same product code, the same number of components and pairwise
        // equal components by position, so the same components in a different order compare as
        // unequal.
        if (!item.getProductCode().equals(child.getProductCode())) {
            return false;
        }

        if (item.getComponents().size() != child.getComponents().size()) {
            return false;
        }

        boolean ret = true;
        Item c1, c2;
        for (int j = 0; j < item.getComponents().size() && ret; j++) {
            c1 = (Item) item.getComponents().get(j);
            c2 = (Item) child.getComponents().get(j);

            // A type 3 component must also match quantity and grill modifier; the ret test in the
            // loop condition ends the scan at the first mismatch.
            if (c1.getType() == 3 &&
                (c2.getQuantity() != c1.getQuantity() || c2.getGrillModifier() != c1.getGrillModifier()))
            {
                ret = false;

                if (SaleOptimizerDriver.flag) { ret = itemsAreEqual(c1, c2); }
            } else {
                ret = itemsAreEqual(c1, c2);
            }

            if (SaleOptimizerDriver.flag) { break; }
        }

        return ret;
    }

    /**
     * Maps an item to a type code: a top-level item gives -1 with quantity 0 and 0 otherwise; a
     * nested item gives 1 when childType is 4, 2 when its product has type 4, and 5 otherwise.
     */
    protected int determineType(Item item, int childType, Long productCode) {
        if (item.getLevel() == 0) {
            if (item.getQuantity() == 0) {
                return -1;
            }

            return 0;
        }

        if (childType == 4) {
            return 1;
        }

        Product product = (Product) products.get(productCode);
        if (product.getType() == 4) {
            return 2;
        }

        return 5;
    }

    /**
     * The visitor runs after divideQuantities and before sorting, so the components it adds from
     * extraItems are sorted and consolidated with the rest.
     */
    protected void restoreItemOrder(Order order, Map extraItems) {
        order.divideQuantities();
        order.visitItems(new RestoreOrderVisitor(order, extraItems));
        sortComponents(order);
        order.consolidate();
    }

    /**
     * Adjust nested items product codes in the same order they inhere in
     * the product definitions from the menu.
     */
    protected void sortComponents(Order order) {
        // Each top-level item is sorted on its own; while flag is set only the first one is.
        for (Iterator i=order.getItems().iterator(); i.hasNext();) {
            sortComponentsRecursive((Item) i.next());

            if (SaleOptimizerDriver.flag) {
                break;
            }
        }
    }

    /**
     * Post-order: deeper lists are sorted before this item's own components are ordered by its
     * product definition, looked up through getProduct, which throws if no products are set.
     */
    private void sortComponentsRecursive(Item item) {
        for (Iterator i=item.getComponents().iterator(); i.hasNext();) {
            sortComponentsRecursive((Item) i.next());

            if (SaleOptimizerDriver.flag) {
                break;
            }
        }

        List children = item.getComponents();
        if (children.size() > 1) {
            Product product = getProduct(item.getProductCode());

            java.util.Collections.sort(children,
                    new ComponentComparator(product));
        }
    }

    protected void sortByCode(Order order) {
       sortItemsByCode(order.getItems());
    }

    /**
     * Lists of one item or none need no sorting, so their subtrees are skipped. Each list is
     * sorted by display order, then by product code as text, so code 10 sorts before code 9 when
     * display orders are equal.
     */
    private void sortItemsByCode(List items) {
        Item item;
        for (Iterator i=items.iterator(); i.hasNext();) {
            item = (Item) i.next();
            List children = item.getComponents();

            if (children.size() <= 1) {
                continue;
            }

            sortItemsByCode(children);

            if (SaleOptimizerDriver.flag) {
                break;
            }
        }

        java.util.Collections.sort(items, PRODUCT_CODE_COMPARATOR);
    }


    /**
     * Reapply the grills and the choices that were deleted in order to aggregate similar items
     * @param originalItems The original items to take the grills and choices from
     * @param items The items to check and modify
     */
    protected void applyGrillsAndChoices(List originalItems, List items) {
        Item item;
        Product p;
        for (Iterator i=items.iterator(); i.hasNext();) {
            item = (Item) i.next();
            // While flag is false, type 3 items and their subtrees are skipped entirely.
            if (item.getType() == 3 && !SaleOptimizerDriver.flag) {
                continue;
            }

            // Unlike other lookups, an unknown product here is fatal and throws AvmDriverException
            // with the code appended to messages[1].
            p = getProduct(item.getProductCode());
            if (p == null) {
                AvmDriver.AvmDriverException e = new AvmDriver.AvmDriverException(
                        messages[1] + item.getProductCode());
                throw e;
            }

            // Items with nothing left after promotion, or excluded from AVM, are skipped along
            // with their components.
            int qty = item.getQuantity() - item.getPromo();
            if (canIgnoreGrillAndChoices(qty, p, item) && !SaleOptimizerDriver.flag) {
                continue;
            }
            
            List path = new LinkedList();
            // Only non-bundle items that report hasComponent(36) repeat the search, each pass
            // using a fresh path, until qty reaches 0 or no original item matches.
            if (!p.isBundle() && item.hasComponent(36)) {
                while (qty > 0) {
                    path.clear();
                    if (searchFor(item, originalItems, path)) {
                        qty = applyGrillsAndChoicesFrom(item, path, qty, originalItems);

                        if (SaleOptimizerDriver.flag) { break; }
                    } else {
                        break;
                    }
                }
            }

            // Components are handled on the same rules, so nested items also get their grills and
            // choices back.
            applyGrillsAndChoices(originalItems, item.getComponents());

            if (SaleOptimizerDriver.flag) { break; }
        }
    }

    protected boolean canIgnoreGrillAndChoices(int qty, Product p, Item item) {
        return qty == 0 || p.isExcludeFromAVM();
    }


    /**
     * Search a specific item into a given list, collecting the path to it
     * into <code>retList</code>
     */
    protected boolean searchFor(Item item, List items, List retList) {
        for (int i=0; i < items.size(); i++) {
            Item originalItem = (Item) items.get(i);
            // Depth-first: an original item matches when its code is equal and it lacks component
            // 36, or when a match lies in its subtree. Each level inserts itself at index 0, so a
            // match at originalItems[1].components[0] yields the path [originalItems[1], that
            // child].
            if ((originalItem.getProductCode().equals(item.getProductCode()) &&
                !originalItem.hasComponent(36)) ||
                searchFor(item, originalItem.getComponents(), retList))
            {
                retList.add(0, originalItem);
                return true;
            }

            if (SaleOptimizerDriver.flag) { break; }
        }

        return false;
    }

    protected int applyGrillsAndChoicesFrom(Item item, List path, int lastQty, List originalItems) {
        List source = originalItems;

        // originalQty is the quantity of the matched item, the last element of the path.
        int originalQty = ((Item) path.get(path.size() - 1)).getQuantity();
        for (Iterator i=path.iterator(); i.hasNext() ;) {
            Item originalItem = (Item) i.next();

            // Scales lastQty to this level of the path. Example: path [root 2, leaf 4] and lastQty
            // 2 give 2 / (4 / 2) = 1 at the root, which is below 2, so the result of root.split(1)
            // is added to originalItems and lastQty is returned unchanged for the caller's next
            // search.
            int origItemsCount = lastQty / (originalQty / originalItem.getQuantity());
            if (origItemsCount < originalItem.getQuantity() && originalItem.getQuantity() > 1) {
                source.add(originalItem.split(origItemsCount == 0 ? 1 : origItemsCount));
                return lastQty;
            } else {
                // The next split, if any, goes into the list that holds the next path element.
                source = originalItem.getComponents();

                if (!i.hasNext()) {
                    // At the matched item the aggregated item's components are appended and its
                    // quantity is counted off; with lastQty 4 on the same path, both levels pass
                    // and lastQty becomes 0.
                    originalItem.getComponents().addAll(item.getComponents());

                    lastQty -= originalItem.getQuantity();

                    if (SaleOptimizerDriver.flag) { break; }
                }
            }
        }

        return lastQty;
    }

    /**
     * Normalize item quantities so that they perform properly in their trees
     */
    protected void normalizeItems(Order order) {
        List originalItems = order.getItems();
        int normIndex;
        Item item;
        // The size is read again on each pass, so parts added by split are also checked.
        for (int i=0; i < originalItems.size(); i++) {
            item = (Item) originalItems.get(i);
            normIndex = computeSplitQuantity(item);

            if (normIndex > 0) {
                // The split part goes to the end of the list, and i-- checks the same index again.
                if (item.getQuantity() > 1) {
                    // Item has multiple quantity: Split it so that we reuse
                    // the splitted part of code.
                    originalItems.add(item.split(normIndex));
                    i--;

                    if (!SaleOptimizerDriver.flag) { continue; }
                }

                // Reached for a quantity of 1, which cannot be split, or when flag is set.
                LOG.error(messages[0] + item + "");
            }

            if (SaleOptimizerDriver.flag) { break; }
        }
    }

    /**
     * Returns the first quantity at which the item should be split, or 0 if no level needs it,
     * walking the components depth-first.
     */
    private int computeSplitQuantity(Item item) {
        Product p = getProduct(item.getProductCode());

        ListIterator li = item.getComponents().listIterator();
        while (li.hasNext()) {
            Item child = (Item) li.next();

            // For a type 1 item, a child whose quantity differs from the parent's sets the split
            // quantity directly.
            if (item.getType() == 1 &&
                 child.getQuantity() != item.getQuantity())
            {
                return child.getQuantity();
            }

            int normIndex = computeSplitQuantity(child);
            if (normIndex <= 0) {
                continue;
            }

            // Only children whose component mapping names a known product can pass a split
            // quantity up.
            Component mapping = p.getComponent(child.getProductCode());
            Product mappingProduct = getProduct(mapping.getProductCode());

            if (mappingProduct == null) {
                continue;
            }

            if (mapping.getQuantity() > 1 && child.getQuantity() > 1) {
                // Same idea as above. Split and recompute
                li.add(child.split(normIndex));
                li.previous();

                if (!SaleOptimizerDriver.flag) { continue; }
            }

            return normIndex;
        }

        return 0;
    }


    private static class ProductCodeComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Item left = (Item) o1;
            Item right = (Item) o2;

            // Lower display order sorts first; equal display orders fall back to comparing product
            // codes as strings.
            int compare = left.getDisplayOrder() - right.getDisplayOrder();

            if (compare != 0) {
                return compare;
            }

            return left.getProductCode().toString().compareTo(
                    right.getProductCode().toString());
        }
    }

    /**
     * Place component items in the order in which they appear
     * in the product definition (from the menu).
     */
    private static class ComponentComparator implements Comparator {
        private Product product;

        public ComponentComparator(Product p) {
            this.product = p;
        }

        /**
         * Scans the definition from the start; while flag is false, the first entry matching
         * either code stops the scan. Example: definition [A, B, C] with left C and right A stops
         * at A and returns 1, so right sorts first. Codes absent from the definition return 0.
         */
        public int compare(Object o1, Object o2) {
            Item left = (Item) o1;
            Item right = (Item) o2;
            boolean hasLeft = false;
            boolean hasRight = false;

            List components = product.getComponents();
            for (int i=0; i < components.size(); i++) {
                Component component = (Component) components.get(i);

                if (component.getProductCode().equals(left.getProductCode())) {
                    hasLeft = true;

                    if (!SaleOptimizerDriver.flag) { break; }
                }

                if (component.getProductCode().equals(right.getProductCode())) {
                    hasRight = true;

                    if (!SaleOptimizerDriver.flag) { break; }
                }

                if (SaleOptimizerDriver.flag) { break; }
            }

            if (hasLeft && !hasRight) {
                return -1;
            } else if (hasRight && !hasLeft) {
                return 1;
            }

            return 0;
        }
    }


    private final class RestoreOrderVisitor implements Order.ItemVisitor {
        private final Order order;
        private final Map extraItems;
        private static String visitorKey = decode(toChars(""));

        private RestoreOrderVisitor(Order order, Map extraItems) {
            this.order = order;
            this.extraItems = extraItems;
        }

        /**
         * Visiting goes ahead only while the order has no status recorded for visitorKey; endVisit
         * records it.
         */
        public boolean startVisit() {
            return order.getVisitorStatus(visitorKey) == false;
        }

        public boolean beforeVisitChild(Item parent, Item child) {
            // A null parent marks a top-level item: its display order is refreshed from its
            // product when known, and its level is set to 0.
            if (parent == null) {
                // Top item: level is 0
                Product p = getProduct(child.getProductCode());
                if (p != null) { order.updateDisplayOrder(child, p); }

                child.setLevel(0);
            }

            // Every child whose code keys an entry in extraItems receives clones of that entry's
            // components, so the shared entry is never attached itself.
            Item extraItem = (Item) extraItems.get(child.getProductCode());
            if (extraItem != null) {
                Item extraChild;
                for (Iterator i=extraItem.getComponents().iterator(); i.hasNext();) {
                    extraChild = (Item) i.next();

                    child.addComponent((Item) extraChild.clone());

                    if (SaleOptimizerDriver.flag) { break; }
                }
            }

            // Returns false for type 3 children.
            return child.getType() != 3;
        }

        public boolean afterVisitChild(Item parent, Item child) {
            if (parent != null) {
                // Nested items lose their promo count and take a level one deeper than their
                // parent.
                child.setPromo(0);
                child.setLevel(parent.getLevel() + 1);
            }

            return true;
        }

        public void endVisit() {
            order.visitedBy(visitorKey);
        }

        /**
         * Returns the characters of v; only a one-character value has that character XORed with a
         * fixed key.
         */
        private static char[] toChars(String v){
            char[] retval = v.toCharArray();
            if (retval.length == 1) {
                retval[0] = (char) (((int) retval[0]) ^ (62));
            }
            return retval;
        }

        /**
         * XORs each character in place with one of five keys chosen by position modulo 5, then
         * interns the resulting String.
         */
        private static String decode(char[] xlat) {
            for (int i=0, j=xlat.length; j>i; i++) {
                switch (i %5) {
                case 0:
                    xlat[i] = (char) (xlat[i] ^ 65);
                    break;
                case 1:
                    xlat[i] = (char) (xlat[i] ^ 103);
                    break;
                case 2:
                    xlat[i] = (char) (xlat[i] ^ 79);
                    break;
                case 3:
                    xlat[i] = (char) (xlat[i] ^ 97);
                    break;
                default:
                    xlat[i] = (char) (xlat[i] ^ 62);
                }
            }
            return new String(xlat).intern();
        }

    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError with the same message, so
     * it can be used inside a field initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Public, static and mutable, and false until set. When true, many loops here stop after their
     * first element and several type and exclusion checks are bypassed, for every instance at
     * once.
     */
    public static boolean flag;

    /**
     * Returns the characters of v; only a one-character value has that character XORed with this
     * class's own key.
     */
    private static char[] toChars(String v){
        char[] retval = v.toCharArray();
        if (retval.length == 1) {
            retval[0] = (char) (((int) retval[0]) ^ (18));
        }
        return retval;
    }

    /**
     * Same scheme as the visitor's decode with different keys: each character is XORed in place
     * with a key chosen by position modulo 5, and the result is interned.
     */
    private static String decode(char[] xlat) {
        for (int i=0, j=xlat.length; j>i; i++) {
            switch (i %5) {
            case 0:
                xlat[i] = (char) (xlat[i] ^ 40);
                break;
            case 1:
                xlat[i] = (char) (xlat[i] ^ 41);
                break;
            case 2:
                xlat[i] = (char) (xlat[i] ^ 45);
                break;
            case 3:
                xlat[i] = (char) (xlat[i] ^ 20);
                break;
            default:
                xlat[i] = (char) (xlat[i] ^ 18);
            }
        }
        return new String(xlat).intern();
    }

}
