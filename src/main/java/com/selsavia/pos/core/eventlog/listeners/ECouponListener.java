/*
 * Tallies coupon sales per business day and per store point as rebuilt log events arrive, and
 * renders one day's tally as XML. afterRebuild picks the event types it handles and gets the
 * counter for the register's current day and point from currentCouponInfo. It then passes the
 * register's last transaction to applyTransaction, which parses the coupon list from the
 * transaction's custom info and lets applyItems spread each coupon quantity over matching items.
 * The tallies sit in a static map shared by every instance and read by the static toXml;
 * onInitialize must run first so the register is set.
 */
package com.selsavia.pos.core.eventlog.listeners;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.product.CustomParameters;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.DataResponseHelper;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.eventlog.Tlog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Collects ecoupon totals per business day and point from the rebuilt log
 * and renders them as XML.
 */
public final class ECouponListener implements ITelogListener 
{	
	/**
	 * Source of the business day, POS id, point id and last transaction; set by onInitialize and
	 * cleared by onFinalize.
	 */
	private IRegister register;

	/**
	 * Sixteen strings built at class load by decodeChars then decodeString; each index serves as a
	 * session key, custom info key, product parameter name or XML tag or attribute name.
	 */
	private static String[] strings = new String[] {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	/**
	 * Running counters for one point of one day: coupon transactions, coupon units, item net and
	 * tax covered by coupons, and transaction net and tax totals.
	 */
	private class CouponInfo {
		private int    count     = 0;	
		private int    quantity  = 0;
		private BigDecimal  totalNet = SystemHelper.ZERO;
		private BigDecimal  itemNet  = SystemHelper.ZERO;
		private BigDecimal  totalTax = SystemHelper.ZERO;
		private BigDecimal  itemTax  = SystemHelper.ZERO;

		public CouponInfo() {}
	}
	
	/**
	 * Tally of one business day: the sorted set of POS ids that posted to it and one CouponInfo
	 * slot per store point, indexed by the register's point id and left null until used.
	 */
	private class CouponTotal {
		private TreeSet 	  posIds   = new TreeSet();
		private CouponInfo podInfos[] = new CouponInfo[IStoreType.POINT.length];
	}
	
	/**
	 * Maps a business day key to its CouponTotal; evictOldestDay trims it back to two keys
	 * whenever a third day is added.
	 */
	private static HashMap infoList = new HashMap(4);


	public void onInitialize(IRegister iRegister) 
	{
		this.register = iRegister;
		SessionContext.getInstance().set(strings[15],strings[14]);
	}

	public void beforeRebuild(Tlog tlog) {
	}

	
	public synchronized void afterRebuild(Tlog tlog)
	{
        ITransaction             transaction = null;
        
		CouponInfo particularData            = null;
		
        // The event type selects the work, and any type not listed is ignored.
        switch (tlog.getType()) 
		{
			// Type 51 only makes sure the day and point entry exists, so it appears in toXml with
			// zero counts.
			case 51:
			{
	
				particularData = currentCouponInfo();
				break;
			}
			case 224 :
			{
		        particularData = currentCouponInfo();

				transaction    = register.getLastTransaction();
		        
				int transType  = transaction.getKind();

		    	// A kind 0 transaction is counted as a sale unless its sale status is 64, while
		    	// kind 1 is taken off as a void.
		    	if (transType == 0 && transaction.getSaleStatus() != 64) {
		    		applyTransaction(particularData, transaction, false);				
		    	}
				
		    	if (transType == 1) {
					applyTransaction(particularData, transaction, true);     		
		    	}
				break;
			}
			case 8 :
			{
		        particularData = currentCouponInfo();
				// Type 8 treats the last transaction as a void whatever its kind.
				applyTransaction(particularData, register.getLastTransaction(), true);
				break;
			}
			default: 
				break;
		}
	}

	
	/**
	 * Returns the coupon data of the current business day and point,
	 * creating it when missing.
	 */
	private CouponInfo currentCouponInfo() 
	{
		CouponTotal podTotal = null;
		
		String    key        = register.getBusinessDay();
		
	    podTotal = (CouponTotal)infoList.get(key);
	    
	    // A new day is stored before eviction runs, so the size check there already includes it.
	    if (podTotal == null) {
	    	podTotal = new CouponTotal();	    	
	    	infoList.put(key, podTotal);
	    	evictOldestDay();
	    }
	    
	    String  posId = register.getPosId();
	    if (podTotal.posIds.contains(posId) == false) {
	    	podTotal.posIds.add(posId);
	    }

	    int podNo     = register.getPodId();
	    // podNo must lie within IStoreType.POINT.length or the array access throws.
	    if (podTotal.podInfos[podNo] == null)	    
	    	podTotal.podInfos[podNo] = new CouponInfo();
	    
	    return podTotal.podInfos[podNo];
	}

	
	/**
	 * Removes the oldest business day once three or more days are kept.
	 */
	private void evictOldestDay() 
	{
		String           oldest = null;
		Iterator keys   = null;
		int              exitLoop = TlogListenersManager.stopRequested;

		if (infoList.size() < 3)
			return;

		keys = infoList.keySet().iterator();
		
		// Search for a oldest key available in list.
		while (keys.hasNext()) 
		{
			String key = (String)keys.next();
			
			// Keys are compared as strings, so the day removed is the one that sorts first.
			if (oldest == null || key.compareTo(oldest) < 0) {
				oldest = key;
				
				// With a nonzero stopRequested the scan ends at the first key, and that key is
				// removed.
				if (exitLoop != 0)
					break;
			}
		}
		
		infoList.remove(oldest);
		System.out.println(strings[0] + oldest);
	}

	
	/**
	 * Adds the coupons of a transaction to the totals, or takes them off when voiding.
	 * @param particularData
	 * @param transaction
	 * @param voidTransaction
	 */
	private void applyTransaction(CouponInfo particularData, ITransaction transaction, boolean voidTransaction)
	{
		String customInfo  = transaction.getCustomInfo(strings[13]);
		
		// Transactions without this custom info entry leave the tallies unchanged.
		if (customInfo == null)
			return;

		int          exitLoop   = TlogListenersManager.stopRequested;
		List         coupons   = parseCustomInfo(customInfo);
		String[]     coupon     = null;
		// Units already allocated per item code in this transaction, shared across its coupons so
		// later coupons only take what earlier ones left.
		HashMap totalItems = new HashMap();

		for (Iterator i = coupons.iterator(); i.hasNext(); ) 
		{
		    coupon = (String[])i.next();
			
			// Each coupon needs at least three comma fields: field 1 is the product code and field
			// 2 the quantity; a short or non-numeric entry throws.
			int quantity = Integer.parseInt(coupon[2]);
			
			// If a coupon finds no coupon product, later coupons are skipped and the count and
			// totals are not updated, but item amounts from earlier coupons stay applied.
			if (applyItems(particularData, transaction, coupon[1], quantity, totalItems, voidTransaction) == false)
				return;
		}

		if (voidTransaction)
		{
			if (transaction.getKind() != 1) {
				particularData.count--;
			}
	
			particularData.totalNet  = particularData.totalNet.subtract(transaction.getNetTotalAmount());
			particularData.totalTax  = particularData.totalTax.subtract(transaction.getTaxTotalAmount());

			// With stopRequested zero at entry a void ends here; otherwise the additions below
			// also run.
			if (exitLoop == 0)
				return;
		}
		
		particularData.count++;
		particularData.totalNet  = particularData.totalNet.add(transaction.getNetTotalAmount());
		particularData.totalTax  = particularData.totalTax.add(transaction.getTaxTotalAmount());
	}

	
	/**
	 * Allocates the coupon quantity to the matching items of the transaction.
	 * @param particularData
	 * @param transaction
	 * @param couponItem
	 * @param quantity
	 * @param totalItems
	 * @param voidTransaction
	 * @return whether a coupon product was found
	 */
	private boolean applyItems(CouponInfo particularData, ITransaction transaction, String couponItem, int quantity, HashMap totalItems, boolean voidTransaction)
	{
		Iterator items    = null;
		int           exitLoop = TlogListenersManager.stopRequested;
		ITransactionItem        item     = null;
		IProduct            product   = null;
		
		boolean   couponProduct = false;
		String    custom     = "";
		BigDecimal  netAmount  = null;
		BigDecimal  taxAmount  = null;
		int       used    = 0;
		int       alloc      = 0;
        Integer   itemCount;
		int       couponCount = quantity;

		CustomParameters customParameter = null;

		couponProduct = false;
		
		items = transaction.getSummarizedItems().iterator();
		
		// Stops once every coupon unit is placed or the items run out; units still unplaced are
		// dropped.
		while (items.hasNext() &&  couponCount > 0)
		{
			item = (ITransactionItem)items.next();

			// While stopRequested is zero, only items whose product code equals the coupon's code
			// are considered.
			if (item.getProductCode().equals(couponItem) == false && exitLoop == 0)
				continue;

			product = ProductDb.getInstance().getProduct(item.getProductCode());

			if (product != null)
			{
				customParameter      = product.getCustomParameters();
				custom = customParameter != null ? customParameter.getParameter(strings[1], "") : "";
		
				// couponProduct becomes true once any examined product has a non-empty value for
				// parameter strings[1], and it is not reset for later items.
				if (custom.equals("") == false && custom.equalsIgnoreCase("") == false)
					couponProduct = true;
			}

			// Items whose product is missing from ProductDb are still allocated.
			if (couponProduct == false && product != null && exitLoop == 0)
				continue;
			
			itemCount = (Integer)totalItems.get(item.getItemCode());

			used       = 0;

			if (itemCount != null)
				used     = itemCount.intValue();

			// Units of this item still free. For example, quantity 3 with 1 used by an earlier
			// coupon gives 2, so a coupon of 5 takes 2 here and carries 3 to the next matching
			// item.
			alloc     = item.getQuantity() - used;
			
			if (alloc == 0 && exitLoop == 0)
				continue;
				
			quantity  = couponCount;
			
			if (alloc < couponCount) {
				quantity = alloc;
			}
				
			// Amounts are the unit net and tax from the item times the allocated units; converting
			// a whole count through double to BigDecimal is exact.
			netAmount = item.getNetUnitPrice(true).multiply(new BigDecimal((double) quantity));
			taxAmount = item.getTaxUnitAmount(true).multiply(new BigDecimal((double) quantity));

			if (voidTransaction)
			{
				particularData.quantity -= quantity;
				particularData.itemNet   = particularData.itemNet.subtract(netAmount);
				particularData.itemTax   = particularData.itemTax.subtract(taxAmount);

				// With stopRequested nonzero the subtraction is undone, so the void leaves the
				// item counters as they were.
				if (exitLoop != 0)
				{
					particularData.quantity += quantity;
					particularData.itemNet   = particularData.itemNet.add(netAmount);
					particularData.itemTax   = particularData.itemTax.add(taxAmount);
				}
			}
			else
			{
				particularData.quantity += quantity;
				particularData.itemNet   = particularData.itemNet.add(netAmount);
				particularData.itemTax   = particularData.itemTax.add(taxAmount);
			}
			
			// Records the new running allocation for this item code so a later coupon in the same
			// transaction sees it.
			totalItems.put(item.getItemCode(), new Integer(used + quantity));

			couponCount -= quantity;

			if (exitLoop != 0)
				break;
		}		                
		
		return couponProduct;
	}

	
	/**
	 * Splits the custom info into coupons separated by '|', each with fields separated by ','.
	 */
	private List parseCustomInfo(String customInfo)
	{
		int      index  = 0;
		List     result = new ArrayList();
		// '|' separates coupons and ',' their fields; each list entry is the field array of one
		// coupon.
		String[] pods   = StringHelper.split(customInfo, '|');
	                
		for (index = 0; index < pods.length; index++) {
			result.add(StringHelper.split(pods[index], ','));
			
			// A nonzero stopRequested stops parsing after the first coupon.
			if (TlogListenersManager.stopRequested != 0)
				break;
		}
		
		return result;
	}
	
	/**
	 * Renders the coupon totals of the given business day as XML.
	 */
	public static StringBuffer toXml(String selectedDay)
	{
		CouponTotal      podTotal = null;
		CouponInfo     podInfo  = null;
		XMLString  xml = null;
        int              exitLoop = TlogListenersManager.stopRequested;
		StringBuffer     posList  = null;

		xml = new com.selsavia.arch.util.xml.XMLString(true);
		
		DataResponseHelper.startResponseTag(xml, 5,null, null, null,null);	        
		xml.addTagDontClose(strings[7]);
		xml.addAttribute(strings[12], selectedDay);
 		// An unknown day gives an empty POS list and no point elements.
 		podTotal = (CouponTotal)infoList.get(selectedDay);
		
		posList = new StringBuffer();
        // List of POS Ids.
		
        if (podTotal != null)
        {
        	Iterator posId = podTotal.posIds.iterator();
        
        	// POS ids come out in TreeSet order, separated by single spaces.
        	while (posId.hasNext()) {
        		posList.append((String)posId.next());
        	
        		if (posId.hasNext() == true) {
        			posList.append(" ");
				
        			if (exitLoop != 0)
        				break;
        		}
        	}
        }
		
		xml.addAttribute(strings[4], posList.toString());
		        
        if (podTotal != null && podTotal.podInfos != null)
		{
			for (int index = 0; index  < podTotal.podInfos.length; ++index)
			{
				podInfo = podTotal.podInfos[index];
			
				// Points never used are skipped while stopRequested is zero.
				if (podInfo == null && exitLoop == 0)
					continue;
	
				xml.addTagDontClose(strings[11]);
				// The point label is taken from IStoreType.SHORT_POINT at the same index as the
				// slot.
				xml.addAttribute(strings[9], IStoreType.SHORT_POINT[index]);

				xml.addAttribute(strings[6], podInfo.count);				
				xml.addAttribute(strings[10], podInfo.quantity);
				
				xml.addAttribute(strings[8], podInfo.itemNet);
				xml.addAttribute(strings[3], podInfo.itemTax);
				xml.addAttribute(strings[2], podInfo.totalNet);
				xml.addAttribute(strings[5], podInfo.totalTax);

				xml.closeTag();	

				if (exitLoop != 0)
					break;
			}
		}
		
		// Closes the day element, then the response tag.
		xml.closeTag();
		xml.closeTag();
		
		StringBuffer  buffer= xml.getBuffer();
		
		// When RecoverableException.counter is nonzero, the shared stopRequested becomes one more
		// than the value read at entry, and the loops in this class read it.
		if (RecoverableException.counter != 0)
			TlogListenersManager.stopRequested = ++exitLoop;

		return buffer;
	}

	
	public void onFinalize() {
		// After this, afterRebuild cannot run until onInitialize sets a register again.
		register   = null;
	}

	    
	   
	   private static char[] decodeChars(String s) {
	        char[] buff = s.toCharArray();
		    // Only a one-character input gets this extra XOR with 0x49 before decodeString.
		    if (buff.length == 1) buff[0] ^= 0x49;	// 0x49
			return buff;
	    }
	    
	    private static String decodeString(char[] buff) {
	         for (int i = 0, len = buff.length; i < len; i++) {
	             char ch = buff[i];
	             // Each char is XORed with one of five keys picked by its position modulo 5; for
	             // example, position 7 gives 7 % 5 = 2 and key 0x62. The result is interned.
	             switch(i % 5) {
			     case 0: ch ^= 0x74;  // 0x74
			     break;
			     case 1: ch ^= 0x56;  // 0x56
			     break;
			     case 2: ch ^= 0x62;  // 0x62
			     break;
			     case 3: ch ^= 0x68;  // 0x68
			     break;
			     default: ch ^= 0x49;  // 0x49
				 break;
			    }
			    buff[i] = ch;
	         }
		     return new String(buff).intern();
	    }

}
