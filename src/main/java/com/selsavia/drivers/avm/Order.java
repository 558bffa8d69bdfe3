/*
 * Holds an order for the AVM engine. It keeps the header fields, a list of top-level Item trees,
 * free-form info strings, visitor flags, and a map from product code to the order in which each
 * product was first taken. multiplyQuantities and divideQuantities switch component quantities
 * between per-parent and absolute form. A shared flag stops either one from being applied twice in
 * a row. Both XML forms write the header through one routine. clone builds a new Order with copied
 * maps and cloned items.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.util.xml.XMLString;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Classe que representa o pedido para a engine de AVM. Esta classe implementa
 * serializacao em XML.
 */
public class Order {
	private int saleType;
	private BigDecimal totalAmount = new BigDecimal("");
	private BigDecimal totalTax = new BigDecimal("");
    private BigDecimal foreignTotal = new BigDecimal("");
	private Map visitors = new HashMap();
	private List items = new ArrayList();
	/**
	 * Set by multiplyQuantities and cleared by divideQuantities; each method returns early unless
	 * the flag has the value it expects.
	 */
	private boolean quantitiesMultiplied;
	private String businessDay;
	private int status;
	private int booth;
	private int major;
	private int minor;
	private String timestamp;
	private String side;
	private String key;
	/**
	 * Maps product code text to the index at which that code was first taken. Because it is a
	 * TreeMap, keys iterate in string order, not by index. Codes 20 and 100 are therefore written
	 * as "100|20", and reading that text back numbers 100 as 0.
	 */
	private Map chronologicalIndexes = new TreeMap();
	private Map info = new HashMap();

	/**
	 * Each pipe-separated segment gets its position, so "7|3|9" maps 7 to 0, 3 to 1 and 9 to 2. A
	 * repeated code keeps its later position, and an empty segment becomes an empty-string key.
	 * Null or empty input clears the map.
	 */
	public void setChronologicalOrderStr(String chRepr) {
		if (chRepr == null || chRepr.length() == 0) {
			chronologicalIndexes = new TreeMap();
			return;
		}
		chronologicalIndexes = new TreeMap(); 
		int lastFound = 0;
		int index = 0;
		int foundPos;
		while ((foundPos = chRepr.indexOf('|', lastFound)) != -1) {
			chronologicalIndexes.put(chRepr.substring(lastFound, foundPos), new Integer(index));
			index++;
			lastFound = foundPos + 1;			
		}
		chronologicalIndexes.put(chRepr.substring(lastFound), new Integer(index));
	}

	/**
	 * An unknown code is added with an index equal to the current map size, so with two codes
	 * known, a new one gets 2.
	 */
	public int getOrderTakingIndex(Long productCode) {
		Integer indexObj = (Integer) chronologicalIndexes.get(productCode.toString());
		if (indexObj == null) {
			int newIndex = chronologicalIndexes.size();
			chronologicalIndexes.put(productCode.toString(), new Integer(newIndex));
			return newIndex;
		}
		return indexObj.intValue();
	}

	public final int getBooth() {
		return booth;
	}

	public final void setBooth(int booth) {
		this.booth = booth;
	}

	public int getSaleType() {
		return saleType;
	}

