package com.selsavia.arch.datatypes.views;

import com.selsavia.arch.datatypes.ISaleStatus;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * All view types used as a base for the view management algorithms.
 * 
 */
public interface IView extends ISaleStatus {
   /**
    * KVS_DISPLAY_ values are what forceKVSDisplay is documented to return. The value 0 matches
    * neither, so a check for only these two skips it.
    */
   public static final int KVS_DISPLAY_SALETYPE   = 1;
   public static final int KVS_DISPLAY_ONTHEFLY   = 2;
	
   /**
    * View kinds start at 1 and are unrelated to the KIND_ tender values in ITransactionTenderType,
    * which start at 0. getProductionSide and setProductionSide expect KIND_CONSOLIDATED.
    */
   public static final int KIND_CONSOLIDATED =  1 ;
   public static final int KIND_CHRONOLOGICAL =  2 ;
	
   /**
    * Returns the kind of the view
    * @return view kind
    */
   public int getKind();   
   
   /**
    * Gets a list of objects that represent all view items of the view.
    * @return a list with all ItemViews.
    */
   public List getItemView();
   
   /**
    * Gets a list of objects that represent all tender views of the view.
    * @return a list with all ItemTenderView.
    */
   public List getItemTenderView();
   
   /**
    * Sets the view kind
    * @param kind one of the kinds defined here
    */
   public void setKind(int kind);
   
 
   /**
    * Set the list of objects that represent all view items of the view
    * @param list a list with all ItemViews
    */
   public void setItemView(List list);
   
   /**
    * Set the list of objects that represent all tender views of the view
    * @param list a list with all ItemTenderView
    */
   public void setItemTenderView(List list);
   
   /**
    * This returns a buffer instead of appending to one the caller passes in, unlike toXML on
    * IItemView and IViewTimes.
    */
   public StringBuffer toXML();
   
   /**
    * Returns the sale status of the view. It can be recovered or closed or held ...  
    * @return sale status of the view  
    */
   public int getSaleStatus();
   
   /**
    * Sets the sale status of the view. It can be recovered or closed or held ...
    * @param saleStatus 
    */
   public void setSaleStatus(int saleStatus) ;
   
   /**
    * This is separate from getSaleStatus, and the interface sets no rule linking the two values.
    */
   public int getTrackSaleStatus();
   
   public void setTrackSaleStatus(int trackSaleStatus);
   
   /**
    * Checks if a view is served or not 
    * @preconditions view must be closed   
    * @return true, if order is served, false otherwise 
    */
   public boolean isServed();
   
   /**
    * Check if a view is prepared, to be delivered to customer.
    * 
    * @preconditions view must be closed.
    * @return true, if is served to customer, false otherwise.
    * 
    * */
   public boolean isPrepared();
   
   /**
    * Checks if view is held.
    * 
    * @preconditions view must be closed.
    * @return true, if view is held, false otherwise.
    * 
    * */
   public boolean isHeld();
   
   /**
    * Returns the key of the view, which is a unique identifier for the view in the whole store    
    * @preconditions identifier not empty
    * @return  key
    */
   public String getOrderKey(); 
   
      /**
       * Sets the key of the view, which is a unique identifier for the view in the whole store    
       * @param orderKey key
       */
   public void setOrderKey(String orderKey); 
   
   /**
    * Returns the production status of the view    
    * @preconditions identifier not empty
    * @return  production status
    */
   public int getProdStatus();
   
   /**
    * Sets the production status of the view    
    * @preconditions identifier not empty
    */
   public void setProdStatus(int prodStatus);
   
   /**
    * Returns the major key of the view    
    * @preconditions identifier not empty
    * @return  major
    */
   public int getMajor(); 
   
   /**
    * Returns the minor key of the view    
    * @preconditions identifier not empty
    * @return  minor
    */
   public int getMinor(); 
   /**
    * @return Returns the tandem code.
    */
   public long getTandem();
   
   /**
    * Returns the total amount of the view
    * @return Total amount of view. 
    */ 
   public BigDecimal getTotalAmount();
   
   /**
    * Returns the total tax of the view
    * @return Total tax of view. 
    */ 
   public BigDecimal getTotalTax();
   
   /**
    * Sets the major index for the view, which is combined with minor to
    * form the key.
    * @param major an unsigned int.
    */
   public void setMajor(int major);

   /**
    * Sets the minor index for the view, which is combined with major to
    * form the key.
    * @param minor an unsigned int.
    */
   public void setMinor(int minor);

