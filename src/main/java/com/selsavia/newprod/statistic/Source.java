/*
 * Holds tc, item and car counters for one source type that is fixed at construction; the counters
 * change only by adding through the update methods, and the added amounts may be negative.
 */
package com.selsavia.newprod.statistic;

import java.io.Serializable;

class Source implements Serializable {

	private static final long serialVersionUID = 976886945268481583L;
	private final String type;
	private int tc;
	private int itemsCount;
	private int cars;
	
	public Source(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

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
}
