/*
 * Applies a partial XML file to an in-memory product or store database, changing existing objects
 * in place and never adding new ones. Each public entry point wraps a database-specific handler in
 * a RootLightXmlHandler and runs LightXmlParser over the source, so the parser's callbacks drive
 * the work. For products, ProductDbMerger hands product elements to ProductMerger, which hands
 * component elements to ComponentMerger. Prices and deactivations are applied as each product
 * element closes, while activations are queued and resolved in ProductDbMerger.end so that the
 * dependencies between products can be settled. For stores, TenderMerger sets the exchange rate of
 * each listed tender type that already exists.
 */
package com.selsavia.arch.loader;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.IPricing;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.product.Choices;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.Composition;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.product.PriceTag;
import com.selsavia.arch.product.Pricing;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.RootLightXmlHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides partial loading of an XML file to replace certain elements
 * of a database.
 */
public final class DatabaseMerger
{
    /**
     * Shared by the nested handlers, which log through DatabaseMerger.LOG.
     */
    private static final Log LOG;

    /**
     * Caches the Class resolved in the static block below, so the lookup by name is done at most
     * once.
     */
    static Class databaseMergerClass;
    
    static 
    {
        // Resolves the logger's class through classForName; if that lookup fails, the
        // NoClassDefFoundError escapes class initialization and the class cannot be used.
        LOG = LogFactory.getLog(
                databaseMergerClass == null ? (databaseMergerClass =
        		classForName(decode(decode("")))) :
        			databaseMergerClass);
    }
    
    /**
     * Updates the products and prices based on the XML file
     */
    public static void mergeProductDatabase(ProductDb db, String filename)
            throws IOException, LightXmlParser.XMLFormatException {
        // A fresh ProductDbMerger is built on every call, so the activation queues never carry
        // over from an earlier file. The database is changed while parsing runs, so products
        // closed before a failure keep their new state.
        RootLightXmlHandler handler = new RootLightXmlHandler(
            strings[0], new ProductDbMerger(db));

        LOG.info(strings[7]);
        LightXmlParser.parse(filename, handler);
        LOG.info(strings[1]);
    }
    
    /**
     * Same merge as the String overload, but the log line includes the file.
     */
    public static void mergeProductDatabase(ProductDb db, File file)
            throws IOException, LightXmlParser.XMLFormatException {
        
        RootLightXmlHandler handler = new RootLightXmlHandler(
            strings[0], new ProductDbMerger(db));

        LOG.info(strings[3]+file+strings[2]);
        LightXmlParser.parse(file, handler);
        LOG.info(strings[1]);
    }
    
    /**
     * Only tender exchange rates are touched; StoreDbMerger throws on any other child path it is
     * offered.
     */
    public static void mergeStoreDatabase(StoreDB db, File file)
            throws IOException, LightXmlParser.XMLFormatException {
        RootLightXmlHandler handler = new RootLightXmlHandler(
            strings[5], new StoreDbMerger(db));
        LOG.info(strings[6]+file+strings[2]);
        LightXmlParser.parse(file, handler);
        LOG.info(strings[4]);
    }

    /**
     * Package-private variant for streams; unlike the other entry points it writes no start or end
     * log lines.
     */
    static void mergeProductDatabase(ProductDb db, InputStream is)
            throws IOException, LightXmlParser.XMLFormatException {
        RootLightXmlHandler handler = new RootLightXmlHandler(
            strings[0], new ProductDbMerger(db));

        LightXmlParser.parse(is, handler);
    }
    
    //-------------------------------------------------------------------------
    // Private
    //-------------------------------------------------------------------------
    
