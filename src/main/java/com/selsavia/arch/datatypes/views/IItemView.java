package com.selsavia.arch.datatypes.views;

import com.selsavia.pos.core.ordersummary.IAmount;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * All Item view types used as a base for the view management algorithms.
 * 
 */
public interface IItemView extends IAmount {
   
   /** View types to build xml text **/
   public static final int TYPE_RECIPE = 0;
   /**
    * TYPE_ values are the consecutive ints 0 to 4, so each names a single type and they cannot be
    * combined with |.
    */
   public static final int TYPE_ADD = 1;
   public static final int TYPE_COMMENT = 2;
   public static final int TYPE_CHOICE = 3;
   public static final int TYPE_AUTO_CONDIMENT = 4;
   
   /**
    * SHOW_ values are distinct powers of two, so they can be combined and tested as bits:
    * SHOW_NO_PRICE | SHOW_SIGNAL_TIP is 6, and 6 & SHOW_DEFAULT is 0.
    */
   public static final int SHOW_DEFAULT = 1;
   public static final int SHOW_NO_PRICE = 2;
   public static final int SHOW_SIGNAL_TIP = 4;      
    
   /**
    * Returns the color used when this view type should be displayed
    * 
    */
   public String getColorRGB();

   /**
    * Checks if the view is the current one
    * 
    */
   public boolean isCurrentSelected();

   /**
    * Gets a description of the view 
    */
   public String getDescription();

   /**
    * Returns the hierarchical level of the view
    */
   public int getLevel();

   /**
    * Gets the quantity to view
    */
   public int getQuantity();

   /**
    * Gets the UnitPrice to view
    */
   public BigDecimal getUnitPrice();
   /**
    * Gets the total value to view
    */
   public BigDecimal getTotalPrice();
   
   /**
    * Sets the color used when this view type should be displayed
    * @param colorRGB
    *           string with the rgb code
    */
   public void setColorRGB(String colorRGB);

   /**
    * Checks if the view is the next view for the element related being served
    * 
    * @param currentSelected
    *           boolean indicates if the view is the current or next view
    */
   public void setCurrentSelected(boolean currentSelected);

   /**
    * Sets a description of the view
    * @param description
    *           string that describes the view
    */
   public void setDescription(String description);

   /**
    * Sets the hierarchical level of the view
    */
   public void setLevel(int level);

   /**
    * Sets the quantity to view
    */
   public void setQuantity(int quantity);

   /**
    * Sets the UnitPrice to view
    */
   public void setUnitPrice(BigDecimal unitPrice);
   /**
    * Sets the Foreign UnitPrice to view
    */
   public void setForeignUnitPrice(BigDecimal foreignUnitPrice);
   /**
    * Gets the Foreign UnitPrice to view
    */ 
   public BigDecimal getForeignUnitPrice();
   
   /**
    * Sets the Foreign product price to view
    */
   public void setForeignProductPrice(BigDecimal foreignProductPrice);
   /**
    * Gets the Foreign product price to view
    */ 
   public BigDecimal getForeignProductPrice();
   
   /**
    * Sets the total value to view
    */
   public void setTotalPrice(BigDecimal totalPrice);
   /**
    * Sets the Foreign total value to view
    */
   public void setForeignTotalPrice(BigDecimal totalPrice);
   /**
    * Gets the Foreign total value to view
    */   
   public BigDecimal getForeignTotalPrice();

   /**
    * Gets the item code
    */
   public String getItemCode();

   /**
    * Sets the item code
    */
   public void setItemCode(String itemCode);

   /**
    * To make this item view be also an XML item, it must return an XML
    * representation for itself.
    * 
    * @param itemBuffer
    *           string buffer that will receive the result of the process
    */
   public void toXML(StringBuffer itemBuffer);

   /**
    * To compare item views inside a list of items you must sort them using the order
    * value. This call returns that order value for this view.
    * 
    * @return the view's order value
    */
   public int getDisplayOrder();
   

   /**
    * This value indicates if you want to show this item in a header row or in a general row.
    * 
    * @return display group (view type)
    */
   public int getDisplayGroup();

