/*
 * Accumulates tc, item and car totals for one named product, and also keeps the same three
 * counters split between two Source objects whose types are strings[1] and strings[0]. Totals
 * change either by merging another counter or by adding one scaled entry. toXml writes a single
 * element with the non-zero totals and one child element for each source that has a positive tc.
 */
package com.selsavia.newprod.statistic;

import com.selsavia.arch.util.xml.XMLString;

import java.io.Serializable;

/*
Holds total counters and per-source counters for a counted product.
*/
public class ProductCounter implements Serializable {

	private static final long serialVersionUID = 3991972308347527537L;
	//identifier
	private final String name;
	/*
	total counters
	*/
	private int tc;
	private int itemsCount;
	private int cars;
	private Source hotSource;
	private Source csoSource;
	/**
	 * Indexes 0 and 1 are the two source type names, which update(type, ...) also compares
	 * against. The remaining entries are XML element and attribute names.
	 */
	private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
			
	public ProductCounter(String name) {
		this.name = name;
		// The type of each source is fixed here and never changes.
		hotSource = new Source(strings[1]);
		csoSource = new Source(strings[0]);
	}

	/**
	 * The totals are always added. A source's counters are merged only when src has a positive tc
	 * for that source, so for a source with items or cars but a tc of 0, nothing is merged.
	 */
	public void update(ProductCounter src) {
		/*
		update total counters
		*/
		updateTc(src.tc);
		updateItemsCount(src.itemsCount);
		updateCars(src.cars);
		/*
		update individual counters
		*/
		if (src.hasCSOOrders()) {
			csoSource.updateTc(src.csoSource.getTc());
			csoSource.updateItemsCount(src.csoSource.getItemsCount());
			csoSource.updateCars(src.csoSource.getCars());
		}
		if (src.hasHOTOrders()) {
			hotSource.updateTc(src.hotSource.getTc());
			hotSource.updateItemsCount(src.hotSource.getItemsCount());
			hotSource.updateCars(src.hotSource.getCars());
		}
	}
	
	/**
	 * Each value is multiplied by factor before it is added. With factor 2, tc 1, count 3 and cars
	 * 0, tc grows by 2 and items by 6, while factor -1 takes an earlier entry back out. A type
	 * that matches neither source name changes only the totals.
	 */
	public void update(String type, int factor, int tc, int count, int cars) {
		int tcUpdate = factor * tc;
		updateTc(tcUpdate);
		int countUpdate = factor * count;
		updateItemsCount(countUpdate);
		int carsUpdate = factor * cars;
		updateCars(carsUpdate);
		// Comparing the constant against type keeps this line from failing when type is null.
		if (strings[1].equals(type)) {
			hotSource.updateTc(tcUpdate);
			hotSource.updateItemsCount(countUpdate);
			hotSource.updateCars(carsUpdate);
			if (ProductionStatistic._14_2 == 0)
				return;
		}
		if (strings[0].equals(type)) {
			csoSource.updateTc(tcUpdate);
			csoSource.updateItemsCount(countUpdate);
			csoSource.updateCars(carsUpdate);
		}
	}
	
	public String getName() {
		return name;
	}
	
	/*
	total counters
	*/

	public int getTc() {
		return tc;
	}
	
	public void updateTc(int value) {
		tc += value;
	}

	public int getItemsCount() {
		return itemsCount;
	}
	
	public void updateItemsCount(int value) {
		itemsCount += value;
	}

	public int getCars() {
		return cars;
	}

	public void updateCars(int value) {
		cars += value;
	}

	/**
	 * A source counts as having orders only while its tc is above 0, so negative updates can hide
	 * it.
	 */
	public boolean hasHOTOrders() {
		return hotSource.getTc() > 0;
	}

	public boolean hasCSOOrders() {
		return csoSource.getTc() > 0;
	}

	/**
	 * The name attribute is always written, while zero-valued totals are left out. The cso child
	 * element comes before the hot one.
	 */
	public String toXml() {
		XMLString xml = new XMLString(false);
		xml.addTagDontClose(strings[8]);
		xml.addAttribute(strings[6], name);
		xml.addNonZeroAttribute(strings[3], tc);
		xml.addNonZeroAttribute(strings[2], itemsCount);
		xml.addNonZeroAttribute(strings[4], cars);
		if (hasCSOOrders()) {
			xml.addTagDontClose(strings[7]);
			xml.addAttribute(strings[5], strings[0]);
			xml.addNonZeroAttribute(strings[3], csoSource.getTc());
			xml.addNonZeroAttribute(strings[2], csoSource.getItemsCount());
			xml.addNonZeroAttribute(strings[4], csoSource.getCars());
			xml.closeTag();
		}
		if (hasHOTOrders()) {
			xml.addTagDontClose(strings[7]);
			xml.addAttribute(strings[5], strings[1]);
			xml.addNonZeroAttribute(strings[3], hotSource.getTc());
			xml.addNonZeroAttribute(strings[2], hotSource.getItemsCount());
			xml.addNonZeroAttribute(strings[4], hotSource.getCars());
			xml.closeTag();
		}
		xml.closeTag();
		return xml.toString();
	}
	
	private static char[] toChars(String string) {
		char[] result = string.toCharArray();
		if (result.length == 1) result[0] ^= 50;
		return result;
	}

	private static String decode(char[] chars) {int length = chars.length;
		for (int i = 0; i < length; i++) {
			// Builds the strings entries by XORing each character with a key that repeats every
			// five positions.
			chars[i] ^= (i % 5) == 0 ? 40 : ((i % 5) == 1 ? 113 : (i % 5) == 2 ? 32 : (i % 5) == 3 ? 16 : 50);
		}
		return new String(chars).intern();
	}
}
