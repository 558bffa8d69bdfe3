package com.selsavia.arch.datatypes;

import java.util.BitSet;

/**
 * This is the interface representation of one or more Tender flags. It
 * provides constants for the flag bits, and access to the values.
 * <br><br><b>Organization chart:</b><br>
 * 1) Constants;<br>
 * 2) Method's definitions (get and set)
 * </p>
 */

public interface ITenderFlags {

    /*
   * Numeric values
   * These constants are used for a specific flags and they are numbered as a gap-free 
   * and ascending sequence starting from 0, as these values are used to select 
   * entities from the array TENDERFLAG.
   */

    public static final String[] TENDERFLAG = {"NOT_OPEN_DRAWER", // constant value 0
                                               "INCLUDE_IN_DEPOSIT", // 1
                                               "IS_BANK_CHECK", // 2
                                               "NO_SKIM", //3
                                               "NOT_CLOSE_SALE" //4
    };

    /** The tender does not automatically generate a DRAWER command (constant value=0) */
    public static final int NOT_OPEN_DRAWER = 0; 
    /** 
     * The tender needs to be in a bag for deposit at the end of the shift (constant value=1)
     */
    public static final int INCLUDE_IN_DEPOSIT = 1;

    /** The tender is a cheque (constant value=2) */
    public static final int IS_BANK_CHECK = 2;

    /** Preventing this tender from being skimmed (constant value=3) */
    public static final int NO_SKIM = 3;
    
    /** The tender does not close the sale (constant value=4) */
    public static final int NOT_CLOSE_SALE = 4;

    /**
   * Getter for the current tender flags
   * @return BitSet (@see java.util.BitSet()) of the currents flags for this tender.
   */
    public BitSet getTenderFlag();

    /**
   * Setter for the tender flag.
   * @param tenderflag : set the bits of tender flag according to your own needs.
   */
    public void setTenderFlag(BitSet tenderflag);
}