   /**
    * This value indicates if you want to show this item in a header row or in a general row.
    * 
    * @param i
    *           display group (view type)
    */
   public void setDisplayGroup(int i);

   /**
    * To compare item views inside a list of items you must sort them using the order
    * value. This call sets that order value for this view.
    * 
    * @param i
    *           view order value
    */
   public void setDisplayOrder(int i);
   
   /**
    * This value indicates the type of this product, for instance: Normal product, promo
    * product...
    * 
    * @return product type
    */
   public int getProductType();
   
   /**
    * This value indicates the type of this product, for instance: regular product, promo
    * product...
    * 
    * @param productType
    *           product type
    */
   public void setProductType(int productType);

   /**
    * This value indicates if this product was part of any promotion applied
    * 
    * @return promo quantity
    */
   public int getQuantityPromo();

   /**
    * This value indicates if this product was part of any promotion applied and
    * is changed by a sales operation
    * 
    * @return true if the quantity was changed
    */
   public boolean getQuantityChanged();

   /**
    * This value indicates the quantity used of this product in any promotion
    * applied to this
    * 
    * @param quantityPromo
    *           promo quantity
    */
   public void setQuantityPromo(int quantityPromo);

   /**
    * Set promo quantity for a indexed field (promotion 1, promotion 2, etc)
    * @param qty quantity
    * @param promotionIndex index
    */
   public void setQuantityPromo(int qty, int promotionIndex);


   /**
    * This value indicates if this product was part of any promotion applied and
    * is changed by a sales operation
    * 
    * @param quantityChanged
    *            boolean 
    */
   public void setQuantityChanged(boolean quantityChanged);
   
   /**
    * This value is the internal reference to the product.
    * 
    * @param productCode
    *           product code
    */
   public void setProductCode(String productCode);

   /**
    * This value is the internal reference to the product.
    * 
    */
   public String getProductCode();

   /**
    * This value is the internal reference to the product to do the item sale view.
    * 
    * @param showWay
    *           Show Way
    */
   public void setShowWay(int showWay);

   /**
    * This value is the internal reference to the product to do the item sale view.
    * 
    */
   public int getShowWay();

   /**
    * Method to add an attribute to this viewItem 
    *  
    * @param classLabel
    *           class label of the attribute
    * @param label
    *           label value
    * @param attributes
    *           further attributes
    */
   public void setViewAttribute(String classLabel, String label, Map attributes);
   
   /** 
    * As in ItemAttributes, a tax Id is suposed to be used to determines the item tax.
    *    
    * @return tax Id  
    */
   public int getTaxId();
   
   /** 
    * As in ItemAttributes, a tax Id is suposed to be used to determines the item tax.
    */
   public void setTaxId(int taxId);
   
   /**
    * Marks the view as from grill or not.
    */
   public void setGrillLine(boolean isGrillLine);
   
   /**
    * Checks the view to see if it is from grill or not.
    */
   public boolean isGrillLine();
   
   /**
    * Sets the product family group within the view context - to
    * be used in vm computations
    */
   public void setFamilyGroup(int familyGroup);
   
   /**
    * Gets the product family group within the view context - to
    * be used in vm computations
    */
   public int getFamilyGroup();
   
   /**
    * Marks the product special modifiers Eg: AH MEAL, TILL IS, Unlimited BFAST
    */
   public void setSpecialModifiers(int specialModifiers);
   
   /**
    * Gets the special modifiers
    */
   public int getSpecialModifiers();
   
   /**
    * Marks the component minimum quantity
    */
   public void setComponentMinQtd(int minQtd);
   
   /**
    * Gets the component minimum quantity
    */
   public int getComponentMinQtd();
   
   /**
    * Marks the component maximum quantity
    */
   public void setComponentMaxQtd(int maxQtd);
   
   /**
    * Gets the product maximum quantity
    */
   public int getComponentMaxQtd();
   
   /**
    * Marks the product default quantity
    */
   public void setComponentDefaultQtd(int defaultQtd);
   
