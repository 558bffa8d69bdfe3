package com.selsavia.arch.datatypes;

/**
 * This object defines the change allowed for a selected tender.
 * The TYPE constants define how the change is handled.
 */

public interface ITenderChange {

    /*
     * TYPE
     * These constants will define the strategy to be used in order to calculate 
     * the change should be retrieved from the money value tendered
     * These constants are numbered as a gap-free and ascending sequence starting from 0,
     * as these values are used to select entities from the array TYPE.
     */

    /** TYPE = The tender will be stocked by the change (constant value=0) */
    public static final int CHANGE_WITH = 0;

    /** TYPE = The tender will keep all the change money (constant value=1) */
    public static final int KEEP_EXCESS = 1;

    /** TYPE = The exact amount has to be tendered (constant value=2) */
    public static final int EXACT_AMOUNT = 2;

    /** String array containing all possibles types of change */
    public static final String[] TYPE = {"CHANGE_WITH", // constant value 0
                                         "KEEP_EXCESS", // 1
                                         "EXACT_AMOUNT" // 2                                     
    };
    /*
     * END: TYPE
     */

    /**
     * Getter for the id of the PLU related to (used during printing)
     * @return the PLU related
     */
    public String getId();

    /**
     * Getter for the tender change type (constants defined above)
     * @return the tender change type
     */
    public int getType();

    /**
     * Getter for the type of rounding method allowed.
     * @return whether the change is rounded to the minimum amount
     */
    public boolean getRoundToMinAmount();

    /**
     * Setter for the value of the tender change type ( constants defined above)
     * @param tenderChangeType : new value for the tender change type
     */
    public void setType(int tenderChangeType);

    /**
     * Setter for the id of the PLU to related.
     * @param plu : id of the PLU.
     */
    public void setId(String plu);

    /**
     * Setter for the roundToMinAmount of the tender.
     * @param roundToMinAmount : whether the change is rounded to the minimum amount.
     */
    public void setRoundToMinAmount(boolean roundToMinAmount);
}
