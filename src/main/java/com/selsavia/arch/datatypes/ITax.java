package com.selsavia.arch.datatypes;

/**
 * This object contains rate of extra taxes to be set by product
 * Usage of variable <tt>TAXCODE</tt> to assure the bijectivity between the
 * implemented TAXCODE types and the constants.
 * 
 * <br><br><b>Organization chart:</b><br>
 * <ul type="circle">
 * <li>types, constants, public fields</li>
 * <li>public methods</li> 
 * </ul>
 * </p>
 */
public interface ITax {

    /*
     * TAXCODE TYPES
     * These constants are used for setting a fixed amount/percentage
     * or the fiscal printer tax settings.
     * They must be numbered as a gap-free and ascending sequence starting from 0,
     * as these values are used to select entities from the array TAXCODE.
     */

    /** Never provide a selection for the user during a sale (constant value=0) */
    public static final int ALWAYS = 0;

    /** Provide an optional selection for the user during a sale (constant value=1) */
    public static final int OPTIONAL = 1;

    /** No selection is possible (constant value=2) */
    public static final int NEVER = 2;

    /** Tax for storenumber/plu sent to fiscal printer (constant value=3) */
    public static final int FISCAL_PRINTER_TAXED = 3;

    /**
     * Setter for the taxcode
     * @param taxCode : new taxcode
     */
    public void setTaxCode(int taxCode);

    /** 
     * Getter for the taxcode
     * @return the taxcode
     */
    public int getTaxCode();

    /**
     * Setter for the tax rule
     * @param rule : new tax rule
     */
    public void setRule(int rule);
    
    /**
     * Getter for the rule (calculator) to be used
     * @return the tax calculator
     */
    public int getRule();

    /**
     * Setter for the entry of the tax
     * @param entry : new entry of the tax
     */
    public void setEntry(String entry);
    
    /**
     * Getter for the entry to be used
     * @return the entry
     */
    public String getEntry();

    /** String array containing all TAXCODE values */
    public static final String[] TAXCODE = {"ALWAYS", // constant value 0
                                            "OPTIONAL", // 1
                                            "NEVER", // 2
                                            "FISCAL_PRINTER_TAXED"}; // 3

    /*
     * END: TAXCODE TYPES
     */

    //Numeric
    /** Tax calculator using predefined flat rate */
    public static final int FLAT = 0;
    /** Alcohol Tax */
    public static final int EXCISE = 1;
    /** Value Added Tax */
    public static final int GST = 2;
    /** Per State Tax  */
    public static final int PST = 3;
    /** Value Added Tax */
    public static final int VAT = 4;
    /** Australian Tax  */
    public static final int BREAK_TABLE = 5;
    /** Brazil/South Africa Tax  */
    public static final int FISCAL_PRINTER = 6;
    /** Chain Tax */
    public static final int TAX_CHAIN = 7;
    
    /**
     * RULE[n] names the calculator with code n; for example, RULE[FISCAL_PRINTER] is
     * "FISCAL_PRINTER" at index 6. TAXCODE works the same way for codes 0 to 3. A new rule or tax
     * code must take the next free number and be appended at that index, or names and codes drift
     * apart. A value outside 0 to 7 for getRule, or outside 0 to 3 for getTaxCode, has no name and
     * throws ArrayIndexOutOfBoundsException when used as an index.
     */
    public static final String[] RULE = {"FLAT",
                                         "EXCISE",
                                         "GST",
                                         "PST",
                                         "VAT",
                                         "BREAK_TABLE",
                                         "FISCAL_PRINTER",
                                         "TAX_CHAIN"};
}