   /**
    * Gets the product default quantity
    */
   public int getComponentDefaultQtd();
   
   /**
    * Sets the Long Name of Item Details
    * @param detailedName
    * */
   public void setLongName(String detailedName);
   
   /**
    * Gets the Long Name of Item 
    */
   public String getLongName();
   
   /**
    * Gets the total promotional quantities applied to this item view.
    * @return array of promo qtds
    * [0] - promotion 1
    * [1] - promotion 2
    * [2] - promotion 3
    * [3] - promotion 4
    */
   public int[] getPromoQuantities();
   
   /**
    * Keeps the amount of grilled items before this ItemView was "splitted"
    */
   public void setGrilledQuantity(int grilledQuantity);

   /**
    * getGrilledQuantity
    */
   public int getGrilledQuantity();
   
   /**
    * Gets the total tax
    */
   public BigDecimal getTotalTax();
   
   /**
    * Sets the total tax
    * @param totalTax Total tax amount associated with this item view
    */
   public void setTotalTax(BigDecimal totalTax); 
	    
   /**
    * Gets the items associated with this item view
    * @return the list of IItemView associated
    */
   public List getItems();
   
   /**
    * Sets the day part for an item view
    * @param theDayPartId the day part id
    */
   public void setDayPart(int theDayPartId);
   
   /**
    * Gets the day part for an item view
    * @return the day part id
    */
   public int getDayPart();
   
   /**
    * Sets the product price for an item view
    * @param productPrice
    */
   public void setProductPrice(BigDecimal productPrice);
   
   /**
    * Gets the product price for an item view
    * @return the product price
    */
   public BigDecimal getProductPrice();

   /**
    * Clones IItemView objects.
    * @param cloneItems specifies if children items must be cloned. 
    */   
   public IItemView clone(boolean cloneItems);

   /**
    * Splits the current view item, setting the new quantity field.
    * The children or any other inner object are not duplicated.
    * 
    * @param newQuantity the quantity that will become the view quantity.
    * @return a new view with quantity equals to current quantity minus newQuantity
    *    
    */
   public IItemView split(int newQuantity);
   
  /**
   * Determines whether this item view has a child item
   * marked as a grilled item.
   */
   public boolean hasGrilledChild();
   
   /**
    * Checks whether the item view is an auto condiment
    */
   public boolean isAutoCondiment();

   /**
    * Marks the item view as an auto condiment or not
    */
   public void setAutoCondiment(boolean autoCondiment);


   /**
    * Gets the auto condiment display text
    */
   public String getACDisplay();

   /**
    * Sets the auto condiment display text
    * @param acDisplay
    */
   public void setACDisplay(String acDisplay);

   /**
    * Checks whether the item was changed after being served
    */
   public boolean isChgAfterServed();
   
   /**
    * Marks whether the item was changed after being served
    * 
    * @param chgAfterServed
    */
   public void setChgAfterServed(boolean chgAfterServed);
   
   /**
    * AD Output Engine especific Item View total price.
    * 
    * @param adUnitPrice
    */
   public void setADTotalPrice(BigDecimal adUnitPrice);

   /**
    * AD Output Engine Item View total tax.
    * 
    * @param adTotalTax
    */
   public void setADTotalTax(BigDecimal adTotalTax);
   
   /**
    * BP output item price
    * @param bpTotalPrice
    */
   public void setBPTotalPrice(BigDecimal bpTotalPrice);
   
   /**
    * BP output tax
    * @param bpTotalTax
    */
   public void setBPTotalTax(BigDecimal bpTotalTax);
   
   /**
    * Add a custom parameter to the item view.
    * @param key
    * @param value
    */
   public void addCustomParameter(String key, String value);
   
  /**
   * Get and set the DT name of item.
   */
   public String getDtName();
   public void setDtName(String dtName);
   
   /**
    * Get and set the amount of Soldby promotion for an item
    */
   public int getSoldByPromotion();
   /**
    * This amount is a single int count, kept apart from the per-promotion counts set by
    * setQuantityPromo and read by getPromoQuantities.
    */
   public void setSoldByPromotion(int amount);
}
