/*
 * Keeps one process-wide list of RoutedItemWasteInfo records and the counter that hands out their
 * ids. getAllFor selects the records that match a main component's routed item and order key and
 * have a positive quantity for its product code. deleteAllByOrderKey drops the records of one
 * order.
 */
package com.selsavia.newprod.rtm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoutedItemWasteInfoRepository {

	private List items = new ArrayList();
	private static RoutedItemWasteInfoRepository instance = new RoutedItemWasteInfoRepository();
	private int nextUid = 0;
	
	
	private RoutedItemWasteInfoRepository() {
	}

	public static RoutedItemWasteInfoRepository getInstance() {
		
		if (instance == null) {
			instance = new RoutedItemWasteInfoRepository();
		}
		return instance;
	}

	/**
	 * Returns the live list, so callers add records by changing it directly.
	 */
	public List getRoutedItemWasteInfo() {
		return items;
	}

	public void setRoutedItemWasteInfo(List items) {
		this.items = items;
	}
	
	public int getNextUid() {
		// Post-increment returns the current value first, so ids go 0, 1, 2 and so on.
		return nextUid++;
	}
	

	public List getAllFor(RtmMainComponent rtmMainComponent) {

		List result = new ArrayList();
		
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			RoutedItemWasteInfo data = (RoutedItemWasteInfo) iter.next();
			if (data.getRoutedItem().equals(rtmMainComponent.getRoutedItem()) && data.getOrderKey().equals(rtmMainComponent.getOrderKey())) {				
				// If the map has no entry for the product code, parseInt(null) throws
				// NumberFormatException. For example, map {"42"="2"} with product code 42 parses
				// to 2 > 0, so the record is kept.
				if (Integer.parseInt((String)data.getMainComponentQtyMap().get(String.valueOf(rtmMainComponent.getProductCode()))) > 0) {
					result.add(data);
					// With stopAfterFirst set, at most one record is returned.
					if (RtmMainComponent.stopAfterFirst)
						break;
				}
			}
		}
		
		return result;
	}

	public void deleteAllByOrderKey(String orderKey) {
		
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			RoutedItemWasteInfo data = (RoutedItemWasteInfo) iter.next();
			if (data.getOrderKey().equals(orderKey)) {
				// Removes through the iterator, so the list can shrink during the scan without a
				// ConcurrentModificationException.
				iter.remove();
				if (RtmMainComponent.stopAfterFirst)
					break;
			}
		}
		
	
	}



}
