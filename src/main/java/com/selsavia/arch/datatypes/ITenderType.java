package com.selsavia.arch.datatypes;

import com.selsavia.arch.config.wrappers.TenderChange;
import com.selsavia.arch.config.wrappers.TenderFlags;

/**
 * This is the interface representation of a tender type. It
 * provides constants for the more commonly used tender types, and access to
 * the values.
 * <br><br><b>Organization chart:</b><br>
 * 1) Constants;<br>
 * 2) Method's definitions (get and set)
 * </p>
 */

public interface ITenderType {
    /*
   * Defines the tender status.
   * These constants are used for a value or set object method to define
   * the status. 
   * These constants are used for a specific flags and they are numbered as a gap-free 
   * and ascending sequence starting from 0, as these values are used to select 
   * entities from the array STATUSCODE.
   */

    /** the TENDER is inactive (constant value=0) */
    public static final int INACTIVE = 0;

    /** the TENDER is active (constant value=1) */
    public static final int ACTIVE = 1;

    /** String array containing all Tender values */
    public static final String[] STATUSCODE = {"INACTIVE", // constant value 0
                                               "ACTIVE"}; // 1

    /*
   *Defines the behavior of completed transactions when they are of a type that this Tender Type can pay.
   * These constants are numbered as a gap-free and ascending sequence starting from 0, 
   * as these values are used to select entities from the array TAXOPTION.
   */

    /** the taxes are calculated (constant value=0). This is the default */
    public static final int CALCULATE = 0;

    /** Reduced by the tax portion in Menu only. */
    public static final int REDUCE = 1;

    /** String array containing all TAXOPTION values */
    public static final String[] TAXOPTION = { "CALCULATE", // constant value 0
                                               "REDUCE"};// 1
    
    /** String array containing all SUBTOTAL values */
    public static final String[] SUBTOTALOPTION = { "CALCULATE", // constant value 0
                                               			"REDUCE"};// 1
    

    /** the TENDER is the native currency */
    public static final int TENDER_NATIVE = 0;

    /** the TENDER is a foreign currency */
    public static final int TENDER_FOREIGN_CURRENCY = 1;

    /** the actual tender do accept other payment */
    public static final int TENDER_OTHER_PAYMENT = 2;

    /** the actual tender do accept gift coupon */
    public static final int TENDER_GIFT_COUPON = 3;

    /** the actual tender do accept electronic payment */
    public static final int TENDER_ELECTRONIC_PAYMENT = 4;

    /** the actual tender do accept CREDIT */
    public static final int TENDER_CREDIT_SALES = 5;

    /** the actual tender do accept BOG */
    public static final int TENDER_BOG = 6;

    /** Array containing all possible tender categories (string values) */
    public static final String[] TENDERCATEGORY = { "TENDER_NATIVE", //constant value 0
                                                    "TENDER_FOREIGN_CURRENCY", // 1
                                                    "TENDER_OTHER_PAYMENT", // 2
                                                    "TENDER_GIFT_COUPON", // 3
                                                    "TENDER_ELECTRONIC_PAYMENT", //4
                                                    "TENDER_CREDIT_SALES", //5
		                                    "TENDER_BOG" //6
    };

    /** Tender id of the ticket tender */
    public static final String TENDER_ID_TICKET = "TICKET";

    /**
   * Getter for the behavior to taxes
   * @return the tax option (pre-defined values defined above)
   */
    public int getTaxOption();

    /**
     * Getter for the behavior to subtotal
     * @return the subtotal option (pre-defined values defined above)
     */
      public int getSubtotalOption();
    
    
    /**
   * Getter for the tender id
   * @return the id of the tender (as TLOG id)
   */
    public String getTenderId();

    /**
   * Setter for the behavior to taxes
   * @param taxOption set the actual rebate for this tender (in percentage).
   * Note: At this moment will solution will use numerical values to identify different types of 
   * rebate
   */
    public void setTaxOption(int taxOption);

    /**
     * Setter for the behavior to subtotal
     * @param subTotalOption set the actual rebate subtotal
     * Note: At this moment will solution will use numerical values to identify different types of 
     * rebate
     */
      public void setSubtotalOption(int subTotalOption);
    
    /**
   * Setter for the TLOG tender id
   * @param tenderId id of the tender (as TLOG format)
   */
    public void setTenderId(String tenderId);

    /**
   * Getter for the status of the tender
   * @return the status value (pre-defined values defined above)
   */
    public int getStatusCode();

    /**
   * Setter for the status of the tender
   * @param status pre-defined value for the status of the tender (defined above)
   */
    public void setStatusCode(int status);

    /**
   * Getter for the category of the tender
   * @return the category value (pre-defined values defined above)
   */
    public int getTenderCategory();

    /**
   * Setter for the category value of the tender
   * @param category pre-defined value for the category of the tender (defined above)
   */
    public void setTenderCategory(int category);

    /**
   * Setter for all tender flags.
   * @param tenderFlag the tender flags
   * Please have a look at TenderFlags wrapper for further details
   */
    public void setTenderFlags(TenderFlags tenderFlag);

    /**
   * Getter for the tender flags
   * @return all tender flags (TenderFlags instance)
   */
    public TenderFlags getTenderFlags();

    /**
   * Getter for the change options
   * @return the tender type Change object
   * Tender type should have different effects in the final change depending on some 
   * attributes of this object.
   * Please have a look at TenderChange wrapper for further details
   */
    public TenderChange getTenderChange();

    /**
   * Setter for the change options
   * @param tenderChange the tender type Change object
   * Tender type should have different effects in the final change depending on some 
   * attributes of this object.
   * Please have a look at TenderChange wrapper for further details
   */
    public void setTenderChange(TenderChange tenderChange);

    /**
   * Getter for the name of the tender
   * @return name of the tender
   */
    public String getTenderName();

    /**
   * Setter for the tender name
   * @param tenderName name of the tender
   */
    public void setTenderName(String tenderName);

    /**
     * The code constants above double as indexes into their name arrays: STATUSCODE[ACTIVE] is
     * "ACTIVE", TAXOPTION[REDUCE] is "REDUCE", and TENDERCATEGORY[TENDER_BOG] is "TENDER_BOG" at
     * index 6. A new category must take code 7 and be appended at index 7, or names and codes
     * drift apart. A code outside an array throws ArrayIndexOutOfBoundsException when used as an
     * index. SUBTOTALOPTION carries the same two names as TAXOPTION, so subtotal options also use
     * codes 0 and 1. TENDER_NATIVE here is the int category 0, whereas
     * ISessionContext.TENDER_NATIVE is the String "1"; the two are not interchangeable. This
     * method returns a plain int, while the flags themselves are reached through getTenderFlags.
     */
    public int extractFlags();
}
