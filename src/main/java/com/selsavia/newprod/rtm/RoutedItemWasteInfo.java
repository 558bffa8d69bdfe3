/*
 * Records how many units were removed from one routed order item, under an order key, with a map
 * of quantities per main component. Each new instance takes its id from the shared
 * RoutedItemWasteInfoRepository counter.
 */
package com.selsavia.newprod.rtm;

import com.selsavia.newprod.core.Order;

import java.util.Map;

public class RoutedItemWasteInfo {
	private int removedQty;
	private Order.Item routedItem;
	private String orderKey;
	/**
	 * RoutedItemWasteInfoRepository.getAllFor looks entries up by product code as a String and
	 * parses each value as an int.
	 */
	private Map mainComponentQtyMap;
	private int uId;
	
	public RoutedItemWasteInfo(int removedQty, Order.Item routedItem, String orderKey, Map mainComponentQtyMap) {
		super();
		this.removedQty = removedQty;
		this.routedItem = routedItem;
		this.orderKey = orderKey;
		this.mainComponentQtyMap = mainComponentQtyMap;
		// Building an instance advances the repository counter even if the record is never added
		// to the repository list.
		uId = RoutedItemWasteInfoRepository.getInstance().getNextUid();
	}

	public int getRemovedQty() {
		return removedQty;
	}

	public void setRemovedQty(int removedQty) {
		this.removedQty = removedQty;
	}

	public Order.Item getRoutedItem() {
		return routedItem;
	}

	public void setRoutedItem(Order.Item routedItem) {
		this.routedItem = routedItem;
	}

	public String getOrderKey() {
		return orderKey;
	}

	public void setOrderKey(String orderKey) {
		this.orderKey = orderKey;
	}

	public Map getMainComponentQtyMap() {
		return mainComponentQtyMap;
	}

	public void setMainComponentQtyMap(Map mainComponentQtyMap) {
		this.mainComponentQtyMap = mainComponentQtyMap;
	}

	public int getuId() {
		return uId;
	}

	public void setuId(int uId) {
		this.uId = uId;
	}	
}
