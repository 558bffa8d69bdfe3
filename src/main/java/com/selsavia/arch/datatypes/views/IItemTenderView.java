package com.selsavia.arch.datatypes.views;

import com.selsavia.arch.datatypes.ITransactionTenderType;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * All item tender views implement this interface.
 */
public interface IItemTenderView extends ITransactionTenderType, Serializable {
   
    /**
     * Returns a identifier for the tender view. 
     * @return the string identifying the tender view.
     */    
    public String getId();
    
    /**
     * Returns the quantity of the tender
     * @return quantity of the tender view  
     */
    public int getQuantity();
    
    /**
     * Sets the item code for the tender view 
     * @param code string to set in the item code attribute
     */ 
    public void setCode(String code);
    
    /**
     * Gets a description of the view 
     * @return string that describes the view
     */
    public String getDescription();
    
    /**
     * Returns the tender amount value.
     * @return Total tender amount. 
     */ 
    public BigDecimal getLocalAmount();
    
    /**
     * Returns the tender amount (in foreign currency).
     * @return Total tender amount . 
     */ 
    public BigDecimal getForeignAmount();
    
    /**
     * Sets the tender amount value.
     * @param value Total tender amount 
     */ 
    public void setValue(BigDecimal value);
    
    /**
     * Sets the tender amount value (in foreign currency).
     * @param valueForeign Total tender amount value
     */ 
    public void setValueForeign(BigDecimal valueForeign);
    
    /**
     * Sets the exchange rate value.
     * @param exchange_rate Rate value
     */ 
    public void setExchangeRate(BigDecimal exchange_rate); 

    /**
     * Gets the exchange rate value.
     * @return Rate value
     */ 
    public BigDecimal getExchangeRate(); 

    /**
     * To make this item view be also an XML item, it must return an XML
     * representation for itself.
     * 
     * @param itemBuffer
     *            string buffer that will receive the result of the process
     */
    public void toXML(StringBuffer itemBuffer);
    
   /**
    * Returns the kind of the tender 
    * @return The kind
    */ 
    public int getKind();
    
    /**
     * Sets the kind of the tender
     * @param kind
     */     
     public void setKind(int kind);
     
     
     /**
      * Sets the Label of Tender can be added on to the View
      * @param classLabel
      * String of Label
      * @param label
      * String of Label
      */
     public void setTenderAttribute(String classLabel, String label);
     
    /** 
     * Gets the tax index when dual tax is used on this order item
     * @return String identifying the tax index
     */ 
    public String getFiscalIndex();

    /** 
     * Sets the tax index when dual tax is used on this order item
     * @param taxIndex String identifying the tax index
     */ 
    public void setFiscalIndex(String taxIndex);
    
    /** 
     * Gets the tender overriding id
     * @return String identifying the tender override index
     */ 
    public String getTenderOverringId();

    /** 
     * Gets the tender change id
     * @return String identifying the tender change
     */ 
    public String getTenderChangeId();
    
    /**
     * Gets the tender category Id
     * 
     * @return tender category Id
     */
    public int getTenderCategory();
    
    /**
     * Sets the tender category Id
     * @param tenderCategory category Id of the tender
     */
    public void setTenderCategory(int tenderCategory);
    
    /**
     * Sets the external payment auth
     * @param extAuth the external payment auth
     */
    public void setExtAuth(String extAuth);
    
    /**
     * Gets the external payment auth
     * @return extAuth the external payment auth
     */
    public String getExtAuth();
}
