package com.selsavia.arch.datatypes;

public interface IDiscountTable
{

  /**
   * Tax options. Each value is also the index of its name in TAXOPTION, so TAXOPTION[REDUCE] is
   * "REDUCE".
   */
  static final int CALCULATE = 0;
  static final int REDUCE = 1;

  static final String[] TAXOPTION = {"CALCULATE", "REDUCE"};

  /**
   * Get the Id of the Discount Table
   *
   */
  public int getDiscountId();
  
  /**
   * Get the Discount Description
   *
   */
  public String getDiscountDescription();
  
  /**
   * Get the tax option for the sale item
   *
   */
  public int getTaxOption();

  
  /**
  * Set the Id of the Discount Table
  *
  */
  public void setDiscountId(int iDiscountId);
  
  /**
   * Set the Discount Description
   *
   */
  public void setDiscountDescription(String sDiscountDescription);
  
  /**
   * Set the tax option for the sale item
   *
   */
  public void setTaxOption(int iTaxOption);

  
  
}