    public void setSaleType(int saleType) {
		this.saleType = saleType;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public BigDecimal getTotalTax() {
		return totalTax;
	}

	public void setTotalTax(BigDecimal totalTax) {
		this.totalTax = totalTax;
	}

    public BigDecimal getForeignTotal() {
        return foreignTotal;
    }

    public void setForeignTotal(BigDecimal foreignTotal) {
        this.foreignTotal = foreignTotal;
    }

    public void setStatus(int status) {
		this.status = status;
	}

	public final int getStatus() {
		return status;
	}

	public void setBusinessDay(String businessDay) {
		this.businessDay = businessDay;
	}

	public String getBusinessDay() {
		return businessDay;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSide() {
		return side;
	}

	public void setSide(String side) {
		this.side = side;
	}

	public List getItems() {
		return items;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Item getItem(int index) {
		return (Item)items.get(index);
	}
	
	/**
	 * A linear search over top-level items only, returning the first item with an equal code or
	 * null. Components are not searched.
	 */
	public Item getItem(Long code) {
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			Item item = (Item) iter.next();
			if (item.getProductCode().equals(code)) {
				return item;
			}
		}
		return null;
	}
	
	public boolean hasItem(Long productCode) {
		return getItem(productCode) != null;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public void setInfo(String key, String value) {
		info.put(key, value);
	}
	
	public String getInfo(String key) {
		return (String) info.get(key);
	}

	/**
	 * True only when the value equals strings[20], ignoring case. A missing key gives false.
	 */
	public boolean getInfoAsBoolean(String key) {
		String value = (String) info.get(key);
		return value != null && value.equalsIgnoreCase(strings[20]);	        
	}

	/**
	 * Sums the quantities of top-level items without subtracting promo, unlike getNumberOfItems.
	 */
	public int getTotalQuantity() {
		int q = 0;
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			q += ((Item)iter.next()).getQuantity();
		}
		return q;
	}
	
	/**
	 * Counts quantity minus promo for each top-level item and ignores any result of zero or less.
	 * Quantity 3 with promo 1 adds 2; quantity 1 with promo 2 adds nothing rather than -1.
	 */
	public int getNumberOfItems() {
		int n = 0;
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			Item item = (Item) iter.next();
			int quantity = item.getQuantity() - item.getPromo();
			if (quantity <= 0) {
				continue;
			}
			n += quantity;
		}
		return n;
	}

	/**
	 * Makes component quantities and promos absolute by multiplying them by the parent's values,
	 * depth first. A parent of quantity 2 with a component of quantity 3 gives 6, and a child of
	 * quantity 1 under that component also becomes 6. Top-level items keep their values.
	 */
	public void multiplyQuantities() {
		if (quantitiesMultiplied) {
			return;
		}
		for (Iterator iter = getItems().iterator(); iter.hasNext();) {
			Item item = (Item) iter.next();
			multiplyComponents(item);
		}
		quantitiesMultiplied = true;
	}

	protected boolean hasOpenChoice() {
	    return hasOpenChoice(false);
	}

	/**
	 * Items with both quantity and level of zero or less are skipped. The first remaining item
	 * that reports an open choice makes the result true.
	 */
	protected boolean hasOpenChoice(boolean countZeroPricedModifiers) {
	    for (Iterator items = getItems().iterator(); items.hasNext();) {
			Item item = (Item) items.next();
			if (item.getQuantity() <= 0 && item.getLevel() <= 0) {
				continue;
			}
			if (item.hasOpenChoice(countZeroPricedModifiers)) {
				return true;
			}
		}
	    return false;
	}

	public boolean getVisitorStatus(String visitorName) {
		Boolean wasVisited = (Boolean) visitors.get(visitorName);
		return wasVisited != null && wasVisited.booleanValue(); 
	}
	
	public void visitedBy(String visitorName) {
		visitors.put(visitorName, Boolean.TRUE);
	}

	/**
	 * Copies the taking index of the item's code onto the item as its display order. A code that
	 * is not in the map leaves the item unchanged. The product is only checked for null.
	 */
	public void updateDisplayOrder(Item item, Product product) {
		if (item == null || product == null) {
			return;
		}
		Integer orderTakingIndex = (Integer) chronologicalIndexes.get(item.getProductCode().toString());
		if (orderTakingIndex != null) {
			item.setDisplayOrder(orderTakingIndex.intValue());
		}
	}
	
	private void multiplyComponents(Item parent) {
		for (Iterator comps = parent.getComponents().iterator(); comps.hasNext();) {
			Item component = (Item) comps.next();
			// components of type 3 keep their own quantities
			if (component.getType() == 3) {
				continue;
			}
			component.setPromo(parent.getPromo() * component.getQuantity());
			component.setQuantity(parent.getQuantity() * component.getQuantity());
			multiplyComponents(component);
		}
	}

	/**
	 * Undoes multiplyQuantities bottom-up. Children are divided before their parent, so each one
	 * still sees its parent's multiplied quantity. With parent 2, component 6 and grandchild 6,
	 * the grandchild becomes 6/6 = 1 and the component 6/2 = 3. Promo values are reset to 0 rather
	 * than divided, and integer division truncates.
	 */
	public void divideQuantities() {
		if (quantitiesMultiplied == false) {
			return;
		}
		for (Iterator iter = getItems().iterator(); iter.hasNext();) {
			Item item = (Item) iter.next();
			divideComponents(item, null);
		}
		quantitiesMultiplied = false;
	}

	private void divideComponents(Item item, Item itemParent) {
		for (Iterator comps = item.getComponents().iterator(); comps.hasNext();) {
			Item component = (Item) comps.next();
			if (component.getType() == 3) {
				continue;
			}
			divideComponents(component, item);
		}
		// Top-level items, which have no parent, are left as they are. A parent quantity of zero
		// or less also leaves the item unchanged, so the division never divides by zero.
		if (itemParent == null || itemParent.getQuantity() <= 0) {
			return;
		}
		item.setPromo(0);
		for (int i = 0; i < 5; i++) {
			item.setPromo(0, i);
		}
		item.setQuantity(item.getQuantity() / itemParent.getQuantity());
	}

	private static String[] strings = {fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
			fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
			fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
			fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars(""))};

