package com.selsavia.arch.datatypes;

/**
 * This object contains some options for taxes.
 * Usage of variables <tt>MENUPRICEBASIS</tt> and <tt>CALCULATIONTYPE</tt> to assure
 * the bijectivity between the implemented types and the constants.
 * 
 * <br><br><b>Organization chart:</b><br>
 * <ul type="circle">
 * <li>types, constants, public fields</li>
 * <li>public methods</li> 
 * </ul>
 * </p>
 */
public interface ITaxDefinition {

    /*
     * MENUPRICEBASIS TYPES
     * These constants are used for a value or set object method.
     * They are numbered as a gap-free and ascending sequence starting from 0,
     * as these values are used to select entities from the array MENUPRICEBASIS.
     */

    /** Entry of price is gross (constant value=0) */
    public static final int GROSS = 0;

    /** Entry of price is shown without taxes (constant value=1) */
    public static final int NET = 1;

    /** String array containing all MENUPRICEBASIS values */
    public static final String[] MENUPRICEBASIS = {"GROSS", // constant value 0
                                                   "NET"}; // 1

    /*
     * END: MENUPRICEBASIS TYPES
     */

    /*
     * CALCULATATION TYPES
     * These constants are used for setting the calculation type
     * They are numbered as a gap-free and ascending sequence starting from 0,
     * as these values are used to select entities from the array CALCULATIONTYPE.
     */

    /** Return the calculation per item (constant value=0) */
    public static final int BY_ITEM = 0;

    /** Return a summary calculation of the total (constant value=1) */
    public static final int BY_TOTAL = 1;

    /** String array containing all CALCULATIONTYPE values */
    public static final String[] CALCULATIONTYPE = {"BY_ITEM", // constant value 0
                                                    "BY_TOTAL"}; // 1
    /*
     * END: CALCULATATION TYPES
     */

    /**
     * Getter for the menuprice basis (see the constants
     * defined on top of this interface)
     * @return MenuPriceBasis
     */
    public int getMenuPriceBasis();

    /**
     * Setter for the menuprice basis
     * @param menuPriceBasis (see the constants
     * defined on top of this interface)
     */
    public void setMenuPriceBasis(int menuPriceBasis);
    
    /**
     * Getter for the calculation type  (see the constants
     * defined on top of this interface)
     * @return CalculationType
     */
    public int getCalculationType();

    /**
     * Setter for the calculation type  (see the constants
     * defined on top of this interface)
     * @param calculationType
     */
    public void setCalculationType(int calculationType);
}