    /**
     * Handles updates of one database (Product)
     */
    private final static class ProductDbMerger 
        	extends DefaultLightXmlHandler
    {
        /**
         * The database whose Product objects are read and changed in place.
         */
        private final ProductDb db;
        /**
         * A single instance is reused for every product element and resets its state at each
         * product start.
         */
        private final ProductMerger productMerger;
        /**
         * Products whose status attribute asked for activation; they are resolved only in
         * activateProducts.
         */
        private final List productsToActivate = new LinkedList();
        /**
         * Inactive products waiting for a component to become active: those postponed by
         * activateProducts and those switched off by deactivate. activateDependents searches this
         * list, so a product deactivated by a cascade can be turned back on by a later activation
         * in the same file.
         */
        private final List inactivatedProducts = new LinkedList();

        private ProductDbMerger(ProductDb db) {
            this.db = db;
            productMerger = new ProductMerger(this, db);
        }

        /**
         * Only one child path is accepted; anything else aborts parsing with a RuntimeException
         * naming the path.
         */
        public LightXmlHandler handlerFor(String path) {
            if (strings[17].equals(path)) {
        	return productMerger;
            } 
            throw new RuntimeException(strings[16]+path+"");
        }

        /**
         * The path is ignored, so activateProducts runs on every end event this handler receives.
         */
        public Object end(String path) {
            activateProducts();
            return null;
        }

        /**
         * Activates the requested products that are inactive and can be
         * activated, together with the postponed products that depend on them.
         * Inactive products that cannot be activated yet are postponed, already
         * active ones are dropped from the list. Everything is logged.
         */
        private void activateProducts() {
            // The iterator is also used to remove entries, so only status-0 products survive this
            // loop. Activating one product can activate postponed products added earlier in the
            // list through activateDependents, so list order affects which ones are activated in
            // this pass.
            for (Iterator it = productsToActivate.iterator(); it.hasNext(); ) {
                Product product = (Product) it.next();
                // Status 0 is treated as inactive and 1 as active throughout this class.
                if ((product.getStatusCode()) == 0) {
                    if (canBeActivated(product)) {
                        activate(product, null);
                    } else {
                        // We will have to activate them when all components
                        // are activated
                        inactivatedProducts.add(product);
                    }
                } else {
                    LOG.info(strings[10]+
                     product.getProductCode() + strings[12]);
                    // Already active products are dropped so the second loop does not report them.
                    it.remove();
                }
            }

            // Report which products will be activated later on when you can do it
            for (Iterator it = productsToActivate.iterator(); it.hasNext(); ) {
                // After the first loop, any entry still at status 0 could not be activated and is
                // only logged.
                Product product = (Product) it.next();
                if ((product.getStatusCode()) != 0) {
                    continue;
                }
                LOG.info(strings[8]+
                 product.getProductCode() + strings[11]);
            }
        }

        /**
         * A product can be activated if it has no components, or if none of
         * its default components is inactive and at least one component is active.
         */
        private boolean canBeActivated(Product product) {
            // Both the fixed composition and the choices are checked; either may be missing, and a
            // missing one is simply passed over.
            List[] components = {
               (product.getComposition() == null ? null :
                	product.getComposition().getComponent()),
               (product.getChoices() == null ? null : 
                    product.getChoices().getComponent())
            };

            // Stays true only when neither list holds any entry, so a product with no components
            // can always be activated.
            boolean required = true;
            boolean activeComponent = false;

            for (int k = 0; k < components.length; k++) {
                if (components[k] == null) {
                    continue;
                }
                for (Iterator it = components[k].iterator(); it.hasNext();) {
                    // Cleared before the database lookup, so a component whose product is not in
                    // the database still counts as present. Example: a composition holding only
                    // unknown codes gives required false and activeComponent false, so the product
                    // is not activated.
                    required = false;
                    final Component component = (Component) it.next();
                    final IProduct c = db.getProduct(component.getProductCode());
                    if (c == null) {
                        continue;
                    }

                    // A component with a positive default quantity is mandatory: one inactive
                    // mandatory component blocks activation at once. A component with quantity 0
                    // only counts when it is active. Example: A (default 1, active) plus B
                    // (default 0, inactive) returns true.
                    if (component.getDefaultQuantity() > 0) {
                        if (c.getStatusCode() == 0) {
                            return false;
                        }
                        activeComponent = true; // already active
                    } else if (c.getStatusCode() == 1) {
                        activeComponent = true;
                    }
                }
            }
            return required || activeComponent;
        }

        /**
         * Activates the product and, recursively, the postponed products
         * that depend on it.
         */
        private void activate(Product product, String ancestors) {
            // The status is set before dependents are searched, so canBeActivated on a dependent
            // already sees this product as active.
            product.setStatusCode(1);
            // For a cascaded activation the log line names the product that started the chain.
            final String s = (ancestors == null ? "" : strings[6] +
                    ancestors + "");

            LOG.info(strings[8]+
                    product.getProductCode() + strings[7] + s);
            // The first product of a chain passes its own code as ancestors; deeper calls pass
            // that same string on unchanged, so every log line in the chain names the root
            // product.
            activateDependents(product, 
                    ancestors != null ? ancestors : product.getProductCode());
        }

        /**
          * Activates the postponed products that contain the product, if they
          * can be activated now.
          */
        private void activateDependents(Product product, String ancestors) {
            // Entries are never removed from this list; products already reactivated are skipped
            // by the status check below.
            for (Iterator it = inactivatedProducts.iterator(); it.hasNext(); ) {
                Product p = (Product) it.next();
                if ((p.getStatusCode()) != 0) {
                    continue;
                }

                List[] components = {
                    (p.getComposition() == null ? null :
                        p.getComposition().getComponent()),
                    (p.getChoices() == null ? null : p.getChoices().getComponent())
                };

                for (int k = 0; k < components.length; k++) {
                    if (components[k] == null) {
                        continue;
                    }
                    for (Iterator c = components[k].iterator(); c.hasNext();) {
                        final Component component = (Component) c.next();
                        // A dependent is any postponed product that lists this product in its
                        // composition or choices; it is activated only if all its other conditions
                        // in canBeActivated now hold too.
                        if (component.getProductCode().equals(product.getProductCode())) {
                            if (canBeActivated(p)) {
                                activate(p, ancestors);
                            }
                            // Stops scanning the current list once the product is found; the other
                            // list of the same dependent is still scanned.
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Deactivates the product and, recursively, the active products
         * that depend on it.
         */
        private void deactivate(Product product) {
            // Entry point for a status attribute in the file; cascaded calls pass the root
            // product's code as ancestors instead.
            deactivate(product, null);
        }

        private void deactivate(Product product, String ancestors) {
            // Deactivating an inactive product only logs, which also stops the recursion when two
            // products depend on each other.
            if (product.getStatusCode() == 0) {
                LOG.info(strings[14]+
                        product.getProductCode() + strings[15]);
                return;
            }

            product.setStatusCode(0);
            final String s = (ancestors == null ? "" : strings[6] +
                    ancestors + "");

            LOG.info(strings[8]+
                    product.getProductCode() + strings[13] + s);
            // Products of class 10 are switched off but neither recorded for later reactivation
            // nor cascaded to their dependents.
            if (product.getProductClass() == 10) {
        	return;
            }

            // remember it and deactivate the products depending on it as well
            inactivatedProducts.add(product);
            // Dependents are looked up after the product is recorded, and the root code is carried
            // down as ancestors, as in activate.
            deactivateDependents(product, ancestors != null ? ancestors : 
        	product.getProductCode());
        }

        /**
         * Deactivates the active products that depend on the product,
         * recursively. A single-choice product is deactivated only when none
         * of its other choices is active.
         */
        private void deactivateDependents(Product product, String ancestors) {
        	// Products of class 3 never cause their dependents to be deactivated.
        	if (product.getProductClass() == 3) {
                return;
            }
        
            final String s = product.getProductCode();
            // Scans every product in the database, not just those named in the file; only active
            // ones (status 1) can be affected.
            for (Iterator products = db.getProduct().values().iterator();
                    products.hasNext(); ) {
                Product p = (Product) products.next();
                if ((p.getStatusCode()) != 1) {
                    continue;
                }
        
                final List[] components = {
                	(p.getComposition() == null ? null :
                        p.getComposition().getComponent()),
                	(p.getChoices() == null ? null : p.getChoices().getComponent())
                };
        
                for (int k = 0; k < components.length; k++) {
                    if (components[k] == null) {
                        continue;
                    }
                    // set when another component of the list is active
                    boolean hasActive = false;
                    // Components before the match feed hasActive through the check at the bottom
                    // of the loop; those after it are scanned in the while loop below.
                    for (Iterator it = components[k].iterator();
                    	it.hasNext();) {
                        final Component component = (Component) it.next();
                        final String c = component.getProductCode();
                        if (c.equals(s)) {
                            // A mandatory component (default quantity above 0) that becomes
                            // inactive deactivates the containing product, recursively.
                            if (component.getDefaultQuantity() > 0) {
                                deactivate(p, ancestors);
                                break;
                            }
                            // For optional components only class 4 products are affected; any
                            // other class stays active.
                            if (p.getProductClass() != 4) {
                                break;
                            }
                            // Looks for another active choice after the match. Example: choices X,
                            // Y, Z with X being deactivated and Y active leave the product active;
                            // if only X was active it is deactivated.
                            while (!hasActive && it.hasNext()) {
                                final Component item = (Component) it.next();
                                final IProduct ip = db.getProduct(item.getProductCode());
                                if (ip != null && ip.getStatusCode() == 1) {
                                    hasActive = true;
                                }
                            }
                            // No other choice in this list is active, so the product has nothing
                            // left to offer.
                            if (!hasActive) {
                                deactivate(p, ancestors);
                            }
                            break;
                        }
                        final IProduct pp = db.getProduct(c);
                        if (pp != null && pp.getStatusCode() == 1) {
                            hasActive = true;
                        }
                    }
                }
            }
        }
         
            
        /**
         * Products without a price list are logged and left unpriced; no list is created.
         */
        private void mergeProductPrices(String productCode, 
        	Product product, BigDecimal[] prices) {
            PriceList priceList = product.getPriceList();
            if (priceList == null) {
                LOG.info(strings[5]+
                	productCode + strings[9]);
                return;
            }
            mergePriceList(productCode, priceList, prices);
        }
        
        //component prices
        private void mergeComponentPrices(String code, Component c,
                BigDecimal[] prices) {
            // Same rule as mergeProductPrices, applied to a component's own price list.
            PriceList priceList = c.getPriceList();
            if (priceList == null) {
                LOG.info(
                		strings[5]+
                		code + strings[9]);
                return;
            }
            mergePriceList(code, priceList, prices);
        }
        
        /**
         * Only the first PriceTag is updated; others in the list are left alone, and a missing or
         * empty tag list or missing pricings only logs.
         */
        private void mergePriceList(String productCode, 
                PriceList priceList, BigDecimal[] prices ) {
            final ArrayList pricings;
            {
                final ArrayList priceTag = priceList.getPriceTag();
                if (priceTag == null) {
                    LOG.info(
                    	strings[5]+
                    		productCode + strings[2]);
                    return;
                }
                if (priceTag.size() == 0) {
                    LOG.info(
                     strings[5]+
                    		productCode + strings[3]);
                    return;
                }

                pricings = ((PriceTag) priceTag.get(0)).getPricing();
                if (pricings == null) {
                    LOG.info(
                        strings[5]+
                            productCode + strings[0]);
                    return;
                }
            }

            // The index k doubles as the price code, so prices must be indexed the same way as
            // IOrderSummary.SALE_TYPES_STR. While AbstractService.loopFlag is zero, null entries
            // mean "no value in the file" and leave the existing pricing untouched.
            for (int k = 0; k < prices.length; k++) {
                if (prices[k] == null && !(AbstractService.loopFlag != 0)) {
                    continue;
                }
                // Updates the pricing with this code if there is one, otherwise appends a new one,
                // so each code appears at most once after the merge.
                Pricing pricing = findPricing(pricings, k);
                if (pricing == null) {
                    pricing = new Pricing();
                    pricing.setPriceCode(k);
                    pricings.add(pricing);
                }
                pricing.setPrice(prices[k]);
                LOG.info(
                		strings[5]+
                		productCode + strings[4] +
                        IOrderSummary.SALE_TYPES_STR[k] + strings[1]+
                        prices[k]);
            }
        }
        
        // the pricing with the given price code, or null if there is none
        private Pricing findPricing(ArrayList pricings, int code) {
            // Linear search returning the first match; a later duplicate code in the list is never
            // updated.
            for (Iterator it = pricings.iterator(); it.hasNext();) {
                Pricing pricing = (Pricing) it.next();
                if (pricing.getPriceCode() == code) {
                    return pricing;
                }
            }
            return null;
        }
        
        /**
         * Parse price code of a product or a component
         */
        private int parsePriceCode(String item, LightXmlParser.Attributes attr) {
            // The attribute value is looked up by name in IPricing.PRICECODE, and its index is the
            // price code. An unknown name gives -1 and aborts parsing with the item's code in the
            // message.
            final String pcName = toStr(attr, strings[19], true);
            final int priceCode = StringHelper.findIndex(IPricing.PRICECODE, pcName);

            if (priceCode == -1) {
                throw new RuntimeException(
                		strings[18]+item);
            }
            return priceCode;
        }

        /**
         * Message fragments and element paths for this handler, each built once at class load by
         * passing a literal through both decode overloads.
         */
        private static String[] strings = {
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
    	 * Changes the character only when the string has exactly one character, XOR-ing it with a
    	 * fixed constant; other strings are returned as their character array unchanged.
    	 */
    	private static char[] decode(String s)
    	{
            char ac[] = s.toCharArray();
            if(ac.length== 1)
                ac[0] ^= 0x57;
            return ac;
    	}

    	/**
    	 * XORs each character with a key picked by its index mod 5, so the keys repeat every five
    	 * characters; for example index 7 (7 mod 5 = 2) uses 56. The array is changed in place and
    	 * the result is interned.
    	 */
    	private static String decode(char ac[])
    	{
            int i = ac.length;
            for(int j = 0; j < i; j++)
                ac[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 87 : 87 : 86 : 56 : 115;

            return (new String(ac)).intern();
    	}
        
        
        /**
         * Merges the status and the prices of one product.
         */
        private final static class ProductMerger 
        		extends DefaultLightXmlHandler
        {
            /**
             * Shared with the outer handler so status and prices act on the same Product objects.
             */
            private final ProductDb db;
            private final ProductDbMerger outer;
            private final ComponentMerger componentMerger;
            
            /**
             * Set by the product code value; stays null if the element has none, which end reports
             * as an error.
             */
            private String currentCode = null;
            /**
             * Prices read for the current product, indexed by price code; only the slots the file
             * fills are non-null.
             */
            private BigDecimal[] decimals = new BigDecimal[
                            IOrderSummary.SALE_TYPES.length];
            
            /**
             * Raw status attribute; only the two values in IProduct.STATUSCODE change the
             * product's status.
             */
            private String statusCode = null;
            /**
             * The component list of the most recently started composition or choices element,
             * handed to ComponentMerger.
             */
            private List components = null;
            /**
             * -1 between a product start and its first pricing element; a price value read while
             * it is -1 fails on the array store.
             */
            private int priceCode = 0;
        
            /**
             * Set when the product code is unknown; every start and value until the product end is
             * then ignored.
             */
            private boolean skip = false;
            
            private ProductMerger(ProductDbMerger outer, ProductDb db) {
                this.outer = outer;
                this.db = db;
                componentMerger = new ComponentMerger(outer);
            }
            
            /**
             * Checks run from top to bottom; with AbstractService.loopFlag at zero each matched
             * path returns after its own work.
             */
            public void start(String path, LightXmlParser.Attributes attr) {
        	if (skip) {
            	    return;
                }
        
                // we start a product
                if (path.equals(strings[13])) {
                    // Clears the per-product state so prices from the previous product are not
                    // applied again.
                    currentCode = null;
                    for (int k = 0; k < decimals.length; k++) {
                        decimals[k] = null;
                	if (AbstractService.loopFlag != 0) {
                	    break;
                	}
                    }
                    priceCode = -1; // set when a pricing element starts
        
                    statusCode = toStr(attr, strings[11], "");
        
                    // only the status code attribute is allowed
                    if (attr.size() > 1) {
                        // Checked only with two or more attributes, so a single attribute is
                        // accepted whatever its name.
                        for (Iterator it = attr.keys(); it.hasNext(); ) {
                            final String attrName = (String) it.next();
                            if (!strings[11].equals(attrName)) {
                                throw new RuntimeException(strings[12]+
                                    attrName + "");
                            }
                        }
                    }
                    
                    return;
                }
        
                if (strings[0].equals(path)) {
                    priceCode = outer.parsePriceCode(currentCode, attr);
                    if (AbstractService.loopFlag != 0) {
                    }
                    else return;
                }
                
                //We start a Composition
                if (strings[2].equals(path)) {
                    // Relies on the product code value having been read earlier in the same
                    // product; the list is taken from the database, not from the file.
                    final Composition comp = db.getProduct(currentCode).
                    		getComposition();
                    components = comp != null ? comp.getComponent() :
                            Collections.EMPTY_LIST;
                    
                    if (AbstractService.loopFlag != 0) {
                    }
                    else return;
                }
                
                //We start Choices
                if (strings[4].equals(path)) {
                    // Choices are handled like a composition, with an empty list when the product
                    // has none.
                    final Choices chs = db.getProduct(currentCode).getChoices();
                    components = chs != null ? chs.getComponent() :
                        Collections.EMPTY_LIST;
                }
            }
            
            public void value(String path, LightXmlParser.Attributes attr,
                    char[] buf, int offset, int len) {
        	if (skip) {
            	    return;
                }
                
        	// the product to be processed
                if (strings[7].equals(path)) {
                    // A code not in the database skips the whole product and logs a warning, so a
                    // file may mention products this database lacks.
                    final String s = valueOrNull(buf, offset, len);
                    if (db.getProduct(s)== null) {
                	skip = true;
                	DatabaseMerger.LOG.warn(strings[10]+
                                s + strings[6]);
                        return;
                    }
                    currentCode = s;
                    if (AbstractService.loopFlag != 0) {
                    }
                    else return;
                }
                
                //Price
                if (strings[9].equals(path)) {
                    BigDecimal price = toDecimal(valueOrNull(buf, offset, len));
                    // The slot is chosen by the most recent pricing element, so each price must
                    // follow its pricing start.
                    decimals[priceCode] = price;
                    
                    if (AbstractService.loopFlag != 0) {
                    }
                    else return;
                }
            
                // Reached for any value path not handled above; unexpected content aborts the
                // parse.
                throw new RuntimeException(strings[8] + path+"");
            }
            
            /**
             * All work happens at the product end, so the status attribute and prices take effect
             * only once the whole product element is read.
             */
            public Object end(String path) {
                if (path.equals(strings[13])) {
                    if (skip) {
                	skip = false;
                	return null;
                    }
                    // A product element without a code value is a format error.
                    if (currentCode == null) {
                	throw new RuntimeException(strings[15]);
                    }
                    
                    Product p = (Product) db.getProduct(currentCode);
                    if (p == null) {
                	return null;
                    }
                    
                    // Activation is only queued because it depends on other products' final state;
                    // deactivation is applied, and cascaded, at once. Any other status value
                    // leaves the status unchanged.
                    if (IProduct.STATUSCODE[1].equals(
                	        statusCode)) {
                        outer.productsToActivate.add(p);
                    } else if (IProduct.STATUSCODE[0].
                	    equals(statusCode)) {
                	outer.deactivate(p);
                    }
                    
                    String s = 
            			strings[14] + p.getProductCode();
                    // Prices are merged whatever the status, under a label built from the product
                    // code.
                    outer.mergeProductPrices(s, p, decimals);
                }
                
                return null;
            }


            /**
             * Listed child paths are routed back to this handler; anything not listed gets no
             * handler.
             */
            public LightXmlHandler handlerFor(String path) {
            	if (strings[1].equals(path)) {
                    return this;
                }
                else if (strings[5].equals(path)) {
                    return this;
                }
                else if (strings[0].equals(path)) {
                    return this;
                } 
                else if (strings[2].equals(path)) {
                    return this;
                } 
                else if (strings[4].equals(path)) {
                    return this;
                } 
                // when you start a component
                if (strings[3].equals(path)) {
                    // The same ComponentMerger is reused, so it is given the current list and
                    // product code before each component.
                    componentMerger.setInfo(components, currentCode);
                    return componentMerger;
                }
                return null;
            }

            private static String[] strings = {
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
                    decode(decode("")),
                    decode(decode("")),
                    decode(decode("")),
                    decode(decode(""))
            };

        	private static char[] decode(String s)
        	{
                char ac[] = s.toCharArray();
                if(ac.length== 1)
                    ac[0] ^= 0x10;
                return ac;
        	}

        	private static String decode(char ac[])
        	{
                int i = ac.length;
                for(int j = 0; j < i; j++)
                    ac[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 16 : 31 : 86 : 57 : 114;

                return (new String(ac)).intern();
        	}
        }; // ProductMerger
        
        /**
         * Updates one component
         */
        private final static class ComponentMerger extends 
        		DefaultLightXmlHandler
        {
            /**
             * Used for the database lookup, parsePriceCode and the price-merging helpers.
             */
            private final ProductDbMerger outer;
            /**
             * The parent product's composition or choices list, replaced by setInfo before each
             * component.
             */
            private List components = Collections.EMPTY_LIST;
            private String currentCode;
            
            /**
             * Prices for the current component, indexed by price code as in ProductMerger.
             */
            private BigDecimal[] decimals = new BigDecimal[
        				IOrderSummary.SALE_TYPES.length];

            /**
             * Null until a component code has been read; afterwards holds every component in the
             * list with that code.
             */
            private Component[] matched = null;
            
            private boolean skip = false;
            private int priceCode = 0;
            
            private ComponentMerger(ProductDbMerger outer) {
                this.outer = outer;
            }

            
            /**
             * A component start clears the matched components and prices so nothing is carried
             * over from the previous component.
             */
            public void start(String path, LightXmlParser.Attributes attr) {
        	if (skip) {
        		return;
            	}
        
                // start of a component
                if (strings[3].equals(path)) {
                    matched = null;
                    for (int k = 0; k < decimals.length; k++) {
                        decimals[k] = null;
                        if (AbstractService.loopFlag != 0) {
                        	break;
                        }

                    }
                    priceCode = -1; // set when a pricing element starts
                    if (!(AbstractService.loopFlag != 0)) {
                	return;
                    }
                }
                
                //next pricing
                if (strings[15].equals(path)) {
                    // there may be multiple components
                	int k = 0;
                    // Parses the price code once per matched component so an error names that
                    // component; all of them read the same attribute, so priceCode ends with the
                    // same value.
                    while (true) {
                        if (k >= matched.length || matched[k] == null) {
                            break;
                        }
                        priceCode = outer.parsePriceCode(
                            matched[k].getProductCode(), attr);
                        ++k;
            		if (AbstractService.loopFlag != 0) {
                            return;
            		}
                    }
                }
            }
            
            public void value(String path, LightXmlParser.Attributes attr,
            	    char[] buf, int offset, int len) {
            	if (skip) {
            	    return;
                }
                
            	// Component ProductCode that we don't have in the 
            	// database ==> the component is skipped
            	if (strings[11].equals(path)) {
                    // A code absent from the database skips the component with a warning naming
                    // both codes.
                    final String code = valueOrNull(buf, offset, len);
                    if (outer.db.getProduct(code) == null) {
                        skip = true;
                        DatabaseMerger.LOG.warn(strings[10]+
                                code + strings[8]+
                                currentCode + strings[13]);
                        return;
                    }
                    
                    // The code must also appear in the parent's list; a code known to the database
                    // but not listed there skips the component as well.
                    matched = matchingComponents(components, code);
                    if (matched.length == 0) {
                        DatabaseMerger.LOG.warn(strings[12]+
                            code + strings[7]+
                            currentCode + strings[6]);
                        skip = true;
                        return;
                    }
            	}
                else{
                    //Price
                    if (strings[5].equals(path)) {
            		// Stored under the price code of the latest pricing element, like product
            		// prices.
            		final BigDecimal price = toDecimal(valueOrNull(buf, offset, len));
            		decimals[priceCode] = price;
            		if (!(AbstractService.loopFlag != 0)) {
            		    return;
            		}
                    }
                    // Reached for any value path other than the code or a price.
                    throw new RuntimeException(strings[9]+path + "");
                }
            }
            
            /**
             * Collects every entry with the code, since the same product may be listed more than
             * once. While AbstractService.loopFlag is zero the whole list is scanned.
             */
            private Component[] matchingComponents(List components, String code) {
                ArrayList list = new ArrayList();
                for (Iterator i = components.iterator(); i.hasNext(); ) {
            	    final Component c = (Component) i.next();
                    if (c.getProductCode().equals(code)) {
                        list.add(c);
                    }
            	    if (AbstractService.loopFlag != 0) {
                        break;
            	    }
                }
                return (Component[]) list.toArray(new Component[list.size()]);
            }
        
            /**
             * Prices are applied only here, once the component element is complete.
             */
            public Object end(String path) {
                if (path.equals(strings[3])) {
                    // the end of the Component Merger processing
                    if (skip) {
                	skip = false;
                        return null;
                    }
                    // No code value was read, so there is nothing to update.
                    if (matched == null) {
                	return null;
                    }
                    
                    // Each matched component gets the same prices. Example: a composition listing
                    // one code twice leaves k at 2, both entries are updated and the count is
                    // logged.
                    int k = 0;
                    while (true) {
                	if (k < matched.length && matched[k] != null) {
                	    final String s =
                		strings[1] + matched[k].getProductCode() +strings[0]+currentCode;
            		outer.mergeComponentPrices(s, matched[k], decimals);
            	    }
            	    else {
            		break;
            	    }
                	k++;
                	if (AbstractService.loopFlag != 0) {
                    	    break;
            		}
                    }
                    
                    if (k > 1) {
                	DatabaseMerger.LOG.info(
                	        strings[4]+ k +
                		strings[2]);
                    }
                    
                }
                return null;
            }
            
            /**
             * Must be called before the component is routed here; handlerFor in ProductMerger does
             * this each time.
             */
            public void setInfo(List components, String currentCode) {
                this.components = components;
                this.currentCode = currentCode;
            }
            
            public LightXmlHandler handlerFor(String path) {
            	// While no component has been matched this handler returns null for every path.
            	if (matched == null) {
       		    return null;
            	}
                if (strings[16].equals(path)) {
                    return this;
                }
                else if (strings[14].equals(path)) { 
                   return this; 
            	}
            	else if (strings[15].equals(path)) {
                    return this;
            	}
            	return null;
            }

            private static String[] strings = {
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
                    decode(decode("")),
                    decode(decode("")),
                    decode(decode("")),
                    decode(decode("")),
                    decode(decode(""))
            };

        	private static char[] decode(String s)
        	{
                char ac[] = s.toCharArray();
                if(ac.length== 1)
                    ac[0] ^= 0x27;
                return ac;
        	}

        	private static String decode(char ac[])
        	{
                int i = ac.length;
                for(int j = 0; j < i; j++)
                    ac[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 39 : 47 : 112 : 26 : 92;

                return (new String(ac)).intern();
        	}
        };  // END OF COMPONENTMERGER
    }; // END OF PRODUCTDBMERGER
    
    
    /**
     * DatabaseMerger for the store database
     */
    private final static class StoreDbMerger 
        	extends DefaultLightXmlHandler
    {
        /**
         * Holds the tender types whose exchange rates are changed.
         */
        private final StoreDB db;
        private final TenderMerger tenderMerger;
        
        private StoreDbMerger(StoreDB db) {
            this.db = db;
            tenderMerger = new TenderMerger(this);
        }

        /**
         * Two paths go to the same TenderMerger; any other path aborts the parse.
         */
        public LightXmlHandler handlerFor(String path) {
            if (strings[2].equals(path)) {
        	return tenderMerger;
            }
            if (strings[0].equals(path)) {
        	return tenderMerger;
            } else {
        	throw new RuntimeException(strings[1] + path+"");
            }
        }

        /**
         * Nothing is deferred for stores, so the end needs no work.
         */
        public Object end(String path) {
            return null;
        }

        private static String[] strings = {
                decode(decode("")),
                decode(decode("")),
                decode(decode(""))
        };

    	private static char[] decode(String s)
    	{
            char ac[] = s.toCharArray();
            if(ac.length== 1)
                ac[0] ^= 0x6c;
            return ac;
    	}

    	private static String decode(char ac[])
    	{
            int i = ac.length;
            for(int j = 0; j < i; j++)
                ac[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 108 : 75 : 90 : 19 : 39;

            return (new String(ac)).intern();
    	}

        /**
         * A StoreDb tender merger 
         */
	 private final static class TenderMerger 
	 		extends DefaultLightXmlHandler
	    {
	        /**
	         * Gives access to the store database for the tender lookup.
	         */
	        private final StoreDbMerger outer;
	        
	        /**
	         * Read from the file; a tender without it is rejected at the end.
	         */
	        private String tenderId;
	        /**
	         * Reset to -1 at each tender start, so a tender without a rate value gets -1 as its
	         * exchange rate.
	         */
	        private BigDecimal rate;
	        
	        public TenderMerger(StoreDbMerger outer) {
	            this.outer = outer;
	        }


                /**
                 * Only the tender start path resets state; other starts need no work.
                 */
                public void start(String path, LightXmlParser.Attributes attr) {
                    if (path.equals(strings[3])) {
            		tenderId = null;
            		rate = new BigDecimal(-1);
            		
            		// only the known attributes are allowed
            		if (attr.size() > 1) {
            		    // As in ProductMerger, attributes are checked only when there are two or
            		    // more; each must be one of two allowed names.
            		    for (Iterator it = attr.keys(); it.hasNext(); ) {
            		        final String attrName = (String) it.next();
            		        if (!strings[1].equals(attrName) &&
            				!strings[4].equals(attrName)) {
            		    	    throw new RuntimeException(
            		    		strings[9]+                                   
            		    		    attrName + "");
            		        }
            		    }
            		}
                    }
                }
	        
                public void value(String path, LightXmlParser.Attributes attr,
                        char[] buf, int offset, int len) {
            		if (strings[1].equals(path)) {
            		    tenderId = valueOrNull(buf, offset, len);
            		    if (!(AbstractService.loopFlag != 0)) {
            			return;
            		    }
                	} else {
                	    // This path is accepted but its value is ignored.
                	    if (strings[4].equals(path)) {
                	        return;
                	    } else {
            		        if (strings[2].equals(path)) {
            		            // Parsed through toDecimal; the value replaces the -1 set at the
            		            // tender start.
            		            rate = toDecimal(valueOrNull(buf, offset, len));
            		            if (AbstractService.loopFlag != 0) {
            		            }
            		            else return;
            		        }
            		    // Any other value path aborts the parse.
            		    throw new RuntimeException(
            				strings[8]+
               				path + "");
            		    }
                	}
                    }
	        
                    public Object end(String path) {
                	if (path.equals(strings[3])) {
                            // the end of TenderMerger processing
                            if (tenderId == null) {
                                // A tender element without an id is a format error.
                                throw new RuntimeException(
                                    strings[6]);
                            }
                            
                            // Tender types not in the store database are passed over without a log
                            // line.
                            final TenderType tender = 
                        	outer.db.getTenderTypes().getTenderType(tenderId);
                    
                            if (tender == null) {
                                return null;
                            }
                            // Replaces the exchange rate on the tender's foreign currency in
                            // place.
                            tender.getForeignCurrency().setExchangeRate(rate);
                            DatabaseMerger.LOG.info(strings[7]+
                        	    tender.getTenderId() + strings[5]+
                        	    rate);
                	}
                	return null;
                    }
	        
                    /**
                     * Five paths come back to this handler; everything else is ignored.
                     */
                    public LightXmlHandler handlerFor(String path) {
            		if (strings[4].equals(path)) {
            		    return this;
                	} else if (strings[2].equals(path)) {
                	    return this;
                	} else if (strings[1].equals(path)) {
            		    return this;
            		} else if (strings[0].equals(path)) {
                	    return this; 
            		} else if (strings[3].equals(path)) {
            		    return this; 
            		}
            	return null; // skip unwanted data
                    }

                private static String[] strings = {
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

            	private static char[] decode(String s)
            	{
                    char ac[] = s.toCharArray();
                    if(ac.length== 1)
                        ac[0] ^= 0x30;
                    return ac;
            	}

            	private static String decode(char ac[])
            	{
                    int i = ac.length;
                    for(int j = 0; j < i; j++)
                        ac[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 48 : 15 : 62 : 123 : 45;

                    return (new String(ac)).intern();
            	}
	    };   // TenderMerger
        
        }; // END of StoreDBMerger	
    
    
        /**
         *	returns the java.lang.Class object with the specified name
         *  or will throw an Error if the class is not found
         */
        static Class classForName(String className) {
            // Used only by the static block of this class, to obtain the logger's class.
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // Turns the checked exception into an Error that keeps its message, so callers
                // need no throws clause.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        /**
         * Message fragments and the root element path used by the public merge methods, each built
         * once at class load through both decode overloads.
         */
        private static String[] strings = {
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
    	 * Same scheme as the nested handlers' decode(String), with this class's own constant.
    	 */
    	private static char[] decode(String s)
    	{
            char ac[] = s.toCharArray();
            if(ac.length== 1)
                ac[0] ^= 0x1c;
            return ac;
    	}

    	/**
    	 * Keys by index mod 5 are 63, 66, 55, 101 and 0x1c; for example index 7 (7 mod 5 = 2) uses
    	 * 55.
    	 */
    	private static String decode(char ac[])
    	{
            int i = ac.length;
            for(int j = 0; j < i; j++)
                ac[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 0x1c : 101 : 55 : 66 : 63;

            return (new String(ac)).intern();
    	}
}
