/*
 * Maps store point types between int codes, long names and short names, and declares a BitSet
 * getter and setter for a set of points. The code is the index into POINT and SHORT_POINT:
 * DRIVE_THRU is 1, so POINT[1] is "DRIVE_THRU" and SHORT_POINT[1] is "DT". Codes 10 to 19 hold
 * null in both arrays, so lookups there yield null, and any code above 24 is out of bounds.
 */
package com.selsavia.arch.datatypes;

import java.util.BitSet;

/**
 * This object contains values for identifying the store type.
 * It provides constants and associations of strings
 * for less-cryptic bitmask-processing.
 */
public interface IStoreType {
    //Numeric values
    public static final int FRONT_COUNTER = 0;
    public static final int DRIVE_THRU = 1;
    public static final int WALK_THRU = 2;
    public static final int DELIVERY = 3;
    public static final int COLDKIOSK = 4;
    public static final int MCCAFE = 5;
    public static final int MCEXPRESS = 6;
    public static final int COLDKIOSK_DRINK = 7;
    public static final int CSO = 8;
    public static final int HOT = 9;
    /**
     * Codes jump from 9 to 20. Adding a code means adding its names to both arrays at that same
     * index; otherwise a lookup returns null or the wrong name.
     */
    public static final int MCD = 20;
    public static final int CHIPOTLE = 21;
    public static final int BOSTON = 22;
    public static final int DONATOS = 23;
    public static final int PICKUP = 24;

    //long point names
    public static final String POINT_FRONT_COUNTER = "FRONT_COUNTER";
    public static final String POINT_DRIVE_THRU = "DRIVE_THRU";
    public static final String POINT_WALK_THRU = "WALK_THRU";
    public static final String POINT_DELIVERY = "DELIVERY";
    public static final String POINT_COLDKIOSK = "COLDKIOSK";
    public static final String POINT_MCCAFE = "MCCAFE";
    public static final String POINT_MCEXPRESS = "MCEXPRESS";
    public static final String POINT_COLDKIOSK_DRINK = "COLDKIOSK_DRINK";
    public static final String POINT_CSO = "CSO";
    public static final String POINT_HOT = "HOT";
    public static final String POINT_MCD = "MCD";
    public static final String POINT_CHIPOTLE = "CHIPOTLE";
    public static final String POINT_BOSTON = "BOSTON";
    public static final String POINT_DONATOS = "DONATOS";
    public static final String POINT_PICKUP = "PICKUP";

    //short point names.
    public static final String SHORT_POINT_FRONT_COUNTER = "FC";
    public static final String SHORT_POINT_DRIVE_THRU = "DT";
    public static final String SHORT_POINT_WALK_THRU = "WT";
    public static final String SHORT_POINT_DELIVERY = "DLV";
    public static final String SHORT_POINT_COLDKIOSK = "CK";
    public static final String SHORT_POINT_MCCAFE = "MCC";
    public static final String SHORT_POINT_MCEXPRESS = "MCE";
    public static final String SHORT_POINT_COLDKIOSK_DRINK = "CKD";
    public static final String SHORT_POINT_CSO = "CSO";
    public static final String SHORT_POINT_HOT = "HOT";
    public static final String SHORT_POINT_MCD = "MCD";
    /**
     * From CSO onward the short names equal the long names, so a short name alone does not show
     * which array it came from.
     */
    public static final String SHORT_POINT_CHIPOTLE = "CHIPOTLE";
    public static final String SHORT_POINT_BOSTON = "BOSTON";
    public static final String SHORT_POINT_DONATOS = "DONATOS";
    public static final String SHORT_POINT_PICKUP = "PICKUP";

    //Way point name array
    public static final String POINT[] = {
        POINT_FRONT_COUNTER,
        POINT_DRIVE_THRU,
        POINT_WALK_THRU,
        POINT_DELIVERY,
        POINT_COLDKIOSK,
        POINT_MCCAFE,
        POINT_MCEXPRESS,
        POINT_COLDKIOSK_DRINK,
        POINT_CSO,
        POINT_HOT,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        POINT_MCD,
        POINT_CHIPOTLE,        
        POINT_BOSTON,
        POINT_DONATOS,
        POINT_PICKUP
    };
    
    //Way point short-name array
    public static final String SHORT_POINT[] = {
        SHORT_POINT_FRONT_COUNTER,
        SHORT_POINT_DRIVE_THRU,
        SHORT_POINT_WALK_THRU,
        SHORT_POINT_DELIVERY,
        SHORT_POINT_COLDKIOSK,
        SHORT_POINT_MCCAFE,
        SHORT_POINT_MCEXPRESS,
        SHORT_POINT_COLDKIOSK_DRINK,
        SHORT_POINT_CSO,
        SHORT_POINT_HOT,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        SHORT_POINT_MCD,
        SHORT_POINT_CHIPOTLE,
        SHORT_POINT_BOSTON,
        SHORT_POINT_DONATOS,
        SHORT_POINT_PICKUP
    };

    /**
     * The point set is passed as a java.util.BitSet, which is mutable; whether callers end up
     * sharing its bits depends on whether the implementer copies it in setPoint or getPoint.
     */
    public void setPoint(BitSet initVal);
    public BitSet getPoint();

    //general calling points
    public static final String WORKING_MODE_ORDER_TAKER = "orderTaker";
    /**
     * Same names and strings as the working modes in ISessionContext. A class implementing both
     * interfaces must qualify these names, because an unqualified reference to a field inherited
     * from two interfaces is ambiguous and does not compile.
     */
    public static final String WORKING_MODE_CASHIER = "cashier";
    public static final String WORKING_MODE_BOTH = "both";
}
