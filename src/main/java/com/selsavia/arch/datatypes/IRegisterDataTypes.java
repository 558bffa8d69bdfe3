/*
 * Names the kinds of register data kept in the register history three ways: an integer code, a
 * one-bit mask and a string name. The three arrays at the end are parallel, so index i of
 * DATA_TYPES, DATA_TYPES_STR and DATA_TYPE_MASKS describes the same kind. This lets a caller turn
 * a code into its name or mask by plain indexing.
 */
package com.selsavia.arch.datatypes;

/**
 * Register data to be saved in the register history
 */
public interface IRegisterDataTypes {
    /**
     * Codes run from 0 to 19 with no gaps, so each code is also its own index into the arrays
     * below.
     */
    public static final int CASH = 0;
    public static final int PMIX = 1;
    public static final int HOURLYSALES = 2;
    public static final int SOS = 3;
    public static final int VIEW = 4;
    public static final int CUSTOM = 5;
    public static final int PRODS = 6;
    public static final int PRODSFULL = 7;
    public static final int PRODUCTDB = 8;
    public static final int NAMESDB = 9;
    public static final int REGISTERHISTORY = 10;
    public static final int LIGHTCASH = 11;
    public static final int LIGHTPMIX = 12;
    public static final int LIGHTHOURLYSALES = 13;
    public static final int DETAILED_SOS = 14;
    public static final int FOREIGNCASH = 15;
    public static final int FOREIGNLIGHTHOURLY = 16;
    public static final int FOREIGNPMIX = 17;
    public static final int WAYSTATION_STATUS = 18;
    public static final int STORE_STATUS = 19;

    /**
     * Each mask is 1 shifted left by the matching code, so masks can be ORed into one int and
     * tested with AND; for example CASH_MASK | SOS_MASK is 0x00009, and a test of that against
     * PMIX_MASK gives 0.
     */
    public static final int CASH_MASK = 0x00001;
    public static final int PMIX_MASK = 0x00002;
    public static final int HOURLYSALES_MASK = 0x00004;
    public static final int SOS_MASK = 0x00008;
    public static final int VIEW_MASK = 0x00010;
    public static final int CUSTOM_MASK = 0x00020;
    public static final int PRODS_MASK = 0x00040;
    public static final int PRODSFULL_MASK = 0x00080;
    public static final int PRODUCTDB_MASK = 0x00100;
    public static final int NAMESDB_MASK = 0x00200;
    public static final int REGISTERHISTORY_MASK = 0x00400;
    public static final int LIGHTCASH_MASK = 0x00800;
    public static final int LIGHTPMIX_MASK = 0x01000;
    public static final int LIGHTHOURLYSALES_MASK = 0x02000;
    /**
     * Pairs with DETAILED_SOS, code 14: 1 << 14 is 0x04000.
     */
    public static final int DETAILEDSOS_MASK = 0x04000;
    public static final int FOREIGNCASH_MASK = 0x08000;
    public static final int FOREIGNLIGHTHOURLY_MASK = 0x10000;
    public static final int FOREIGNPMIX_MASK = 0x20000;
    public static final int WAYSTATION_STATUS_MASK = 0x40000;
    public static final int STORE_STATUS_MASK = 0x80000;
    
    /**
     * Element i equals i, so DATA_TYPES[FOREIGNPMIX] is 17.
     */
    public final int[] DATA_TYPES = {
            CASH,
            PMIX,
            HOURLYSALES,
            SOS,
            VIEW,
            CUSTOM,
            PRODS,
            PRODSFULL,
            PRODUCTDB,
            NAMESDB,
            REGISTERHISTORY,
            LIGHTCASH,
            LIGHTPMIX,
            LIGHTHOURLYSALES,
            DETAILED_SOS,
            FOREIGNCASH,
            FOREIGNLIGHTHOURLY,
            FOREIGNPMIX,
            WAYSTATION_STATUS,
            STORE_STATUS
    };
    
    /**
     * Spelled like the code constants, so a name found here at index i maps back to code i.
     */
    public final String[] DATA_TYPES_STR = {
            "CASH",
            "PMIX",
            "HOURLYSALES",
            "SOS",
            "VIEW",
            "CUSTOM",
            "PRODS",
            "PRODSFULL",
            "PRODUCTDB",
            "NAMESDB",
            "REGISTERHISTORY",
            "LIGHTCASH",
            "LIGHTPMIX",
            "LIGHTHOURLYSALES",
            "DETAILED_SOS",
            "FOREIGNCASH",
            "FOREIGNLIGHTHOURLY",
            "FOREIGNPMIX",
            "WAYSTATION_STATUS",
            "STORE_STATUS"
    };
    
    /**
     * A new data kind needs an entry at the same position in all three arrays, or the lookups go
     * out of step.
     */
    public final int[] DATA_TYPE_MASKS = {
            CASH_MASK,
            PMIX_MASK,
            HOURLYSALES_MASK,
            SOS_MASK,
            VIEW_MASK,
            CUSTOM_MASK,
            PRODS_MASK,
            PRODSFULL_MASK,
            PRODUCTDB_MASK,
            NAMESDB_MASK,
            REGISTERHISTORY_MASK,
            LIGHTCASH_MASK,
            LIGHTPMIX_MASK,
            LIGHTHOURLYSALES_MASK,
            DETAILEDSOS_MASK,
            FOREIGNCASH_MASK,
            FOREIGNLIGHTHOURLY_MASK,
            FOREIGNPMIX_MASK,
            WAYSTATION_STATUS_MASK,
            STORE_STATUS_MASK
    };
}
