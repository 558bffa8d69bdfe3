/*
 * Matches an order's items against promotion definitions from the product catalog and adds the
 * items those promotions grant. request first runs init, which builds the promotion list once from
 * the product carrying the priority value and keeps it until setProducts or close resets it.
 * loadLimits then reads per-product caps from the order info, and loadSale folds the order's items
 * into a map of product code to summed quantity. optimize lets each promotion in turn consume
 * matching quantities from that map and add its outputs to an extra map, which rebuild later
 * appends to the source order.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.pos.core.AvmException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class _old_PromotionDriver extends SaleOptimizerDriver {

    /**
     * The constants are assigned in the static block below. PROMOTION_CLASS is the custom
     * parameter read from products, PRIORITY is the uppercased value that marks the priority-list
     * product, and DEFINITION is the exact value a promotion candidate must carry.
     */
    private static final Log LOG;
    private static final String PROMOTION_CLASS;
    private static final String DEFINITION;
    private static final String PRIORITY;

    /**
     * Promotions in the order of the priority product's components; this order decides which
     * promotion consumes sale quantities first. Null means no priority product was found or init
     * has not run.
     */
    private List promotions = null;
    /**
     * Set after the first catalog scan, even a failed one, so that the scan is not repeated until
     * resetState clears it.
     */
    private boolean initialized = false;
    /**
     * Maps product code (Long) to remaining cap (Integer). It is refilled for each request by
     * loadLimits and reduced item by item by consumeLimit.
     */
    private Hashtable limits = new Hashtable();
    /**
     * Values of a product's texts[1] parameter that make isPromotable return false.
     */
    private int[] excludedValues = {1};

    /**
     * Lazily loaded class used only to name the logger.
     */
    static Class driverClass;

    /**
     * Message fragments, plus the order-info key texts[6] and the product parameter name texts[1].
     * Each is built at class load through the two decode helpers.
     */
    private static String[] texts = {
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode(""))
    };

    static {
        DEFINITION = decode(decode(""));
        PROMOTION_CLASS = decode(decode(""));
        PRIORITY = decode(decode(""));

        // driverClass is still null the first time this runs, so the class is loaded by name and
        // cached before the logger is obtained.
        LOG = LogFactory.getLog(driverClass == null ? (driverClass = loadClass(decode(decode("")))) : driverClass);
    }

    public _old_PromotionDriver() {
    }

    /**
     * The caller's array is stored as given, so later changes to it by the caller affect
     * isPromotable.
     */
    public _old_PromotionDriver(int[] excludedValues) {
        this.excludedValues = excludedValues;
    }

    public void start() {
    }

    /**
     * compoundRequests is ignored; the result depends only on the order.
     */
    public final SORequest request(Order order, Map compoundRequests) throws AvmException,
            IOException, LightXmlParser.XMLFormatException {
        return request(order);
    }

    public final SORequest request(Order order) throws AvmException, IOException,
            LightXmlParser.XMLFormatException {
        // Any non-zero init code is passed straight back as the request's result, with no extra
        // items.
        int rc = init(order);
        if (rc != 0) {
            return new SORequest(rc, order, null);
        }
        // Caps must be loaded before loadSale, because consumeLimit reads them while the sale is
        // accumulated.
        loadLimits(order);

        Map sale = loadSale(order);
        Map extra = new HashMap();
        optimize(sale, extra);
        // Result 1 means no promotion produced anything and 0 means extra holds granted items. For
        // example, an empty extra yields 1.
        int result = extra.isEmpty() ? 1 : 0;
        return new SORequest(result, order, null, extra);
    }

    /**
     * Parses the order info as '|'-separated records of ','-separated fields, taking the product
     * code from field 1 and the cap from field 2; field 0 is not read. For example,
     * "a,101,2|b,205,1" gives {101=2, 205=1}. A duplicate code keeps its last cap, and a record
     * with fewer than three fields or non-numeric values throws.
     */
    private void loadLimits(Order order) {
        // Cleared first so that caps from a previous order never carry over when the new order has
        // no cap info.
        limits.clear();
        String rawLimits = order.getInfo(texts[6]);
        if (rawLimits == null) {
            return;
        }
        String[] limitArray = StringHelper.split(rawLimits, '|');
        for (int i = 0; i < limitArray.length; i++) {
            String[] tuple = StringHelper.split(limitArray[i], ',');
            Long productCode = new Long(tuple[1]);
            Integer maxQuantity = new Integer(tuple[2]);
            limits.put(productCode, maxQuantity);
            if (SaleOptimizerDriver.flag) {
                break;
            }
        }
    }

    /**
     * Marks each granted item as level 0, type 0, sold by promotion for its whole quantity. It
     * then gives the item a display order computed from the product's base order and its
     * order-taking index, and adds it to the source order. That same order object is changed in
     * place and returned.
     */
    public final Order rebuild(SORequest request) {
        Order order = request.getSource();
        Item item;
        Collection extraItems = request.getExtraItems().values();
        for (Iterator iterator = extraItems.iterator(); iterator.hasNext();) {
            item = (Item) iterator.next();
            item.setLevel(0);
            item.setType(0);
            item.setSoldByPromotion(item.getQuantity());
            Long productCode = item.getProductCode();
            int baseDisplayOrder = getProduct(productCode).getDisplayOrder();
            int orderTakingIndex = order.getOrderTakingIndex(productCode);
            item.setDisplayOrder(ViewConverter.computeDisplayOrder(baseDisplayOrder, orderTakingIndex));
            order.add(item);
            if (SaleOptimizerDriver.flag) {
                break;
            }
        }
        return order;
    }

    public void endSale() {
    }

    /**
     * Dropping the promotions forces the next request to rescan the catalog.
     */
    public void close() {
        resetState();
    }

    private void resetState() {
        promotions = null;
        initialized = false;
    }

    /**
     * Returns 0 when a non-empty promotion list is ready and 1 otherwise. A cached list returns at
     * once, and an earlier failed scan returns 1 without scanning again.
     */
    protected int init(Order order) throws AvmException {
        if (promotions != null && promotions.size() > 0) {
            return 0;
        }
        if (initialized) {
            return 1;
        }

        for (Iterator iterator = products.values().iterator(); iterator.hasNext();) {
            Product product = (Product) iterator.next();
            String promotionClass = product.getCustomParameter(PROMOTION_CLASS);
            String tmpData = (promotionClass == null ? null : promotionClass.toUpperCase());
            // The candidate's value is uppercased before the comparison, so the priority marker
            // matches in any letter case. Only the first matching product is used.
            if (PRIORITY.equals(tmpData)) {
                promotions = new ArrayList();
                addPromotions(product);
                break;
            }
        }

        initialized = true;
        // No product carried the priority marker.
        if (promotions == null) {
            LOG.warn(texts[7]);
            return 1;
        }
        // A priority product was found, but none of its components gave a valid promotion.
        if (promotions.size() == 0) {
            LOG.warn(texts[8]);
            return 1;
        }
        return 0;
    }

    /**
     * Walks the priority product's components in order and builds a Promotion for each one that
     * canAdd accepts. A promotion whose construction throws InvalidConfigurationException is
     * logged and skipped, so one bad definition does not block the rest.
     */
    private void addPromotions(Product priorityListProduct) {
        List components = priorityListProduct.getComponents();
        for (Iterator iterator = components.iterator(); iterator.hasNext();) {
            Component component = (Component) iterator.next();
            Product candidate = getProduct(component.getProductCode());
            if (!canAdd(candidate)) {
                continue;
            }
            try {
                Promotion promotion = new Promotion(candidate);
                promotions.add(promotion);
            } catch (InvalidConfigurationException e) {
                String msg = texts[5] + component.getProductCode() + texts[4];
                LOG.warn(msg);
                if (SaleOptimizerDriver.flag) {
                    break;
                }
            }
        }
    }

    /**
     * Resetting here makes init rebuild the promotions from the new catalog on the next request.
     */
    protected void setProducts(Map newProducts) {
        super.setProducts(newProducts);
        resetState();
    }

    /**
     * A candidate must exist, have PROMOTION type and carry a PROMOTION_CLASS value exactly equal
     * to DEFINITION. This match is case-sensitive, unlike the priority check in init. A missing
     * value and a different value log different warnings.
     */
    protected boolean canAdd(Product candidate) {
        if (candidate == null) {
            return false;
        } else if (candidate.getType() != IProduct.PROMOTION) {
            return false;
        }

        String promotionClass = candidate.getCustomParameter(PROMOTION_CLASS);
        if (promotionClass == null) {
            LOG.warn(texts[10] + candidate.getProductCode() + texts[9]);
            return false;
        } else if (!DEFINITION.equals(promotionClass)) {
            LOG.warn(texts[10] + candidate.getProductCode() + texts[11] + promotionClass + texts[12] + DEFINITION);
            return false;
        }
        return true;
    }

    /**
     * The sale is read between multiplyQuantities and divideQuantities, so the quantities summed
     * are those in effect while the order is multiplied; the order is divided back before
     * returning. The result is a Hashtable keyed by product code.
     */
    protected Map loadSale(Order order) throws AvmException {
        order.multiplyQuantities();
        Hashtable sale = new Hashtable();
        List items = order.getItems();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            Item item = (Item) iterator.next();
            accumulateItem(sale, item);
            if (SaleOptimizerDriver.flag) {
                break;
            }
        }
        order.divideQuantities();
        return sale;
    }

    /**
     * Excluded items are skipped. Otherwise consumeLimit decides how much of the item may count:
     * nothing when that is zero or less, and split(availableQuantity) on the order item first when
     * the item holds more than that.
     */
    private void accumulateItem(Map sale, Item item) {
        Product product = getProduct(item.getProductCode());
        if (isExcluded(item, product)) {
            return;
        }

        int availableQuantity = consumeLimit(item);
        if (availableQuantity <= 0) {
            return;
        } else if (item.getQuantity() > availableQuantity) {
            item.split(availableQuantity);
        }

        accumulate(sale, item, product);
    }

    // Takes the item's quantity off the stored per-product amount and returns what is left of the item.
    private int consumeLimit(Item item) {
        Long productCode = item.getProductCode();
        Integer tmpLimit = (Integer) limits.get(productCode);
        // With no cap for the product, a product that passes isPromotable contributes nothing and
        // any other product contributes its full quantity.
        if (tmpLimit == null) {
            return isPromotable(productCode) ? 0 : item.getQuantity();
        }

        int maxQuantity = tmpLimit.intValue();
        int availableQuantity = item.getQuantity() - maxQuantity;
        int remainingQuantity = maxQuantity - item.getQuantity();
        // Once the cap is used up, its entry is removed, so later items of the same product take
        // the no-cap branch above.
        if (remainingQuantity <= 0) {
            limits.remove(productCode);
            if (!SaleOptimizerDriver.flag) {
                return availableQuantity;
            }
        }
        limits.put(productCode, new Integer(remainingQuantity));
        return availableQuantity;
    }

    /**
     * Reads the product's texts[1] parameter. A missing value gives false, a number listed in
     * excludedValues gives false, and any other number gives true; with the default {1}, "1" gives
     * false and "2" gives true. A non-numeric value logs a warning and gives false. With the
     * default isExcluded, the product here is known to be non-null.
     */
    private boolean isPromotable(Long productCode) {
        String tmp = getProduct(productCode).getCustomParameter(texts[1]);
        if (tmp == null) {
            return false;
        }
        try {
            int n = Integer.parseInt(tmp);
            for (int i = 0; i < excludedValues.length; i++) {
                if (n == excludedValues[i]) {
                    return false;
                }
                if (SaleOptimizerDriver.flag) {
                    break;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            String msg = texts[0] + productCode + texts[3] + tmp + texts[2];
            LOG.warn(msg, e);
        }
        return false;
    }

    /**
     * Unknown products and promotion products themselves never enter the sale. Subclasses may
     * widen this rule.
     */
    protected boolean isExcluded(Item item, Product product) {
        return (product == null || product.getType() == IProduct.PROMOTION);
    }

    /**
     * Bundles recurse into the order item's component items, so the sale holds only leaf products.
     * Leaf quantities merge into one entry per code; for example, items of code 7 with quantities
     * 2 and 3 give a sale entry of 7 with 5.
     */
    private void accumulate(Map sale, Item item, Product product) {
        if (product.isBundle()) {
            List components = item.getComponents();
            for (Iterator iterator = components.iterator(); iterator.hasNext();) {
                Item component = (Item) iterator.next();
                Product componentProduct = getProduct(component.getProductCode());
                accumulate(sale, component, componentProduct);
                if (SaleOptimizerDriver.flag) {
                    break;
                }
            }
        } else {
            Long productCode = item.getProductCode();
            Item saleItem = (Item) sale.get(productCode);
            if (saleItem == null) {
                saleItem = Item.createItem(productCode, 0);
                sale.put(productCode, saleItem);
            }
            saleItem.setQuantity(saleItem.getQuantity() + item.getQuantity());
        }
    }

    /**
     * Each promotion consumes as much of the sale as it can before the next one runs. The loop
     * stops early once the sale map is empty.
     */
    protected void optimize(Map sale, Map extra) {
        for (Iterator iterator = promotions.iterator(); iterator.hasNext();) {
            Promotion promotion = (Promotion) iterator.next();
            promotion.apply(sale, extra);
            if (sale.isEmpty()) {
                return;
            }
            if (SaleOptimizerDriver.flag) {
                break;
            }
        }
    }

    /* default */static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Turns the string into a fresh char array, XOR-ing its char with a fixed key only when it has
     * exactly one char. Every text constant is built as decode(decode(s)).
     */
    private static char[] decode(String s) {
        char[] cArr = s.toCharArray();
        if (cArr.length == 1) {
            cArr[0] = (char) (cArr[0] ^ 66);
        }
        return cArr;
    }

    /**
     * XORs each char in place with one of five keys chosen by its index modulo 5, and returns the
     * interned result.
     */
    private static String decode(char[] cArr) {
        for (int i = 0; i < cArr.length; i++) {
            int i2 = cArr[i];
            int i3 = i % 5;
            cArr[i] = (char) (i2 ^ (i3 != 0 ? i3 != 1 ? i3 != 2 ? i3 != 3 ? 66 : 101 : 93 : 122 : 102));
        }
        return new String(cArr).intern();
    }

    /**
     * Unchecked exception thrown by Promotion when a definition yields no usable condition;
     * addPromotions catches it.
     */
    public static class InvalidConfigurationException extends RuntimeException {

        public InvalidConfigurationException() {
        }

        public InvalidConfigurationException(String message) {
            super(message);
        }

        public InvalidConfigurationException(Throwable cause) {
            super(cause);
        }

        public InvalidConfigurationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * check returns an Item holding what would remain in the sale for the matched product once the
     * condition is met, or null when it is not met. The sale itself is not changed.
     */
    private interface Condition {

        public Item check(Map sale);
    }

    private abstract static class AbstractCondition implements Condition {

        /**
         * For example, a sale entry of 7 with quantity 5 checked against a need of 2 gives a new
         * Item for 7 with 3, an exact match gives 0, and a need of 6 gives null.
         */
        protected Item check(Map sale, Long productCode, int quantity) {
            Item saleItem = (Item) sale.get(productCode);
            if (saleItem == null || saleItem.getQuantity() < quantity) {
                return null;
            }
            return Item.createItem(productCode, saleItem.getQuantity() - quantity);
        }
    }

    /**
     * Condition on one product code with a fixed quantity, built for components that are not
     * CHOICE products.
     */
    private static class SingleCondition extends AbstractCondition {

        private Long productCode;
        private int quantity;

        private static String text = decode(decode(""));

        public SingleCondition(Long productCode, int quantity) {
            this.productCode = productCode;
            this.quantity = quantity;
        }

        public Item check(Map sale) {
            return check(sale, productCode, quantity);
        }

        /**
         * Used by Promotion.toString to list the promotion's conditions.
         */
        public String toString() {
            return text + quantity + " " + productCode;
        }

        /**
         * Same pair of text helpers as the outer class, with this class's own keys.
         */
        private static char[] decode(String s) {
            char[] cArr = s.toCharArray();
            if (cArr.length == 1) {
                cArr[0] = (char) (cArr[0] ^ 54);
            }
            return cArr;
        }

        private static String decode(char[] cArr) {
            for (int i = 0; i < cArr.length; i++) {
                int i2 = cArr[i];
                int i3 = i % 5;
                cArr[i] = (char) (i2 ^ (i3 != 0 ? i3 != 1 ? i3 != 2 ? i3 != 3 ? i3 != 4 ? 54 : 54 : 124 : 61 : 51 : 57));
            }
            return new String(cArr).intern();
        }
    }

    /**
     * Satisfied by any one listed code that alone holds the quantity; quantities are not summed
     * across codes. Codes are tried in list order. For example, codes [10, 11] with quantity 2
     * against {10=1, 11=3} give an Item for 11 with 1.
     */
    private static class MultipleCondition extends AbstractCondition {

        private List productCodes;
        private int quantity;

        private static String[] texts = {
            decode(decode("")),
            decode(decode(""))
        };

        public MultipleCondition(List productCodes, int quantity) {
            this.productCodes = productCodes;
            this.quantity = quantity;
        }

        public Item check(Map sale) {
            for (Iterator iterator = productCodes.iterator(); iterator.hasNext();) {
                Long productCode = (Long) iterator.next();
                Item remainingItem = check(sale, productCode, quantity);
                if (remainingItem != null) {
                    return remainingItem;
                }
            }
            return null;
        }

        public String toString() {
            return texts[1] + quantity + texts[0] + productCodes;
        }

        /**
         * Same pair of text helpers, with this class's own keys.
         */
        private static char[] decode(String s) {
            char[] cArr = s.toCharArray();
            if (cArr.length == 1) {
                cArr[0] = (char) (cArr[0] ^ 94);
            }
            return cArr;
        }

        private static String decode(char[] cArr) {
            for (int i = 0; i < cArr.length; i++) {
                int i2 = cArr[i];
                int i3 = i % 5;
                cArr[i] = (char) (i2 ^ (i3 != 0 ? i3 != 1 ? i3 != 2 ? i3 != 3 ? i3 != 4 ? 45 : 94 : 70 : 114 : 17 : 49));
            }
            return new String(cArr).intern();
        }
    }

    /**
     * Inner class, so it can call the enclosing driver's getProduct and LOG. Every condition must
     * hold for the promotion to fire, and each firing adds every result component's quantity to
     * extra.
     */
    private class Promotion {

        private Long productCode;
        private List conditions = null;
        /**
         * The canAdd Component objects themselves; their quantities are read each time the
         * promotion fires.
         */
        private List results = null;

        private static String[] texts = {
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode(""))
        };

        /**
         * Outputs are sized from the canAdd list. buildConditions may throw
         * InvalidConfigurationException, which aborts construction before the outputs are copied.
         */
        public Promotion(Product promotionProduct) {
            productCode = promotionProduct.getProductCode();
            conditions = new ArrayList();
            List components = promotionProduct.getCanAdds();
            results = new ArrayList(components.size());
            buildConditions(promotionProduct);
            copyCanAdds(components);
        }

        /**
         * Components with quantity 0, unknown products, and types other than PRODUCT, CHOICE,
         * NON_FOOD_PRODUCT and COUPONS are logged and skipped. CHOICE components become a
         * MultipleCondition over their flattened leaf codes; all others become a SingleCondition.
         */
        private void buildConditions(Product promotionProduct) {
            List components = promotionProduct.getComponents();
            for (Iterator iterator = components.iterator(); iterator.hasNext();) {
                Component component = (Component) iterator.next();

                if (component.getQuantity() == 0) {
                    String msg = texts[8] + component.getProductCode() + texts[3] + promotionProduct.getProductCode() + texts[2];
                    LOG.warn(msg);
                    if (!SaleOptimizerDriver.flag) {
                        continue;
                    }
                }

                Product componentProduct = getProduct(component.getProductCode());
                if (componentProduct == null) {
                    String msg = texts[8] + component.getProductCode() + texts[3] + promotionProduct.getProductCode() + texts[1];
                    LOG.warn(msg);
                    if (!SaleOptimizerDriver.flag) {
                        continue;
                    }
                }

                int componentType = componentProduct.getType();
                if (componentType != IProduct.PRODUCT && componentType != IProduct.CHOICE && componentType != IProduct.NON_FOOD_PRODUCT && componentType != IProduct.COUPONS) {
                    // The type name is appended only when the type is above 0 and inside the
                    // PRODUCTCLASS array bounds.
                    String typeName = (componentType > 0 && componentType < IProduct.PRODUCTCLASS.length ? texts[6] + IProduct.PRODUCTCLASS[componentType] + "" : "");
                    String msg = texts[8] + component.getProductCode() + texts[3] + promotionProduct.getProductCode() + texts[7] + componentType + typeName + texts[0];
                    LOG.warn(msg);
                    if (!SaleOptimizerDriver.flag) {
                        continue;
                    }
                }

                Condition condition = null;
                if (componentType == IProduct.CHOICE) {
                    condition = createMultipleCondition(componentProduct, component.getQuantity());
                } else {
                    condition = new SingleCondition(component.getProductCode(), component.getQuantity());
                }

                conditions.add(condition);
                if (SaleOptimizerDriver.flag) {
                    break;
                }
            }

            // A promotion with no usable condition would fire on any non-empty sale, so it is
            // rejected here.
            if (conditions.size() == 0) {
                throw new InvalidConfigurationException(texts[5] + promotionProduct.getProductCode() + texts[4]);
            }
        }

        private void copyCanAdds(List components) {
            for (Iterator iterator = components.iterator(); iterator.hasNext();) {
                Component component = (Component) iterator.next();
                results.add(component);
                if (SaleOptimizerDriver.flag) {
                    break;
                }
            }
        }

        /**
         * Fires the promotion as many times as the sale allows, writing the remaining quantities
         * back after each firing. For example, a need of 2 of code 7 against {7=5}, with output 90
         * at quantity 1, gives {7=3} and {90=1}, then {7=1} and {90=2}, and the third check then
         * fails.
         */
        public void apply(Map sale, Map extra) {
            List remainingItems = check(sale, extra);

            while (remainingItems != null) {
                for (Iterator iterator = remainingItems.iterator(); iterator.hasNext();) {
                    Item remainingItem = (Item) iterator.next();
                    // Used-up products are removed rather than kept at 0, so that an empty sale
                    // stops both this loop and optimize.
                    if (remainingItem.getQuantity() == 0) {
                        sale.remove(remainingItem.getProductCode());
                        if (!SaleOptimizerDriver.flag) {
                            continue;
                        }
                    }
                    sale.put(remainingItem.getProductCode(), remainingItem);
                    if (SaleOptimizerDriver.flag) {
                        break;
                    }
                }

                addOutputs(extra);
                remainingItems = check(sale, extra);
                if (SaleOptimizerDriver.flag) {
                    break;
                }
            }
        }

        /**
         * Adds each output component's quantity to its entry in extra, creating the entry at 0 the
         * first time.
         */
        private void addOutputs(Map extra) {
            for (Iterator iterator = results.iterator(); iterator.hasNext();) {
                Component component = (Component) iterator.next();
                Long productCode = component.getProductCode();
                Item item = (Item) extra.get(productCode);
                if (item == null) {
                    item = Item.createItem(productCode, 0);
                    extra.put(productCode, item);
                }
                item.setQuantity(item.getQuantity() + component.getQuantity());
                if (SaleOptimizerDriver.flag) {
                    break;
                }
            }
        }

        /**
         * Returns null when the sale is empty or any condition fails. Otherwise it returns one
         * remaining Item per condition, in condition order, all computed from the sale as it was
         * before the write-back.
         */
        public List check(Map sale, Map extra) {
            if (sale.isEmpty()) {
                return null;
            }
            List remainingItems = new ArrayList();
            for (Iterator iterator = conditions.iterator(); iterator.hasNext();) {

                Condition condition = (Condition) iterator.next();
                Item remainingItem = condition.check(sale);
                if (remainingItem == null) {
                    return null;
                }
                remainingItems.add(remainingItem);
                if (SaleOptimizerDriver.flag) {
                    break;
                }
            }
            return remainingItems;
        }

        private Condition createMultipleCondition(Product choiceProduct, int quantity) {
            List productCodes = new ArrayList();
            collectComponents(choiceProduct, productCodes);
            return new MultipleCondition(productCodes, quantity);
        }

        /**
         * Flattens nested CHOICE products depth first, so only leaf codes are kept, in component
         * order. Duplicate codes are not removed.
         */
        private void collectComponents(Product choiceProduct, List productCodes) {

            List components = choiceProduct.getComponents();
            for (Iterator iterator = components.iterator(); iterator.hasNext();) {
                Component component = (Component) iterator.next();
                Long productCode = component.getProductCode();
                Product componentProduct = getProduct(productCode);
                if (componentProduct.getType() == IProduct.CHOICE) {
                    collectComponents(componentProduct, productCodes);
                    if (!SaleOptimizerDriver.flag) {
                        continue;
                    }
                }
                productCodes.add(productCode);
                if (SaleOptimizerDriver.flag) {
                    break;
                }
            }
        }

        /**
         * Shows the promotion code, one condition per line, and then the output components.
         */
        public String toString() {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(texts[5]).append(productCode).append("\n");
            for (Iterator iterator = conditions.iterator(); iterator.hasNext();) {
                Condition condition = (Condition) iterator.next();
                stringBuffer.append(condition).append("\n");
                if (SaleOptimizerDriver.flag) {
                    break;
                }
            }
            stringBuffer.append(texts[9]).append(results);
            return stringBuffer.toString();
        }

        /**
         * Same pair of text helpers, with this class's own keys.
         */
        private static char[] decode(String s) {
            char[] cArr = s.toCharArray();
            if (cArr.length == 1) {
                cArr[0] = (char) (cArr[0] ^ 45);
            }
            return cArr;
        }

        private static String decode(char[] cArr) {
            for (int i = 0; i < cArr.length; i++) {
                int i2 = cArr[i];
                int i3 = i % 5;
                cArr[i] = (char) (i2 ^ (i3 != 0 ? i3 != 1 ? i3 != 2 ? i3 != 3 ? i3 != 4 ? 45 : 45 : 111 : 80 : 79 : 88));
            }
            return new String(cArr).intern();
        }
    }
}
