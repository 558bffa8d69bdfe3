/*
 * Collects the sale's choice components before the AVM runs and puts them back on the optimized
 * items afterwards. init clears pendingItems, starts the DLL and walks the order. Each item with a
 * positive net quantity becomes a base product. For each fake item, a copy of its choice
 * components is recorded in pendingItems under its product code. fillAvmItems then lets the parent
 * build the order and hands its items to applyPendingItems, which uses up those copies. Family
 * groups from loadParameters, defaulting to 6 and 7, decide which type 4 products and type 1 items
 * are kept.
 */
package com.selsavia.drivers.avm;

import com.selsavia.pos.core.AvmException;
import com.selsavia.pos.core.AvmJni;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChoiceAVMDriver extends AvmDriver {
    /**
     * Maps a Long product code to a LinkedList of item copies. addBaseItems refills it on each
     * init, and applyPendingItems drains it. A code is removed once its list is empty.
     */
    private Hashtable pendingItems = new Hashtable();
    /**
     * Fallback used when the parameters give no family groups or an empty array.
     */
    private static final int[] DEF_FAMILY_GROUP = new int[] { 6, 7 };
    /**
     * Stays null until loadParameters runs, and inFamilyGroup reads its length without a null
     * check, so parameters must be loaded before any family group test.
     */
    private int[] familyGroups = null;
    /**
     * Parameter key under which loadParameters looks up the int[] of family groups; it is built
     * once when the class loads.
     */
    private static String familyGroupKey = toText(toChars(""));
    
    public ChoiceAVMDriver() {
        super();
        initDefaults();
    }
    
    public ChoiceAVMDriver(int awayCode) {
        super(awayCode);
        initDefaults();
    }
    
    private void initDefaults() {
       // Both constructors set this inherited value after the parent constructor has run.
       fakeProductsStart = 500000000;
    }
    
    /**
     * Returns 1 when addBaseItems leaves the base list empty, otherwise 0. The DLL is started
     * before the order's items are read.
     */
    protected int init(Order order) throws AvmException {
        // close any previously initialized session
        if (AvmJni.avmStatus() > 1)
            close();
        
        super.initDLL();
        
        addBaseItems(order);
        if (super.getBaseListSize() == 0)
            return 1;
        
        return 0;
    }

    protected boolean isExcluded(Item item, Product refProd) {
        // allow all items to be returned by AVM
        return false;
    }
    
    
    /**
     * Pending components must be applied after the parent has built the order, because they are
     * matched against the items it returns.
     */
    protected Order fillAvmItems() throws AvmException {
        Order order = super.fillAvmItems();
        applyPendingItems(order.getItems());
        return order;
    }
    
    /**
     * A missing or empty array both fall back to DEF_FAMILY_GROUP.
     */
    protected void loadParameters(Map parameters) {
        familyGroups = (int[]) parameters.get(familyGroupKey);
        if (familyGroups == null || familyGroups.length == 0)
            familyGroups = DEF_FAMILY_GROUP;
    }

    /**
     * Unknown product codes are dropped without error. Type 4 products outside the family groups
     * never reach the parent loader.
     */
    protected void loadComponent(Product base, boolean isGroup, Component comp) 
    throws AvmException {
        Product product = getProduct(comp.getProductCode());
        if (product == null) {
            // unknown product
            return;
        }

        // skip choice components outside the family groups
        if (product.getType() == 4) {
            if (!inFamilyGroup(product.getFamilyGroup()))
                return;
        }
        
        super.loadComponent(base, isGroup, comp);
    }
    
    /**
     * pendingItems is cleared first so copies from an earlier sale are not applied again. An item
     * with quantity 2 and promo 2 has a net quantity of 0 and is skipped entirely.
     */
    private void addBaseItems(Order order) {
        List list = order.getItems();
        Iterator i = list.iterator();
        pendingItems.clear();
        while (i.hasNext()) {
            Item item = (Item) i.next();
            if (item.getQuantity() - item.getPromo() <= 0)
                continue;
            addToBaseProducts(getProduct(item.getProductCode()));
            if (!isFakeItem(item))
                continue;
            addChoiceItem(item);
            if (SaleOptimizerDriver.flag)
                break;
        }
    }
    
    /**
     * Only non-null bundle products with components pass, and type 4 products must also belong to
     * a family group.
     */
    protected boolean canAdd(Product p) {
        return p != null && p.isBundle() && 
            p.hasComponents() &&
            !(p.getType() == 4 && !inFamilyGroup(p.getFamilyGroup()));
    }
    
    /**
     * Type 1 items get the extra family group test; every other type only needs the parent's
     * check.
     */
    protected boolean canLoad(Item item) {
        return super.canLoad(item) && 
            (item.getType() != 1 || isInFamilyGroup(item));  
    }
    
    protected boolean canIgnoreMerge(Product p) {
        return false;
    }
    
    protected boolean canIgnoreGrillAndChoices(int itemType, Product refProd, Item parent) {
        return false;
    }
    
    /**
     * Copies are scaled by the item's net quantity: quantity 3 with promo 1 passes 2 as the parent
     * quantity. Only type 1 components that have children and lie outside the family groups are
     * copied.
     */
    private void addChoiceItem(Item item) {
        LinkedList list = (LinkedList) pendingItems.get(item.getProductCode());
        if (list == null) {
            list = new LinkedList();
            pendingItems.put(item.getProductCode(), list);
        }
        
        Item copy = copyItem(item);
        list.add(copy);
        
        Item component;
        List components = item.getComponents();
        Iterator i = components.iterator();
        while (i.hasNext()) {
            component = (Item) i.next();
            if (component.getType() != 1 ||
                    hasNoComponents(component) ||
                    isInFamilyGroup(component))
                continue;
            addComponentItems(copy.getComponents(), component, item.getQuantity() - item.getPromo());
            if (SaleOptimizerDriver.flag)
                break;
        }
        
        // nothing was added to the copy, so drop it again
        if (!copy.hasComponents())
            list.removeLast();
    }
    
    /**
     * Recursive. A component with quantity 2 under a parent quantity of 3 gets a copy with
     * quantity 6, and its children are scaled by 6 in turn. Quantities of 0 or less and type 3
     * components end the branch.
     */
    private void addComponentItems(List list, Item component, int parentQty) {
        if (component.getQuantity() <= 0 || component.getType() == 3)
            return;
        
        Item copy = copyItem(component);
        // Overrides the net quantity set by copyItem, so the component's promo is not subtracted
        // here.
        copy.setQuantity(component.getQuantity() * parentQty);
        list.add(copy);
        
        updateExcluded(component.getTotalPrice());
        
        Item child;
        List components = component.getComponents();
        Iterator i = components.iterator();
        while (i.hasNext()) {
            child = (Item) i.next();
            // Under a type 2 component the loop stops at the first type 1 child, so later children
            // are skipped as well.
            if (component.getType() == 2 &&
                    child.getType() == 1)
                break;
            addComponentItems(copy.getComponents(), child, copy.getQuantity());
            if (SaleOptimizerDriver.flag)
                break;
        }
    }
  
    private boolean isFakeItem(Item item) {
        return isFakeProduct(getProduct(item.getProductCode()));
    }

    /**
     * A null product counts as not fake.
     */
    private boolean isFakeProduct(Product product) {
        return product != null && product.getType() == 3;
    }
    
    /**
     * False for any type other than 1, even when the item has no components.
     */
    private boolean hasNoComponents(Item item) {
        return item.getType() == 1 && 
            item.getComponents().size() == 0;
    }

    private boolean isInFamilyGroup(Item item) {
        Product product = getProduct(item.getProductCode());
        if (product == null)
            return false;
        return inFamilyGroup(product.getFamilyGroup());
    }

    private boolean inFamilyGroup(int group) {
        for (int i = 0; i < familyGroups.length; i++) {
            if (familyGroups[i] == group)
                return true;
        }
        return false;
    }

    /**
     * Keeps the code, the net quantity, the type and the level. The source's components are not
     * carried over; callers add copies to the new item's own list.
     */
    private Item copyItem(Item item) {
        Item copy = new Item();
        copy.setProductCode(item.getProductCode());
        copy.setQuantity(item.getQuantity() - item.getPromo());
        copy.setType(item.getType());
        copy.setLevel(item.getLevel());
        return copy;
    }
    
    /**
     * Each order item whose code has pending copies uses up the first copy. If the pending
     * quantity is 5 and the item's is 3, diffQty is 2, split(2) supplies the pending item, and the
     * head entry stays in the list for a later item. Otherwise the head is removed. The inner loop
     * ends only when applyGrillsAndChoicesFrom returns zero or less.
     */
    private void applyPendingItems(List items) {
        Item item;
        Long code;
        LinkedList list;
        for (int i = 0; i < items.size(); ++i) {
            item = (Item) items.get(i);
            code = item.getProductCode();
            
            // if no pending items, check next
            list = (LinkedList) pendingItems.get(code);
            if (list == null || 
                    (list.size() == 0 && !SaleOptimizerDriver.flag))
                continue;

            Item pendingItem = (Item) list.get(0);
            int itemQty = pendingItem.getQuantity();

            List list2 = new LinkedList();
            list2.add(item);
            
            int diffQty = pendingItem.getQuantity() - item.getQuantity();
            if (diffQty > 0) {
                // we have partial
                pendingItem = pendingItem.split(diffQty);
                itemQty = pendingItem.getQuantity();
                if (SaleOptimizerDriver.flag)
                    list.remove(0);
            } else // last of quantity
                list.remove(0);
            
            while (itemQty > 0) {
                // apply grills and choices until the quantity is used up
                itemQty = applyGrillsAndChoicesFrom(pendingItem, list2, itemQty, items);
                if (SaleOptimizerDriver.flag)
                    break;
            }
            
            // Dropping empty lists lets later items with the same code be skipped at the null
            // check.
            if (list.size() == 0)
                pendingItems.remove(code);
            if (SaleOptimizerDriver.flag)
                break;
        }
    }
    
    /**
     * Only type 3 products are loaded as fake products.
     */
    protected boolean shouldLoadFakeProduct(Product product) {
        return isFakeProduct(product);
    }
    
    public void endSale() {
        super.close();
    }
    
    /**
     * A one-character string has its character XORed with 0x21; longer strings pass through
     * unchanged.
     */
    private static char[] toChars(String s) {
		char[] chs = s.toCharArray();
		if (chs.length == 1) chs[0] ^= 0x21;
		return chs;
	}
	
	/**
	 * XORs each character with the repeating key and interns the result.
	 */
	private static String toText(char[] chs) {
		final String key = "v)4e!";
		for (int i = 0, e = chs.length; i < e; i++) {
	    	chs[i] ^= key.charAt(i % key.length());
	    }
		return new String(chs).intern();
	}
}
