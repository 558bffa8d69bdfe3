/*
 * Prices an order through the native optimizer in AvmJni by finding its cheapest arrangement.
 * request() loads the native library, flattens the order into an item list, feeds bundle products
 * and the sale to the native side, optimizes, and reads the optimal item tree back as a new Order.
 * rebuild() merges that result into the source order, recalculates prices, and always ends the
 * sale, which finalizes the native session and clears the cached product lists. Items excluded
 * from optimization stay out of the native sale, and their prices are added back to the optimal
 * total. Synthetic products, whose codes are offset by fakeProductsStart, stand in for excluded
 * type 3 bundles and are stripped from results.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.pos.core.AvmException;
import com.selsavia.pos.core.AvmJni;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.core.controller.PosDB;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AvmDriver extends SaleOptimizerDriver {
    // <editor-fold desc="field definitions" defaultState="collapsed">
    protected Hashtable fakeProducts = new Hashtable();
    /**
     * Offset for synthetic codes: product 42 becomes 600000042; removeFakeComponents treats any
     * component code above this value as synthetic.
     */
    protected int fakeProductsStart = 600000000;
    /**
     * Bundles ordered with components before their parents; init builds it once, and setProducts
     * and close reset it to null so the next init rebuilds it.
     */
    private List baseProducts;
    private boolean jniLoaded;
    /**
     * Scale used to turn the native long cost into money, so 1250 with precision 2 becomes 12.50.
     */
    private int precision = 2;
    /**
     * Null until clearExcluded runs; request resets it before building items, and updateExcluded
     * adds excluded item prices to it.
     */
    private BigDecimal excludedAmount;

    /**
     * Filled lazily by initDLL on first use and kept for the life of the class.
     */
    static Class avmExceptionClass;
    // </editor-fold>

    public static class AvmDriverException extends RuntimeException {
        public AvmDriverException(String arg0) {
            super(arg0);

        }

        public AvmDriverException(String arg0, Object[] args) {
            super(arg0);
        }
    }

    // <editor-fold desc="constructors" defaultState="collapsed">
    public AvmDriver() {
    }

    public AvmDriver(int precision) {
        this.precision = precision;
    }
    // </editor-fold>

    public void start() {
        // Loads the native library ahead of the first request; later assertJni calls then do
        // nothing.
        assertJni();
    }

    // <editor-fold desc="products handling" defaultState="collapsed">
    protected void setProducts(Map products) {
        super.setProducts(products);
        // Dropping the cached list makes the next init rebuild it from the new product map.
        this.baseProducts = null;
    }
    // </editor-fold>

    public void setPrecision(int precision) {
        // The new value applies from the next fillAvmItems, which scales the optimal cost with it.
        LOG.info(strings[8] + this.precision + strings[7] + precision);
        this.precision = precision;
    }

    /**
     * Returns state 0 with the optimal order, state 1 with the source as result when optimization
     * did not reach status 6, or init's nonzero code; the steps must run in this order because
     * each load step checks the native status left by the one before.
     */
    public final SORequest request(Order order, Map parameters) throws AvmException, IOException, LightXmlParser.XMLFormatException {

        assertJni();

        loadParameters(parameters);

        // Must precede buildItemList, which adds excluded item prices to this amount.
        clearExcluded();

        // init as shown returns 0; a nonzero result ends the request with the source order as both
        // input and result.
        int ret = init(order);

        if (ret != 0) {
            return new SORequest(ret, order, order, null);
        }

        Map extraItems = new HashMap();

        // Multiplies the order's quantities in place and fills extraItems with the type 4
        // components held back from the sale.
        List itemList = buildItemList(order, extraItems);

        // The item list is passed so type 3 bundles are loaded only when the sale holds their
        // composition components.
        loadProductDb(itemList);

        loadSale(order, itemList, extraItems);

        optimize(order);

        // Any status other than 6 gives state 1, so rebuild returns the source unchanged.
        if (AvmJni.avmStatus() != 6) {
            return new SORequest(1, order, order, extraItems);
        } else {
            Order optimal = fillAvmItems();

            return new SORequest(0, order, optimal, extraItems);
        }
    }

    public final Order rebuild(SaleOptimizerDriver.SORequest request) {
        Order optimal = null;
        Order retVal = null;
        try {
            if (request.getState() == 1) {
                retVal = request.getSource();
                return retVal;
            } else {
                // The check sits inside the try, so the finally still ends the sale when it
                // throws.
                if (AvmJni.avmStatus() != 7) {
                    throw new AvmDriverException(strings[10]);
                }
                optimal = request.getResult();
                retVal = request.getSource();
                // Both orders are sorted by code before grills, choices and the merge, which pair
                // items of the two orders by code.
                normalizeItems(optimal);
                sortByCode(retVal);
                sortByCode(optimal);
                applyGrillsAndChoices(optimal.getItems(), retVal.getItems());
                mergeItems(optimal, retVal);
                restoreItemOrder(retVal, request.getExtraItems());
                calculateTransactionPrices(retVal);
                // Totals come from the optimal order because fillAvmItems already added the
                // excluded amount to its total.
                retVal.setTotalAmount(optimal.getTotalAmount());
                retVal.setTotalTax(optimal.getTotalTax());
            }
            return retVal;
        } finally {
            // Runs for state 1 and on exceptions too, so the native sale is destroyed and the
            // caches are cleared after every rebuild.
            endSale();
        }
    }

    private void calculateTransactionPrices(Order order) {
        // Product prices are updated on the transaction first, then TaxAccounting computes prices
        // for each resulting transaction item.
        SOTransaction trans = new SOTransaction(order);
        trans.updateProductPrices(true);
        List itemDescriptions = trans.getTransactionItems();
        for (Iterator iter = itemDescriptions.iterator(); iter.hasNext(); ) {
            ITransactionItem desc = (ITransactionItem) iter.next();
            TaxAccounting.getInstance().calculatePrices(desc);
        }
    }

    public void endSale() {
        close();
    }

    public void close() {
        try {
            if (jniLoaded) {
                // A sale is destroyed only when the status is above 3; finalize runs whenever the
                // library is loaded. Failures are logged, not thrown, so the cache clearing below
                // always runs.
                if (AvmJni.avmStatus() > 3) {
                    AvmJni.avmDestroySale();
                }
                AvmJni.avmFinalize();
            }
        } catch (Exception e) {
            AvmDriver.LOG.warn(strings[3], e);
        }
        // jniLoaded stays true, so the library is not loaded again, but init rebuilds the base
        // list on the next request.
        this.baseProducts = null;
        this.fakeProducts.clear();
    }

    protected void assertJni() {
        // Synchronized so concurrent first callers load the library only once.
        synchronized (this) {
            if (!jniLoaded) {
                System.loadLibrary(strings[13]);
                jniLoaded = true;
            }
        }
    }

    /**
     * initDLL runs on every call, but the base list is built only when it is null; otherwise the
     * method returns early.
     */
    protected int init(Order order) throws AvmException {
        initDLL();
        if (baseProducts == null) {
            baseProducts = new ArrayList(products.size());
        } else {
            return 0;
        }
        for (Iterator iter = products.values().iterator(); iter.hasNext(); ) {
            Product product = (Product) iter.next();
            addToBaseProducts(baseProducts, product);
        }
        return 0;
    }

    protected final void initDLL() throws AvmException {
        // Registers the exception class name after removing matches of strings[6], which
        // replaceAll treats as a regular expression.
        AvmJni.avmSetException((avmExceptionClass != null ? avmExceptionClass : (avmExceptionClass = classForName(strings[5]))).getName().replaceAll(strings[6], ""));
        AvmJni.avmSetDebug(false, strings[4]);

        // Native initialization happens only from status 0, so repeated requests reuse an
        // initialized session.
        if (AvmJni.avmStatus() == 0) {
            AvmJni.avmInitialize();
        }
    }

    /**
     * Depth-first: addable children are added before their parent, and the indexOf check stops
     * duplicates. For bundle X with bundle Y and plain product Z as components, Y is added, Z is
     * rejected by canAdd, then X, giving [Y, X]. Returns true only when the product itself was
     * added.
     */
    protected final boolean addToBaseProducts(List baseList, Product product) {
        boolean retVal = false;
        if (canAdd(product) && baseList.indexOf(product) <= -1) {
            for (Iterator iterator = product.getComponents().iterator(); iterator.hasNext(); ) {
                Component comp = (Component) iterator.next();
                Product child = getProduct(comp.getProductCode());
                if (child == null) {
                    continue;
                }
                addToBaseProducts(baseList, child);
            }
            baseList.add(product);
            retVal = true;
        }
        return retVal;
    }

    protected boolean canAdd(Product product) {
        // Only bundles with components qualify; type 3 bundles qualify even when flagged as
        // excluded.
        return product != null && product.isBundle() && product.hasComponents() &&
                (product.getType() == 3 || !product.isExcludeFromAVM());
    }

    protected final boolean addToBaseProducts(Product product) {
        if (baseProducts == null) {
            // Created lazily here, with room for 35, when no init has built the list yet.
            baseProducts = new ArrayList(35);
        }
        return addToBaseProducts(baseProducts, product);
    }

    protected void addFakeProduct(List items, Item item) {
        Long code = new Long(fakeProductsStart + item.getProductCode().longValue());
        Item currItem = null;
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            Item checkItem = (Item) iterator.next();
            if (checkItem.getProductCode().longValue() == fakeProductsStart + item.getProductCode().longValue()) {
                currItem = checkItem;
                currItem.setQuantity(currItem.getQuantity() + item.getQuantity() - item.getPromo());
                break;
            }
        }
        if (currItem == null) {
            currItem = new Item();
            currItem.setProductCode(code.longValue());
            currItem.setQuantity(item.getQuantity() - item.getPromo());
            currItem.setType(5);
            currItem.setLevel(item.getLevel() + 1);
            // A clone is stored, so later merges find the line through the list search above
            // rather than through currItem.
            items.add(currItem.clone());
        }

        if (!this.fakeProducts.containsKey(code)) {
            Product newProd = new Product();
            newProd.setProductCode(code);
            newProd.setEatinPrice(0L);
            newProd.setTakeoutPrice(0L);
            newProd.setOtherPrice(0L);
            this.fakeProducts.put(code, newProd);
        }
    }

    public int getBaseListSize() {
        return baseProducts == null ? 0 : baseProducts.size();
    }

    // <editor-fold desc="load procedures" defaultState="collapsed">
    protected void loadParameters(Map parameters) {

    }

    /**
     * Skipped at status 3 or above. Each loaded product is followed by closing its component list,
     * and the product list is closed only when at least one product was sent.
     */
    protected void loadProductDb(List items) throws AvmException {
        // Load products
        if (AvmJni.avmStatus() >= 3) {
            return;
        }
        if (baseProducts == null) {
            throw new AvmDriverException(strings[9]);
        }
        int loaded = 0;
        for (Iterator iterator = baseProducts.iterator(); iterator.hasNext(); ) {
            Product product = (Product) iterator.next();
            // Type 3 bundles are sent only when the sale holds enough of each composition
            // component.
            if ((product.getType() != 3) || hasAllComponents(product, items)) {
                loadProduct(product);
                // Type 4 products are loaded as non-templates, so their zero-quantity components
                // are sent with quantity 1 by loadComponent.
                loadComponents(product, product.getType() != 4);
                AvmJni.avmCloseProductComponentList();
                loaded++;
            }
        }
        if (loaded > 0) {
            AvmJni.avmCloseProductList();
        }
    }

    /**
     * Returns true if the items hold at least the required quantity of every
     * composition component of the combo.
     */
    private boolean hasAllComponents(Product combo, List items) {
        // Sums quantities per code across repeated composition components, so two components of
        // code 7 with quantity 1 each require 2.
        Map requiredComps = new HashMap();
        for (Iterator iterator = combo.getComponents().iterator(); iterator.hasNext(); ) {
            Component comp = (Component) iterator.next();
            if (comp.getCompType() != Component.COMPOSITION) {
                continue;
            }
            String code = comp.getProductCode().toString();
            if (requiredComps.containsKey(code)) {
                int currValue = ((Integer) requiredComps.get(code)).intValue();
                requiredComps.put(code, new Integer(currValue + comp.getQuantity()));
            } else {
                requiredComps.put(code, new Integer(comp.getQuantity()));
            }
        }

        for (Iterator iterator = requiredComps.keySet().iterator(); iterator.hasNext(); ) {
            String code = (String) iterator.next();
            int qty = ((Integer) requiredComps.get(code)).intValue();
            if (!hasEnoughItems(code, qty, items)) {
                return false;
            }
        }
        return true;
    }


    /**
     * True when any single item with the code has at least qty; separate items are not summed, but
     * loadItem merges plain items by code, so each code usually appears once.
     */
    private boolean hasEnoughItems(String code, int qty, List items) {
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            Item item = (Item) iterator.next();
            if (item.getProductCode().toString().equals(code)) {
                if (item.getQuantity() >= qty) {
                    return true;
                }
            }
        }
        return false;
    }


    protected void loadProduct(Product product) throws AvmException {
        // Type 3 products are sent with category 2 and all others with 1.
        AvmJni.avmNextProductItem("", product.getProductCode(), product.getEatinPrice(),
                product.getTakeoutPrice(), product.getOtherPrice(), product.isSalable(),
                product.getType() == 3 ?
                        2 :
                        1, true);
        // Excluded type 3 bundles get a synthetic unpriced component of quantity 1 that matches
        // the line added by addFakeProduct.
        if (shouldLoadFakeProduct(product)) {
            Component comp = new Component();
            comp.setQuantity(1);
            comp.setHasPrice(false);
            comp.setProductCode(fakeProductsStart + product.getProductCode());
            loadComponent(product, false, comp);
        }
    }

    protected final void loadComponents(Product product, boolean isTemplate) throws AvmException {
        for (Iterator iterator = product.getComponents().iterator(); iterator.hasNext(); ) {
            Component component = (Component) iterator.next();
            loadComponent(product, isTemplate, component);
        }
    }

    protected void loadComponent(Product product, boolean isTemplate, Component component) throws AvmException {
        // Sends a placeholder component and closes both native lists before throwing, so the
        // native side is not left inside an open list.
        if (product.getType() == 3 && component.getQuantity() == 0) {
            AvmJni.avmNextProductComponent(1, 999L, true);
            AvmJni.avmCloseProductComponentList();
            AvmJni.avmCloseProductList();
            throw new InvalidProductDatabaseException(
                    strings[16] + product.getProductCode() + strings[14] +
                            component.getProductCode() + strings[15]);
        }
        if (component.hasPrice()) {
            // Template components keep quantity 0, but non-template ones are raised to 1; for
            // example, 0 becomes 1 when isTemplate is false.
            AvmJni.avmNextProductComponentPriced(!isTemplate && component.getQuantity() == 0 ? 1 :
                    component.getQuantity(), component.getProductCode(),
                    component.getEatinPrice(), component.getTakeoutPrice(), component.getOtherPrice());
        } else {
            AvmJni.avmNextProductComponent(!isTemplate && component.getQuantity() == 0 ? 1 :
                    component.getQuantity(), component.getProductCode(), !component.isCostInclusive());
        }
    }

    /**
     * Runs only at status 3. Each item is sent with its net quantity, lines with no positive net
     * quantity are skipped, and the sale is closed only if something was sent.
     */
    protected void loadSale(Order order, List returnList, Map extraItems) throws AvmException {
        // Load sale
        if (AvmJni.avmStatus() != 3) {
            return;
        }
        int loadedSaleItems = 0;
        for (Iterator iterator = returnList.iterator(); iterator.hasNext(); ) {
            Item item = (Item) iterator.next();
            int qty = item.getQuantity() - item.getPromo();
            if (qty <= 0) {
                continue;
            }
            loadedSaleItems++;
            // getProduct also resolves synthetic codes, which carry zero prices.
            Product product = getProduct(item.getProductCode());
            AvmJni.avmNextSaleItem(qty, null, item.getProductCode(), product.getEatinPrice(),
                    product.getTakeoutPrice(), product.getOtherPrice(), product.isSalable());
        }
        if (loadedSaleItems > 0) {
            AvmJni.avmCloseSale(true);
        }

    }

    private List buildItemList(Order order, Map extraItems) {
        // Mutates the caller's order before its items are walked.
        order.multiplyQuantities();
        List returnList = new ArrayList();
        for (Iterator iterator = order.getItems().iterator(); iterator.hasNext(); ) {
            Item orderItem = (Item) iterator.next();
            addItemUnlessExcluded(returnList, extraItems, orderItem);
        }
        return returnList;
    }

    private void addItemUnlessExcluded(List returnList, Map extraItems, Item orderItem) {
        Product product = getProduct(orderItem.getProductCode());
        // Excluded items add their total price to excludedAmount instead of joining the native
        // sale.
        if (isExcluded(orderItem, product)) {
            updateExcluded(orderItem.getTotalPrice());
        } else {
            loadItem(returnList, extraItems, orderItem);
        }
    }

    protected boolean isExcluded(Item orderItem, Product product) {
        // Excluded means positive quantity, a known product that is not type 3, and the exclusion
        // flag set.
        return orderItem.getQuantity() > 0 && product != null && product.getType() != 3 && product.isExcludeFromAVM();
    }

    /**
     * Bundles recurse into their components, while plain items are merged by code into returnList,
     * summing quantity and promo. Type 4 components are held in an Item stored in extraItems under
     * the bundle's code, but only for the first line with that code.
     */
    private void loadItem(List returnList, Map extraItems, Item orderItem) {
        Item savedItem;
        if (!canLoad(orderItem)) {
            return;
        }
        Product product = getProduct(orderItem.getProductCode());
        if (product == null) {
            return;
        }
        if (product.isBundle()) {
            // A bundle whose promo covers its whole quantity is skipped along with all its
            // components.
            if (orderItem.getQuantity() <= orderItem.getPromo()) {
                return;
            }
            savedItem = null;
            boolean saved = false;

            for (Iterator iterator = orderItem.getComponents().iterator(); iterator.hasNext(); ) {
                Item component = (Item) iterator.next();
                if (component.getQuantity() == 0 && component.getType() == 5 && product.getType() == 3) {
                    throw new AvmDriverException(strings[12], new Long[]{
                            orderItem.getProductCode(), component.getProductCode()
                    });
                }
                if (component.getType() == 4) {
                    // saved becomes true when an earlier line of the same bundle code already
                    // stored a holder; this line's type 4 components are then not added.
                    if (savedItem == null && !saved) {
                        savedItem = (Item) extraItems.get(orderItem.getProductCode());
                        if (savedItem == null) {
                            savedItem = new Item();
                            savedItem.setProductCode(orderItem.getProductCode());
                        } else {
                            saved = true;
                        }
                    }

                    if (!saved) {
                        savedItem.getComponents().add(component);
                    }
                    continue;
                }
                // Other components recurse, so nested bundles flatten into returnList, each
                // component passing canLoad on its own.
                loadItem(returnList, extraItems, component);
            }
            if (shouldLoadFakeProduct(product)) {
                addFakeProduct(returnList, orderItem);
            }
            if (!saved && savedItem != null) {
                extraItems.put(orderItem.getProductCode(), savedItem);
            }
        } else {
            savedItem = null;
            // savedItem is reset after each mismatch, so it ends null when no line has the code.
            for (Iterator iterator = returnList.iterator(); iterator.hasNext(); ) {
                savedItem = (Item) iterator.next();
                if (savedItem.getProductCode().equals(orderItem.getProductCode())) {
                    break;
                }
                savedItem = null;
            }
            if (savedItem == null) {
                savedItem = new Item();
                savedItem.setProductCode(orderItem.getProductCode());
                returnList.add(savedItem);
            }
            savedItem.setQuantity(savedItem.getQuantity() + orderItem.getQuantity());
            savedItem.setPromo(savedItem.getPromo() + orderItem.getPromo());
        }
    }

    /**
     * @return true if the item has a quantity and was not sold by a promotion
     */
    protected boolean canLoad(Item orderItem) {
        return !(orderItem.getQuantity() == 0 || orderItem.getSoldByPromotion() > 0);
    }

    /**
     * Reads the optimal tree, then scales the native cost and adds the excluded amount: cost 1999
     * at precision 2 gives 19.99, plus 3.50 excluded gives 23.49.
     */
    protected Order fillAvmItems() throws AvmException {
        List optimItems = new ArrayList();
        AvmJni.avmStartOptimalSaleTraversal();
        readOptimalItems(optimItems, null, 0);
        long optimCost = AvmJni.avmGetOptimalCost();
        Order optim = new Order();
        BigDecimal total = BigDecimal.valueOf(optimCost, precision);
        total = total.add(getExcludedAmount());
        optim.setTotalAmount(total);
        optim.setItems(optimItems);

        removeFakeComponents(optim);
        return optim;
    }

    /**
     * Reads sibling items until the native side flags the last one; a sublist is read recursively
     * into the current item's components at level plus one.
     */
    private void readOptimalItems(List list, Item parent, int level) throws AvmException {
        boolean lastItem = false;
        do {
            AvmJni.avmGetOptimalSaleItem();

            Long prodCode = new Long(AvmJni.avmGetOptimalSaleItemCode());
            Product product = getProduct(prodCode);

            if (product == null) {
                // codes unknown to the product list are skipped; their flag and sublist are still read
                lastItem = AvmJni.avmGetOptimalSaleItemLast();
                if (AvmJni.avmGetOptimalSaleItemHasSublist()) {
                    // Children of an unknown item are added to the same list under the same
                    // parent, though at the deeper level.
                    readOptimalItems(list, parent, level + 1);
                }
                continue;
            }
            Item currItem = new Item();
            currItem.setQuantity(AvmJni.avmGetOptimalSaleItemQty());
            currItem.setProductCode(prodCode);
            currItem.setLevel(level);
            Long parentCode = parent == null ? null : parent.getProductCode();
            // The item's type depends on its product type and its parent's code.
            currItem.setType(determineType(currItem, product.getType(), parentCode));
            list.add(currItem);
            lastItem = AvmJni.avmGetOptimalSaleItemLast();

            if (AvmJni.avmGetOptimalSaleItemHasSublist()) {
                readOptimalItems(currItem.getComponents(), currItem, level + 1);
            }
        } while (!lastItem);
    }

    /**
     * Only top-level items of excluded type 3 bundles are checked, and the first synthetic
     * component of each is removed.
     */
    protected void removeFakeComponents(Order optim) {
        for (Iterator iterator = optim.getItems().iterator(); iterator.hasNext(); ) {
            Item item = (Item) iterator.next();
            if (!shouldLoadFakeProduct(getProduct(item.getProductCode()))) {
                continue;
            }
            for (Iterator componentIterator = item.getComponents().iterator(); componentIterator.hasNext(); ) {
                Item component = (Item) componentIterator.next();
                // A positive difference means the code lies above the offset, so it is synthetic.
                if (component.getProductCode() - fakeProductsStart > 0) {
                    componentIterator.remove();
                    break;
                }
            }
        }
    }

    protected Product getProduct(Long prodCode) {
        Product product = super.getProduct(prodCode);
        if (product == null) {
            // Falls back to synthetic products so their codes resolve during loading and reading.
            product = (Product) fakeProducts.get(prodCode);
        }
        return product;
    }

    protected boolean shouldLoadFakeProduct(Product product) {
        // Excluded type 3 bundles still take part in optimization but carry a synthetic component
        // instead of being left out.
        return product.isExcludeFromAVM() && product.getType() == 3;
    }

    protected void optimize(Order order) {
        // Runs only at status 5; a failure is logged, and request then sees a status other than 6
        // and returns state 1.
        if (AvmJni.avmStatus() != 5) {
            return;
        }
        try {
            AvmJni.avmOptimizeSale(false, order.getSaleType());
        } catch (AvmException e) {
            AvmDriver.LOG.warn(strings[11], e);
        }

    }
    // </editor-fold>

    protected boolean isJniLoaded() {
        return jniLoaded;
    }

    protected void updateExcluded(BigDecimal totalPrice) {
        // Requires clearExcluded to have run first so the amount is not null.
        excludedAmount = excludedAmount.add(totalPrice);
    }

    protected void clearExcluded() {
        excludedAmount = SystemHelper.ZERO;
    }

    protected BigDecimal getExcludedAmount() {
        return excludedAmount;
    }

    protected boolean canIgnoreGrillAndChoices(int saleType, Product product, Item orderItem) {
        // A type 4 product with this custom parameter cannot be ignored when its value matches any
        // '|'-separated entry of the PosDB parameter, and can be ignored otherwise.
        if(product.getType() == 4 && product.getCustomParameter(strings[0]) != null)
        {
            String[] masterItems =  StringHelper.split(PosDB.getInstance().getParameter(strings[1], strings[2], ""), '|');
            for (int i = 0; i < masterItems.length; i++) {
                String item = masterItems[i];
                if (item.equals(product.getCustomParameter(strings[0])) ) {
                    return false;
                }
            }
            return true;
        }
        // Otherwise it can be ignored for sale type 0 or for excluded products that are not type
        // 3.
        return saleType == 0 || (product.isExcludeFromAVM() && product.getType() != 3);
    }

    protected boolean canIgnoreMerge(Product product) {
        // Same rule as isExcluded, without the quantity check.
        return product.isExcludeFromAVM() && product.getType() != 3;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an error, so callers such as initDLL need no
            // handler.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Built at class initialization by passing each entry through toChars and then decrypt; the
     * index comments match the indices used across the class.
     */
    private static String[] strings =
    {
            decrypt(toChars("")), // 0
            decrypt(toChars("")), // 1
            decrypt(toChars("")), // 2
            decrypt(toChars("")), // 3
            decrypt(toChars("")), // 4
            decrypt(toChars("")), // 5
            decrypt(toChars("")), // 6
            decrypt(toChars("")), // 7
            decrypt(toChars("")), // 8
            decrypt(toChars("")), // 9
            decrypt(toChars("")), // 10
            decrypt(toChars("")), // 11
            decrypt(toChars("")), // 12
            decrypt(toChars("")), // 13
            decrypt(toChars("")), // 14
            decrypt(toChars("")), // 15
            decrypt(toChars(""))  // 16
    };

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // Only single-character values get an extra xor with 0xe before decrypt; longer values
        // pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    // decodes an entry of the string table with a rolling xor
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five positions through 103, 9, 89, 111 and 14, so position 7
            // uses 89 because 7 % 5 is 2.
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal entries share one String instance.
        return new String(chars).intern();
    }

}