	/**
	 * Writes only the opening element with its attributes and closes it straight away, without the
	 * chronological tag or items.
	 */
	public String xmlHeader() {
		XMLString xml = new XMLString(false);
		writeAttributes(xml);		
		xml.closeTag();
		return xml.toString();
	}

	/**
	 * Joins the chronological codes with '|' in map key order into one tag, and omits the tag when
	 * the map is empty. Each item then appends its own XML before the element is closed.
	 */
	public String toXml(boolean formatted) {
		XMLString xml = new XMLString(false);
		xml.setPretty(formatted);
		writeAttributes(xml);		
		Collection chronOrder = chronologicalIndexes.keySet();
		if (chronOrder.size() > 0) {
			StringBuffer chronValue = new StringBuffer(chronOrder.size() * 9);
			for (Iterator chrons = chronOrder.iterator(); ; ){
				chronValue.append(chrons.next());
				if (chrons.hasNext()) {
					chronValue.append('|');
				} else {
					break;
				}
			}
			xml.addTag(strings[13], chronValue.toString());			
		}
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			((Item) iter.next()).toXml(xml);
		}		
		xml.closeTag();
		return xml.toString();
	}

	private void writeAttributes(XMLString xml) {
		xml.addTagDontClose(strings[10]);
		xml.addNonZeroAttribute(strings[11], timestamp); 
		xml.addNonZeroAttribute(strings[12], businessDay); 
		xml.addNonZeroAttribute(strings[7], saleType);
		xml.addNonZeroAttribute(strings[3], key);
		xml.addNonZeroAttribute(strings[6], major);
		xml.addNonZeroAttribute(strings[1], minor);
		xml.addNonZeroAttribute(strings[2], side);
		xml.addNonZeroAttribute(strings[9], booth);
		xml.addNonZeroAttribute(strings[0], totalAmount);
		xml.addNonZeroAttribute(strings[5], totalTax);
        xml.addNonZeroAttribute(strings[8], foreignTotal);
        xml.addNonZeroAttribute(strings[4], status);
	}

	/**
	 * For each top-level item, every earlier item equal to it adds that item's quantity and promo,
	 * and the later item's quantity is set to 0. All items with quantity 0 are then removed,
	 * including any that were 0 beforehand. Example: A(2), B(1), A(3) becomes A(5), B(1).
	 */
	public void consolidate() {
	    for (int i = 0; i < items.size(); i++) {
    	    Item ith = (Item)items.get(i);
    	    for (int j = 0; j < i; j++) {
    	        Item jth = (Item)items.get(j);
        	    if (jth.equals(ith)) {
        	        jth.updateModifiedAfterTotal(ith);
        	        jth.setQuantity(jth.getQuantity() + ith.getQuantity());
        	        jth.setPromo(jth.getPromo() + ith.getPromo());
        	        ith.setQuantity(0);
        	    }
    	    }
	    }
	    for (Iterator items = this.items.iterator(); items.hasNext();) {
            Item item = (Item) items.next();
            if (item.getQuantity() == 0) {
                items.remove();
            }            
        } 
	}

	public void add(Item item) {
		items.add(item);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(strings[16]).append(saleType).append("\n");
		sb.append(strings[19]).append(totalAmount).append("\n");
		sb.append(strings[18]).append(totalTax).append("\n");
		sb.append(strings[14]).append(foreignTotal).append("\n");
		sb.append(strings[17]);
		for (Iterator iter = info.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			String value = (String) info.get(key);
			sb.append(key).append("").append(value).append("\n");
		}
		sb.append(strings[15]);
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			sb.append(iter.next()).append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Copies the sale type, totals, the multiplied flag, the business day, status and booth, and
	 * copies visitors, chronological indexes and items. Key, timestamp, side, major, minor,
	 * foreignTotal and info are not copied, so they keep their defaults.
	 */
	public Object clone() {
		Order order = new Order();
		order.setSaleType(saleType);
		order.setTotalAmount(totalAmount);
		order.setTotalTax(totalTax);
		order.quantitiesMultiplied = quantitiesMultiplied;
		order.setBusinessDay(businessDay);
		order.setStatus(status);
		order.setBooth(booth);
		copyVisitors(order);
		copyChronological(order);
		copyItems(order);
		return order;
	}

	/**
	 * Builds a new map with new String keys; the Boolean values are shared with this order.
	 */
	private void copyVisitors(Order to) {
		Map myCopy = new HashMap();
		for (Iterator iter = visitors.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			Boolean flag = (Boolean) visitors.get(key);
			myCopy.put(new String(key), flag);
		}
		to.visitors = myCopy;
	}

	private void copyChronological(Order to) {
		TreeMap chrono = new TreeMap();
		for (Iterator iter = chronologicalIndexes.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			Integer index = (Integer) chronologicalIndexes.get(key);
			chrono.put(new String(key), new Integer(index.intValue()));
		}
		to.chronologicalIndexes = chrono;
	}

	private void copyItems(Order to) {
		List myItems = new ArrayList();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			Item item = (Item) iter.next();
			myItems.add(item.clone());
		}
		to.setItems(myItems);
	}

	/**
	 * Walks the item trees depth first, passing top-level items with a null parent. If
	 * beforeVisitChild returns true, the walk enters that child's components. If afterVisitChild
	 * returns false, the walk stops at the current level only, and the parent's level carries on.
	 * A false startVisit skips the whole walk. endVisit is not called here.
	 */
	public void visitItems(ItemVisitor visitor) {
		if (visitor.startVisit() == false) {
			return;
		}
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			Item child = (Item) iterator.next();			
			if (visitor.beforeVisitChild(null, child)) {
				visitChildren(child, visitor);
			}
			if (visitor.afterVisitChild(null, child) == false) {
				return;
			}
			
		}
	}

	private void visitChildren(Item parent, ItemVisitor visitor) {
		for (Iterator iterator = parent.getComponents().iterator(); iterator.hasNext();) {
			Item child = (Item) iterator.next();			
			if (visitor.beforeVisitChild(parent, child)) {
				visitChildren(child, visitor);			
			}
			if (visitor.afterVisitChild(parent, child) == false) {
				return;
			}
		}
	}

	public interface ItemVisitor {
		public boolean startVisit();
		public boolean beforeVisitChild(Item parent, Item child);
		public boolean afterVisitChild(Item parent, Item child);
		public void endVisit();
	}
	
	/**
	 * A one-character input is XOR-ed with 0x34 before fromChars runs.
	 */
	private static char[] toChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x34;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 and interns the result.
	 */
	private static String fromChars(char[] ca) {
		for (int i = 0, l = ca.length; i < l; i++) {
			char c = ca[i];
			switch (i % 5) {
			case 0:
				c ^= 0x28;
				break;
			case 1:
				c ^= 0x3E;
				break;
			case 2:
				c ^= 0x43;
				break;
			case 3:
				c ^= 0x16;
				break;
			default:
				c ^= 0x34;
			} 
			ca[i] = c;
		}
		return new String(ca).intern();
	}

}