   /**
    * @param tandem
    *           The tandem to set.
    */
   public void setTandem(long tandem);
   
   /**
    * Sets the total amount of the view
    */ 
   public void setTotalAmount(BigDecimal amount);
   
   /**
    * Sets the Foreign total amount of the view
    */ 
   public void setForeignTotalAmount(BigDecimal amount);
   
   /**
    * Gets the Foreign total amount of the view
    */ 
   public BigDecimal getForeignTotalAmount();
   
   /**
    * Sets the Foreign total tax of the view
    */ 
   public void setForeignTotalTax(BigDecimal tax);
   
   /**
    * Gets the Foreign total tax of the view
    */ 
   public BigDecimal getForeignTotalTax();

   /**
    * Sets the foreign currency identifier
    */
   public void setForeignTenderId(String foreignTenderId);

   /**
    * String containing the foreign currency identifier
    */
   public String getForeignTenderId();

   /**
    * Returns true if view is currently on foreign mode
    * @return true or false for foreign mode
    */
   public boolean isOnForeignMode();    
    
   /**
    * Sets the total tax of the view
    */ 
   public void setTotalTax(BigDecimal tax);
   
   /**
    * Returns the Product code select on View  
    * @preconditions identifier not empty
    * @return selected product code
    */
   public int getSelectedProductCodeIndex();
   
   /**
    * Sets the selected product code 
    * @param selectedProductCodeIndex 
    */
   public void setSelectedProductCodeIndex(int selectedProductCodeIndex) ;
   
	
   /**
    * Creates a view item to be inserted in the view
	* @return the new view item
	*/
   public IItemView createViewItem();
   
   /**
    * Returns one way where view is produced
    * @precondition view kind consolidated
    * @return production side
    */
   public String getProductionSide();

   /**
    * Sets one way where view is produced, but only in consolidated mode
    * @precondition view kind consolidated
    * @param productionSide
	*/
   public void setProductionSide(String productionSide);

   /**
    * Gets what times we need to display to the user
    * @return the view times
    */
   public IViewTimes getViewTimes();

   /**
    * Sets the view times data
    * @param viewTimes
    */
   public void setViewTimes(IViewTimes viewTimes);
   
   /**
    * Allows adding an attribute to the view.
    * It could be header, part of the order or part of times, for example.
    * @param classString 
    * @param value 
    */
   public void setViewAttribute(String classString, String value);

   /**
    * Gets the view header string.
    * @return view header
    */
   public String getHeader();
   /**
    * Sets the view header string.
    * @param header
    */
   public void setHeader(String header);
   
   /**
    * Sets the POD for the view.
    * @param pod
    */
   public void setPod(int pod);
   
   /**
    * Gets the POD for the view.
    * @return integer representation of a pod.
    */
   public int getPod();
   
   /**
    * Gets the operator id cashier id for the view.
    * @return the operator id
    */
   public String getOperatorId();
   
   /**
    * Sets the operator id cashier id for the view.
    * @param cashierId
    */
   public void setOperatorId(String cashierId);
   
   /**
    * Gets the operator name or cashier name for the view.
    * @return the operator name
    */
   public String getOperatorName();
   
   /**
    * Sets the operator name or cashier name for the view.
    * @param operatorName
    */
   public void setOperatorName(String operatorName);
   
   /**
    * Gets the network status to communicate with msg passing server.
    * @return the network status.
    */
   public int getNetworkStatus();
   
   /**
    * gets the sale type for the view
    * @return the sale type.
    */
   public int getSaleType();
   
   
   /**
    * Sets the network status to communicate with msg passing server.
    * @param networkStatus
    */
   public void setNetworkStatus(int networkStatus);
   
   /**
    * sets the sale type for the view
    * @param saleType
    */
   public void setSaleType(int saleType);
   
   /**
    * Views can be waiting to be retrieved to a kvs by an external event.
    * Flag them here so we know.
    */
   public void setIsWaiting(int value);
   
   /**
    * See documentation the setIsWaiting method.
    */
   public int isWaiting();
  
   /**
    * Used only in order summary.
    */
   public void setForceKVSDisplay(int forceKVSDisplay);
   
   /**
    * Used only in order summary.
    */ 
   public int getForceKVSDisplay();
   
   /**
    * Retrieves the order's date
    *
    */
   public int getSaleDate();
   
   /**
    * Sets the order's date
    *
    */
   public void setSaleDate(int saleDate);
   
   /**
    * Retrieves the order's time
    *
    */
   public int getSaleTime();   
   
