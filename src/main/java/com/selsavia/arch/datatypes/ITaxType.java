package com.selsavia.arch.datatypes;

import java.math.BigDecimal;

/**
 * This object contains rate of extra taxes to be set by product
 * Usage of variables <tt>TAXCALCTYPE</tt>, <tt>TAXBASIS</tt>, <tt>ROUNDING</tt> and
 * <tt>STATUSCODE</tt> to assure the bijectivity between the implemented types and the constants.
 * <br><br><b>Organization chart:</b><br>
 * <ul type="circle">
 * <li>types, constants, public fields</li>
 * <li>public methods</li> 
 * </ul>
 * </p>
 */
public interface ITaxType {

    /*
     * TAXRATETYPE TYPES
     * These constants are used for a value or set object method to define
     * how to calculate the tax rate depending on it
     * They are numbered as a gap-free and ascending sequence starting from 0,
     * as these values are used to select entities from the array TAXCALCTYPE.
     */

    /** Return the calculation of the tax from the rate(constant value=0) */
    public static final int FROM_HUNDRED = 0;

    /** Return the calculation of the tax in the rate (constant value=1) */
    public static final int IN_HUNDRED = 1;

    /** String array containing all TAXCALCTYPE values */
    public static final String[] TAXCALCTYPE = {"FROM_HUNDRED", // constant value 0
                                            "IN_HUNDRED"}; //1

    /*
     * END: TAXRATETYPE TYPES
     */

    /*
     * TAXRATETYPE BASIS
     * These constants are used for a value or set object method to define
     * how to calculate the tax rate depending on it
     * They are numbered as a gap-free and ascending sequence starting from 0,
     * as these values are used to select entities from the array TAXBASIS.
     */

    /** Return the calculation of the tax from the gross (constant value=0) */
    public static final int GROSS_AMOUNT = 0;

    /** Return the calculation of the tax from the rate (constant value=1) */
    public static final int NET_AMOUNT = 1;

    /** Return the calculation of the tax from the NETNET (constant value=2) */
    public static final int NETNET_AMOUNT = 2;

    /** String array containing all TAXBASIS values */
    public static final String[] TAXBASIS = {"GROSS_AMOUNT", // constant value 0
                                             "NET_AMOUNT", // 1
                                             "NETNET_AMOUNT"}; // 2

    /*
     * END: TAXRATETYPE BASIS
     */

    /*
     * Rate types.
     * These constants are used for a value or set object method to define
     * the rounding method (note that the '2' and '3' are not used)
     * They are numbered as an ascending sequence starting from 0,
     * as these values are used to select entities from the array ROUNDING.
     */

    /** Return the tax amount rounded half-even (constant value=6) */
    public static final int ROUND_HALF_EVEN = 6;

    /** Return the tax amount rounded half-up (constant value=4) */
    public static final int ROUND_HALF_UP = 4;

    /** Return the tax amount rounded up (constant value=0) */
    public static final int ROUND_UP = 0;

    /** Return the tax amount rounded down (constant value=1) */
    public static final int ROUND_DOWN = 1;

    /** Return the tax amount rounded half-down (constant value=5) */
    public static final int ROUND_HALF_DOWN = 5;

    /** String array containing all ROUNDING values */
    public static final String[] ROUNDING = {"ROUND_UP",
                                             "ROUND_DOWN",
                                             null,
                                             null,
                                             "ROUND_HALF_UP",
                                             "ROUND_HALF_DOWN",
                                             "ROUND_HALF_EVEN"};    

    /*
     * Defines the tax rate status.
     * These constants are used for a value or set object method to define
     * the status. 
     */

    /** the TAXRATE is inactive (constant value=0) */
    public static final int INACTIVE = 0;

    /** the TAXRATE is active (constant value=1) */
    public static final int ACTIVE = 1;
    
    /** the TAXRATE is suspended (constant value=2) */
    public static final int SUSPENDED = 2;

    /** String array containing all STATUSCODE values */
    public static final String[] STATUSCODE = {"INACTIVE", // constant value 0
                                               "ACTIVE", // 1
                                               "SUSPENDED"}; // 2

    /**
     * Every code set on this type indexes its name array: TAXCALCTYPE covers 0 to 1, TAXBASIS 0 to
     * 2, STATUSCODE 0 to 2 and ROUNDING 0 to 6. ROUNDING keeps null at 2 and 3 so that
     * ROUND_HALF_EVEN lands at index 6, and those two codes have no name here. The rounding codes
     * equal BigDecimal's int constants ROUND_UP 0, ROUND_DOWN 1, ROUND_HALF_UP 4, ROUND_HALF_DOWN
     * 5 and ROUND_HALF_EVEN 6, where 2 and 3 mean ceiling and floor. The rate is a fraction, not a
     * percent: 7% is 0.07, and 0.15 times 20.00 is 3.00.
     */
    public String getTaxId();
    public void setTaxId(String tax);

    //Returns the rate of the actual taxtype (0.15 means 15% tax rate)
    public BigDecimal getTaxRate();

    // Set the tax rate (15% tax rate is set by 0.15)
    public void setTaxRate(BigDecimal rate);

    /**
     * Getter for the status of the taxtype (see the definitions on top of this interface)
     * @return the status code
     */
    public int getStatusCode();

    /**
     * Setter for the statuscode
     * @param statusCode the status code ( see the definitions on top of this interface)
     */
    public void setStatusCode(int statusCode);

    /**
     * Getter for the taxbasis
     * @return the tax basis ( see the definitions on top of this interface)
     */
    public int getTaxBasis();

    /**
     * Setter for the taxbasis
     * @param taxBasis the tax basis
     */
    public void setTaxBasis(int taxBasis);

    /**
     * Getter for the precision of the taxtype
     * @return the precision
     */
    public int getPrecision();

    /**
     * Setter for the precision of the taxtype
     * @param nbr the precision
     */
    public void setPrecision(int nbr);

    /**
     * Setter for the calculation method of the taxtype
     * @param taxCalcType the calculation method
     */
    public void setTaxCalcType(int taxCalcType);

    /**
     * Getter for the rounding of the taxtype
     * @return the rounding
     */
    public int getRounding();

    /**
     * Setter for the rounding mode (see the ROUNDING definitions on top of this interface)
     * @param nbr the rounding mode
     */
    public void setRounding(int nbr);

    /**
     * Getter for the calculation method of the taxtype
     * @return the calculation method
     */
    public int getTaxCalcType();

}
