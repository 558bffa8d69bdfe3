package com.selsavia.arch.datatypes;

/**
 * Interface Track
 * Contains definition of the operation to set and get the 
 * objects of type ITrack (should implement ITrack)
 * The track contains a kind and a priority.
 * 
 * Inside the body, you can also find a two more subsections:<br><br>
 * 
 * 1) <b>Constants for kind:</b><br> There are twelve kinds <br>
 * 1.0 = NONE (constant value=0)
 * 1.1 = ALL (constant value=1)
 * 1.2 = COUPON_A (constant value=2)
 * 1.3 = COUPON_B (constant value=3)
 * 1.4 = COUPON_C (constant value=4)
 * 1.5 = COUPON_D (constant value=5)
 * 1.6 = COUPON_E (constant value=6)
 * 1.7 = PROMO (constant value=7)
 * 1.8 = GCA_SOLD (constant value=8)
 * 1.9 = GCA_REDEEMED (constant value=9)
 * 1.10 = GCB_SOLD (constant value=10)
 * 1.11 = GCB_REDEEMED (constant value=11)
 * </p>
 * 
 * <p>
 * 2) <b>Constants for priority:</b><br> There are 5 priorities<br>
 * 2.0 = LOW (constant value=1)
 * 2.1 = MEDIUM_LOW (constant value=2)
 * 2.2 = MEDIUM (constant value=3)
 * 2.3 = MEDIUM_HIGH (constant value=4)
 * 2.4 = HIGH (constant value=5)
 * </p>
 */
public interface ITrack {

    /*
   * TRACK Kind:
   * These  constants are numbered as a gap-free and ascending sequence starting from 0,
   * as these values are used to select entities from the array KIND.
   */

    /* no track*/
    public static final int NONE = 0;
    /* All type of track*/
    public static final int ALL = 1;
    /* Coupon A type of track*/
    public static final int COUPON_A = 2;
    /* Coupon B type of track*/
    public static final int COUPON_B = 3;
    /* Coupon C type of track*/
    public static final int COUPON_C = 4;
    /* Coupon D type of track*/
    public static final int COUPON_D = 5;
    /* Coupon E type of track*/
    public static final int COUPON_E = 6;
    /* Promotions or any other objects that could have an expiration date 
   * to be traced separated by the ctrl-file functions (black list*/
    public static final int PROMO = 7;
    /* GCA sold type of track */
    public static final int GCA_SOLD = 8;
    /* GCA redeemed type of track */
    public static final int GCA_REDEEMED = 9;
    /* GCB sold type of track */
    public static final int GCB_SOLD = 10;
    /* GCB redeemed type of track */
    public static final int GCB_REDEEMED = 11;

    /**
     * KIND[n] names kind n for n from 0 to 11; for example, GCB_REDEEMED is index 11. A new kind
     * takes code 12 and goes at the end.
     */
    public static final String[] KIND = { "NONE", // constant value 0
                                          "ALL", // 1
                                          "COUPON_A", // 2
                                          "COUPON_B", // 3
                                          "COUPON_C", // 4
                                          "COUPON_D", // 5
                                          "COUPON_E", // 6
                                          "PROMO", // 7
                                          "GCA_SOLD", // 8
                                          "GCA_REDEEMED", // 9
		                          "GCB_SOLD", // 10
		                          "GCB_REDEEMED" // 11
    };

    /* 
   * TRACK PRIORITY:
   * This kind is used for the priority. 
   * These constants are numbered as a gap-free and ascending sequence starting from 1,
   * as these values are used to select entities from the array PRIORITY.
   */

    public static final int LOW = 1;
    /**
     * Codes rise with priority, so HIGH (5) compares greater than LOW (1) as plain ints.
     */
    public static final int MEDIUM_LOW = 2;
    public static final int MEDIUM = 3;
    public static final int MEDIUM_HIGH = 4;
    public static final int HIGH = 5;

    /**
     * Priorities start at 1, so index 0 holds null to keep LOW at index 1. PRIORITY[0] yields null
     * rather than a name, and an index of 6 or more throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] PRIORITY = { null, // constant value 0
                                              "LOW", // 1
                                              "MEDIUM_LOW", // 2
                                              "MEDIUM", // 3
                                              "MEDIUM_HIGH", // 4
                                              "HIGH" // 5
    };

    public int getKind();

    /**
     * The signature accepts any int, but only 0 to 11 have a name in KIND.
     */
    public void setKind(int kind);

    public int getPriority();

    /**
     * Only 1 to 5 have a name in PRIORITY; 0 maps to null.
     */
    public void setPriority(int priority);
}