   /**
    * Sets the order's time
    *
    */
   public void setSaleTime(int saleTime);   
   
   /**
    * Gets the flag that indicates the transaction kind
    * 
    * @return the transaction kind
    */
   public int getTransactionKind();
   
   /**
    * Sets the transaction kind
    * @param transactionKind
    */
   public void setTransactionKind(int transactionKind);

   /**
    * Set flag saying that the item_view objects in the itemView array were already
    * multiplied by the vm. It may be used only as an optimization if the vm made the 
    * multiplication and passed it to the ui. The ui must change the flag off if it modifies
    * one of the children item_views. Otherwise the data generated will be wrong.
    * @param vmChildrenMultiplied
    * @see #isVmChildrenMultiplied
    */
   public void setVmChildrenMultiplied(boolean vmChildrenMultiplied);

   /**
    * Returns current vm children multiplied flag. See method #setVmChildrenMultiplied documentation.
    * @return current flags value.
    * @see #setVmChildrenMultiplied
    */
   public boolean isVmChildrenMultiplied();
   
   /**
    * Clones the IView object and its IItemView objects.
    * @param cloneItems specifies if children items must be cloned. 
    */
   public IView clone(boolean cloneItems);
   /**
    * Defines the discount amount to be applied to the view.
    * @return BigDecimal representing the discount amount.
    */
   public BigDecimal getDiscountAmount();
   
   /**
    * Defines the discount amount to be applied to the view.
    * @param discountAmount
    */
   public void setDiscountAmount(BigDecimal discountAmount);
   
   /**
    * Discount id associated with this view (and related order)
    * @param discountId
    */
   public void setDiscountId(int discountId);
   /**
    * Discount id associated with this view (and related order)    
    */
   public int getDiscountId();
   
   /**
    * Sets time stamp in this view.
    * @param timeStamp
    */
   public void setTimeStamp(String timeStamp);
   /**
    * Gets time stamp of this view.
    * @return timeStamp
    */
   public String getTimeStamp();

   /**
    * Retrieves the forceKVSDisplay property
    * @return forceKVSDisplay, either KVS_DISPLAY_SALETYPE
    * or KVS_DISPLAY_ONTHEFLY
    */
   public int forceKVSDisplay();
   
   /**
    * Special Status assigned to this Sale, normally this will follow the same SpecialStatus 
    * from the first customer added to this order
    * @param specialStatus
    */
   public void setSpecialStatus(String specialStatus);
   /**
    * This is the read side of setSpecialStatus, and it holds a String rather than one of the int
    * status codes used elsewhere in this view.
    */
   public String getSpecialStatus();
   
   /**
    * Get the business day of the view
    * @return the business day of the view
    */
   public String getBusinessDay();
   
   /**
    * Set the business day of the view
    * @param bday the business day 
    */
   public void setBusinessDay(String bday);
   
   /**
    * returns the production home of the view.
    */
   public String getProductionHome();
   /**
    * sets the production home of the view.
    */
   public void setProductionHome(String productionHome);
      
   /**
    * Sets the Store id
    * @param string store id
    */
   public void setStoreId(String string);
   /**
    * Returns the Store id
    * @return store id
    */
   public String getStoreId();

   /**
    * Sets the integration Id for this view
    * @param storeLegacyId integration id
    */
   public void setStoreLegacyId(String storeLegacyId);
   /**
    * Returns the integration Id for this view
    * @return integration id
    */
   public String getStoreLegacyId();

   /**
    * This method sets item params in item view
    * @param map The map passed to UI
    */
   public void setCustomInfo(Map map);
   
   /**
    * Sets the RoundingDiff value of this view
    * @param roundingDiff the RoundingDiff value
    */
   public void setRoundingDiff(BigDecimal  roundingDiff);

   /**
    * Gets the RoundingDiff value
    * @return the RoundingDiff value
    */
   public BigDecimal getRoundingDiff();

   /**
    * String containing the currency to be used for this view
    */
   public String getSelectedCurrency();

   /**
    * String containing the currency to be used for this view
    */
   public void setSelectedCurrency(String currencyId);
   
   /**
    * @return the booth the order was from
    */
   public int getBooth();

   /**
    * @param booth the booth number from where the order was placed from
    */
   public void setBooth(int booth);
   
   /**
    * Sets the customer id for a fast prepayment order
    */
   public void setFoeCustomerId(String fpcId);
   /**
    * Returns the id stored by setFoeCustomerId, which is documented there as applying to fast
    * prepayment orders.
    */
   public String getFoeCustomerId();
}
