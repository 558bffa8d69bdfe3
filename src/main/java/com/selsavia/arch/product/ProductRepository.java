/*
 * Keeps product definitions in a cache keyed by product code. Each time a product is loaded from
 * ProductDb, it writes a transaction-log record for the product and one for each of its
 * components. get wraps the lookup in an event-recorder transaction. findProduct checks the cache,
 * drops an entry whose price list no longer covers the requested weekday and sale time, and then
 * falls back to the database and finally to the rebuild map. When setRebuildState(true) is in
 * force, lookups are served only from rebuildProducts, which set and rebuildComponent fill from
 * logged product and component records.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.unrecoverable.ProductNotFoundException;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.TlogComponent;
import com.selsavia.pos.core.eventlog.TlogProduct;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;
import com.selsavia.pos.workflowcmd.TELogHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton: the constructor is private and callers reach the one object through getInstance,
 * which destroySingleton can swap for a fresh one.
 */
public class ProductRepository extends AbstractDestroyableSingleton {

    /**
     * encoded string table
     */
    private static String[] STRINGS = { decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")) };

    /**
     * static variable for the logger
     */
    private static final Log LOG = LogFactory.getLog(ProductRepository.class);

    /**
     * Created eagerly when the class loads. destroySingleton replaces it, so a caller that keeps
     * an old reference still holds the old object and its rebuild map.
     */
    private static ProductRepository INSTANCE = new ProductRepository();

    /**
     * Product code to IProduct, filled only by findProduct after a successful database load and
     * recordProduct call. resetAll and destroySingleton empty it.
     */
    private Map productCache = new HashMap();

    /**
     * Product code to Product, filled by set and amended in place by rebuildComponent. No method
     * here clears it, so it survives resetAll.
     */
    private Map rebuildProducts = new HashMap();


    /**
     * When true, findProduct reads only rebuildProducts and skips the cache, the database and the
     * logging.
     */
    private boolean rebuilding;

    /**
     * Default constructor for ProductRepository.
     * <p>
     * all access to the <code>ProductRepository</code> object from the rest
     * of the application should be done through the static
     * <code>getInstance()</code> method.
     * </p>
     */
    private ProductRepository() {
        // nothing to do.
    }

    /**
     * Retrieves the singleton instance of the ProductRepository
     * 
     * @return the singleton instance of the ProductRepository
     * 
     * @see ProductRepository
     * 
     */
    public final static ProductRepository getInstance() {
        // Reads the current static instance on each call, so after destroySingleton later calls
        // return the new object.
        return INSTANCE;
    }

    /**
     * retrieves the Product based on the specified product code.
     * 
     * @param productCode
     *            the product code to be retrieved.
     * 
     * @return the Product for the specified product code
     * 
     * @see Product
     * @see String
     * 
     */
    public final IProduct get(String productCode, int weekDay, int saleTime) {
        // beginTransaction is inside the try, so the finally block ends the transaction on normal
        // return and also when findProduct throws ProductNotFoundException.
        try {
            PosDB db = PosDB.getInstance();
            db.getEventRecorder().beginTransaction();

            return (IProduct) findProduct(productCode, weekDay, saleTime);
        } finally {
            PosDB db = PosDB.getInstance();
            db.getEventRecorder().endTransaction();
        }
    }

    /**
     * The cache is checked first, then ProductDb, then rebuildProducts. Only a database hit is
     * logged and cached. In rebuild mode a missing code returns null instead of throwing.
     */
    private IProduct findProduct(String productCode, int weekDay, int saleTime) {
        // look in the cache
        IProduct product = null;
        // This branch bypasses the price-range check, so a rebuilt product is returned whatever
        // weekDay and saleTime are passed.
        if (rebuilding) {
            product = (IProduct) rebuildProducts.get(productCode);    	
        }
        else {
            product = (IProduct) productCache.get(productCode);
            // A cached product is kept only while its price list accepts this weekday and sale
            // time. Otherwise it is treated as a miss and reloaded, which also writes a new log
            // record.
            if (product != null
                    && product.getPriceList().checkPriceRange(weekDay,
                            saleTime) == false) {
                product = null;
            }
            if (product == null) {
                // A fresh load always goes through recordProduct before the cache put. If
                // recording throws, the product is not cached and the next call tries again.
                product = ProductDb.getInstance().getProduct(productCode);
                if (product != null) {
                    recordProduct((IProduct) product, weekDay, saleTime);
                    // Stored under the product's own code rather than the argument, so the cache
                    // key matches what the product reports.
                    productCache.put(product.getProductCode(), product);
                    return product;
                }
                // Fallback for a code the database does not know. A product found here is returned
                // as is, without logging or caching.
                product = (IProduct) rebuildProducts.get(productCode);
                if (product == null) {
                    // Reached only outside rebuild mode, when neither the database nor the rebuild
                    // map has the code.
                    throw new ProductNotFoundException(STRINGS[0],
                            productCode);
                }
            }
        }
        return product;

    }

    /**
     * Writes one product log record (type 200) and then one component record per entry in the
     * can-adds, composition, comments and choices lists, in that order. The product record is
     * written before any component lookup can fail.
     */
    private void recordProduct(IProduct product, int weekDay, int saleTime) {
        TlogProduct productLog = (TlogProduct) TELogHandler.create(200);
        // Names are taken in the store's configured locale, so the log holds the names for that
        // locale only.
        ProductName productName = product.getProductName(StoreDB.getInstance()
                .getStoreProfile().getLocalization().getLocale());
        productLog.setProductCode(product.getProductCode());
        productLog.setDTName(productName.getDTName());
        productLog.setLongName(productName.getLongName());
        productLog.setShortName(productName.getShortName());
        // Price indexes 0, 1 and 2 feed the eat-in, take-out and other fields. The same indexes
        // are used for the three tax blocks below, so each tax matches its price.
        productLog.setPriceEatIn(product.getPriceList().getPrice(0, weekDay,
                saleTime).getPrice());
        productLog.setPriceTakeOut(product.getPriceList().getPrice(1, weekDay,
                saleTime).getPrice());
        productLog.setPriceOther(product.getPriceList().getPrice(2, weekDay,
                saleTime).getPrice());
        Tax eatInTax = product.getPriceList().getPrice(0, weekDay, saleTime)
                .getTax();

        productLog.setTaxCodeEatIn(eatInTax.getTaxCode());
        productLog.setTaxRuleEatIn(eatInTax.getRule());
        productLog.setTaxEntryEatIn(eatInTax.getEntry());
        Tax takeOutTax = product.getPriceList().getPrice(1, weekDay, saleTime)
                .getTax();

        productLog.setTaxCodeTakeOut(takeOutTax.getTaxCode());
        productLog.setTaxRuleTakeOut(takeOutTax.getRule());
        productLog.setTaxEntryTakeOut(takeOutTax.getEntry());
        Tax otherTax = product.getPriceList().getPrice(2, weekDay, saleTime)
                .getTax();

        productLog.setTaxCodeOther(otherTax.getTaxCode());
        productLog.setTaxRuleOther(otherTax.getRule());
        productLog.setTaxEntryOther(otherTax.getEntry());
        productLog.setDisplayOrder(product.getDisplayOrder());
        // The expiration values come from the price list that was just checked, and the log keeps
        // them with the weekday and sale time used for the lookup.
        productLog.setWeekDayExpiration(product.getPriceList()
                .weekDayExpiration());
        productLog.setSaleTimeExpiration(product.getPriceList()
                .saleTimeExpiration());
        productLog.setWeekDay(weekDay);
        productLog.setSaleTime(saleTime);
        productLog.setDayPartCode(product.getDayPartCode());
        productLog.setProductClass(product.getProductClass());
        productLog.setFamilyGroup(product.getFamilyGroup());
        // The exclude flag is set only when custom parameters exist and the parameter looked up
        // under STRINGS[5] and STRINGS[3] equals STRINGS[4]. Otherwise it stays at the log
        // record's default.
        if (product.getCustomParameters() != null
                && product.getCustomParameters().getParameter(STRINGS[5],
                        STRINGS[3]).equals(STRINGS[4])) {
            productLog.setExcludeFromAVM(true);
        }

        // Written before the component loops, so the product record comes before its component
        // records in the log.
        CoreEntityHelper.write(productLog);
        if (product.getCanAdds() != null
                && product.getCanAdds().getComponent() != null) {
            Iterator itr = product.getCanAdds().getComponent().iterator();
            while (itr.hasNext()) {
                Component component = (Component) itr.next();
                // component type 1: can-add
                recordComponent(product, weekDay, saleTime, component, 1);
            }
        }
        if (product.getComposition() != null
                && product.getComposition().getComponent() != null) {
            Iterator itr = product.getComposition().getComponent().iterator();
            while (itr.hasNext()) {
                Component component = (Component) itr.next();
                // component type 2: composition
                recordComponent(product, weekDay, saleTime, component, 2);
            }
        }
        if (product.getComments() != null
                && product.getComments().getComponent() != null) {
            Iterator itr = product.getComments().getComponent().iterator();
            while (itr.hasNext()) {
                Component component = (Component) itr.next();
                // component type 6: comment
                recordComponent(product, weekDay, saleTime, component, 6);
            }
        }
        if (product.getChoices() != null
                && product.getChoices().getComponent() != null) {
            Iterator itr = product.getChoices().getComponent().iterator();
            while (itr.hasNext()) {
                Component component = (Component) itr.next();
                // component type 4: choice
                recordComponent(product, weekDay, saleTime, component, 4);
            }
        }
    }

    /**
     * Writes one component log record (type 214) that ties the parent code to the component code
     * with quantities, thresholds and, when present, prices and taxes.
     */
    private void recordComponent(IProduct product, int weekDay, int saleTime,
            Component component, int componentType) {
        TlogComponent componentLog = (TlogComponent) TELogHandler.create(214);
        // Don't really need this...JUST wanted to see if it could
        // be found...and to build the objects we need.
        IProduct child = findProduct(component.getProductCode(), weekDay,
                saleTime);
        // The type is passed in by recordProduct and later drives which list rebuildComponent puts
        // the component back into.
        componentLog.setComponentType(componentType);
        componentLog.setProductCode(product.getProductCode());
        componentLog.setComponentCode(component.getProductCode());
        componentLog.setDefaultQuantity(component.getDefaultQuantity());
        componentLog.setMinQuantity(component.getMinQuantity());
        componentLog.setMaxQuantity(component.getMaxQuantity());
        componentLog.setRefundQuantity(component.getRefundThreshold());
        componentLog.setChargeQuantity(component.getChargeThreshold());
        componentLog.setCostInclusive(component.getCostInclusive());
        // Only the first PriceTag is read, with pricing indexes 0, 1 and 2. Without a price list,
        // the price and tax fields are left at the record's defaults.
        if (component.getPriceList() != null) {
            componentLog
                    .setPriceEatIn(((Pricing) ((PriceTag) component
                            .getPriceList().getPriceTag().get(0))
                            .retrievePricing(0)).getPrice());
            componentLog
                    .setPriceTakeOut(((Pricing) ((PriceTag) component
                            .getPriceList().getPriceTag().get(0))
                            .retrievePricing(1)).getPrice());
            componentLog
                    .setPriceOther(((Pricing) ((PriceTag) component
                            .getPriceList().getPriceTag().get(0))
                            .retrievePricing(2)).getPrice());
            componentLog
                    .setTaxCodeEatIn(((Pricing) ((PriceTag) component
                            .getPriceList().getPriceTag().get(0))
                            .retrievePricing(0)).getTax().getTaxCode());
            componentLog
                    .setTaxRuleEatIn(((Pricing) ((PriceTag) component
                            .getPriceList().getPriceTag().get(0))
                            .retrievePricing(0)).getTax().getRule());
            componentLog
                    .setTaxEntryEatIn(((Pricing) ((PriceTag) component
                            .getPriceList().getPriceTag().get(0))
                            .retrievePricing(0)).getTax().getEntry());
            componentLog
                    .setTaxCodeTakeOut(((Pricing) ((PriceTag) component
                            .getPriceList().getPriceTag().get(0))
                            .retrievePricing(1)).getTax().getTaxCode());
            componentLog
                    .setTaxRuleTakeOut(((Pricing) ((PriceTag) component
                            .getPriceList().getPriceTag().get(0))
                            .retrievePricing(1)).getTax().getRule());
            componentLog
                    .setTaxEntryTakeOut(((Pricing) ((PriceTag) component
                            .getPriceList().getPriceTag().get(0))
                            .retrievePricing(1)).getTax().getEntry());
            componentLog
                    .setTaxCodeOther(((Pricing) ((PriceTag) component
                            .getPriceList().getPriceTag().get(0))
                            .retrievePricing(2)).getTax().getTaxCode());
            componentLog
                    .setTaxRuleOther(((Pricing) ((PriceTag) component
                            .getPriceList().getPriceTag().get(0))
                            .retrievePricing(2)).getTax().getRule());
            componentLog
                    .setTaxEntryOther(((Pricing) ((PriceTag) component
                            .getPriceList().getPriceTag().get(0))
                            .retrievePricing(2)).getTax().getEntry());
        }
        // Written after all fields are set, including when the component has no price list.
        CoreEntityHelper.write(componentLog);
    }
    
    /**
     * creates a new Pricing for the specified information
     * 
     * @param priceCode
     *            the price code associated to the pricing.
     * @param price
     *            the actual pricing associated to the pricing object.
     * @param taxCode
     *            the tax code associated to the pricing.
     * @param taxRule
     *            the taxing rule associated to the pricing.
     * @param taxEntry
     *            the tax entry associated to the pricing.
     * 
     * @return the Pricing for the provided information.
     * 
     * @see Pricing
     * 
     */

	public static Pricing createPricing(int priceCode, BigDecimal price,
			int taxCode, int taxRule, String taxEntry) {
		// Builds a new Pricing that holds a new Tax from the given values. Nothing is shared
		// between calls, so rebuildComponent gets three separate Pricing and Tax objects per tag.
		Pricing pricing = new Pricing();
		Tax tax = new Tax();
		tax.setTaxCode(taxCode);
		tax.setRule(taxRule);
		tax.setEntry(taxEntry);

		pricing.setPrice(price);
		pricing.setPriceCode(priceCode);
		pricing.setTax(tax);

		return pricing;
	}


    /**
     * ensures the specified product 'canAdds' is populated.
     * 
     * @param product
     *            the product to ensure the 'canAdds' is populated for.
     * 
     * @see Product
     * 
     */
    private void ensureCanAdds(Product product) {
        if (product.getCanAdds() == null) {
            CanAdds canAdds = new CanAdds();
            canAdds.setComponent(new ArrayList());
            product.setCanAdds(canAdds);
        }
    }

    /**
     * ensures the specified product comments is populated.
     * 
     * @param product
     *            the product to ensure the comments is populated for.
     * 
     * @see Product
     * 
     */
    private void ensureComments(Product product) {
        if (product.getComments() == null) {
            Comments comments = new Comments();
            comments.setComponent(new ArrayList());
            product.setComments(comments);
        }
    }

    /**
     * ensures the specified product choices is populated.
     * 
     * @param product
     *            the product to ensure the choices is populated for.
     * 
     * @see Product
     * 
     */
    private void ensureChoices(Product product) {
        if (product.getChoices() == null) {
            Choices choices = new Choices();
            choices.setComponent(new ArrayList());
            product.setChoices(choices);
        }
    }

    /**
     * ensures the specified product composition is populated.
     * 
     * @param product
     *            the product to ensure the composition is populated for.
     * 
     * @see Product
     * 
     */
    private void ensureComposition(Product product) {
        if (product.getComposition() == null) {
            Composition comp = new Composition();
            comp.setComponent(new ArrayList());
            product.setComposition(comp);
        }
    }

    /**
     * updates the master repository Product associated to the specified
     * Product.
     * 
     * @param product
     *            the Product to be updated in the repository
     * 
     * @see Product
     * 
     */
    public final void set(Product product) {
        // Merging with an earlier entry for the same code keeps the component lists that
        // rebuildComponent already attached.
        Product prod = (Product) rebuildProducts.get(product.getProductCode());
        if (prod != null) {
            // Each component group is copied over only when the incoming product has none. For
            // example, a new product with its own choices but no can-adds keeps its choices and
            // takes the old can-adds list object.
            if (product.getCanAdds() == null) {
                product.setCanAdds(prod.getCanAdds());
            }
            if (product.getComposition() == null) {
                product.setComposition(prod.getComposition());
            }
            if (product.getChoices() == null) {
                product.setChoices(prod.getChoices());
            }
            if (product.getComments() == null) {
                product.setComments(prod.getComments());
            }
        }
        // The incoming product always replaces the entry, so later rebuildComponent calls change
        // this object.
        rebuildProducts.put(product.getProductCode(), product);
    }

    /**
     * Rebuilds a Component from a component log record and adds it to the parent product in
     * rebuildProducts. The parent must already be registered with set, because prod is used
     * without a null check in every typed branch.
     */
    public void rebuildComponent(TlogComponent component) {
        Product prod = (Product) rebuildProducts.get(component.getProductCode());
        Component comp = new Component();
        comp.setProductCode(component.getComponentCode());
        comp.setDefaultQuantity(component.getDefaultQuantity());
        comp.setMinQuantity(component.getMinQuantity());
        comp.setMaxQuantity(component.getMaxQuantity());
        comp.setRefundThreshold(component.getRefundQuantity());
        comp.setChargeThreshold(component.getChargeQuantity());
        comp.setCostInclusive(component.getCostInclusive());
        // A price list is created unless all three prices are below zero. For example, eat-in -1,
        // take-out -1 and other 0 still creates a list, because 0 is not below zero.
        if (component.getPriceEatIn().compareTo(BusinessObjectHelper.ZERO) < 0
                && component.getPriceTakeOut().compareTo(
                        BusinessObjectHelper.ZERO) < 0
                && component.getPriceOther().compareTo(
                        BusinessObjectHelper.ZERO) < 0) {
            // nothing
        } else {
            PriceList priceList = new PriceList();
            ArrayList priceTags = new ArrayList();
            PriceTag priceTag = new PriceTag();
            // Pricing codes 0, 1 and 2 match the indexes recordComponent read, so the rebuilt tag
            // lines up with retrievePricing(0..2).
            priceTag.addPricing(createPricing(0, component.getPriceEatIn(),
                    component.getTaxCodeEatIn(), component.getTaxRuleEatIn(),
					component.getTaxEntryEatIn()));
            priceTag.addPricing(createPricing(1, component.getPriceTakeOut(),
                    component.getTaxCodeTakeOut(), component
                            .getTaxRuleTakeOut(),
					component.getTaxEntryTakeOut()));
            priceTag.addPricing(createPricing(2, component.getPriceOther(),
                    component.getTaxCodeOther(), component.getTaxRuleOther(),
					component.getTaxEntryOther()));
            priceTags.add(priceTag);
            priceList.setPriceTag(priceTags);
            comp.setPriceList(priceList);
        }
        // Component type codes match those passed by recordProduct: 1 can-add, 4 choice, 6
        // comment, 2 composition. Each branch first makes sure the target list exists.
        switch (component.getComponentType()) {
        case 1: // can-add
            ensureCanAdds(prod);
            updateComponent(prod.getCanAdds().getComponent(), comp);
            break;
        case 4: // choice
            ensureChoices(prod);
            updateComponent(prod.getChoices().getComponent(), comp);
            break;
        case 6: // comment
            ensureComments(prod);
            updateComponent(prod.getComments().getComponent(), comp);
            break;
        case 2: // composition
            ensureComposition(prod);
            updateComponent(prod.getComposition().getComponent(), comp);
            break;
        default:
            // For any other type the component is only logged as an error and is not added to the
            // product.
            LOG
                    .error(STRINGS[2]
                            + component.getComponentType() + STRINGS[1]);
            break;
        }

    }

    /**
     * Finds an existing entry with indexOf, which goes by Component.equals. A new component is
     * appended. A matching one is swapped in at the same position, so list order holds when a
     * record repeats.
     */
    public void updateComponent(List list, Component component) {
        int idx = list.indexOf(component);
        if (idx == -1) {
            list.add(component);
        } else {
            // remove drops the first equal element, which is the one at idx, so the add at idx
            // puts the new object back in that slot.
            list.remove(component);
            list.add(idx, component);
        }
    }

    public boolean isRebuildState() {
        return rebuilding;
    }

    public void setRebuildState(boolean rebuilding) {
        this.rebuilding = rebuilding;
    }

    /**
     * Returns the live cache map, not a copy, so changes made by the caller affect findProduct
     * directly.
     */
    public Map getRepository() {
        return productCache;
    }

    /**
     * Resets the product cache of the ProductRepository
     * 
     * @see ProductRepository
     * 
     */
    public void resetAll() {
        // Only the cache is cleared. rebuildProducts and the rebuilding flag are left as they are.
        productCache.clear();
    }

    /**
     * Destroys the singleton instance of the ProductRepository
     * 
     * @see ProductRepository
     * 
     */
    public void destroySingleton() {
        // The old instance's cache is cleared before the swap, so anyone still holding it sees an
        // empty cache, while its rebuild map stays as it was.
        productCache.clear();
        INSTANCE = new ProductRepository();
    }

	/**
	 * Copies the string into a new char array. A one-character input has that character XORed with
	 * the same key decode uses for the fifth position.
	 */
	static private char[] toChars(String str) {
		char[] cs = str.toCharArray();
		if ( cs.length == 1 ) {
			cs[0]^=0x28;
		}
		return cs;
	}

	/**
	 * XORs each char in place with one of five fixed keys, chosen by its index modulo 5, and
	 * interns the resulting string.
	 */
	static private String decode(char[] cs) {
		for (int i = 0, j = cs.length; i < j; i++) {
				switch (i%5) {
				case 0: cs[i]^=0x71;
						break;
				case 1: cs[i]^=0x21;
						break;
				case 2: cs[i]^=0x08;
						break;
				case 3: cs[i]^=0x51;
						break;
				default: cs[i]^=0x28;
						break;
				}
		}
		// Interning means equal results share one String instance.
		return (new String(cs)).intern();
	}
}
