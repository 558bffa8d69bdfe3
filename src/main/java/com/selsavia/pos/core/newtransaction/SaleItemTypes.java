/*
 * Names the sale item component types as indices 0 to 6, with their labels in TYPES at the same
 * positions, and single-bit modifier masks from 1 to 128 that can be OR-combined.
 */
package com.selsavia.pos.core.newtransaction;

public interface SaleItemTypes {

    public static final String[] TYPES = {"Item","Choice","ChoiceProduct","Grill","AutoCondiment","Recipe","Promotion"};

    public static final int ITEM = 0;

    public static final int CHOICE = 1;

    public static final int CHOICE_PRODUCT = 2;

    public static final int GRILL = 3;

    public static final int AUTO_CONDIMENT = 4;

    public static final int RECIPE = 5;

    public static final int PROMOTION = 6;

    public static final int CHOICE_MASK = 0x01;

    public static final int CHOICE_PRODUCT_MASK = 0x01 << 1;

    public static final int GRILL_MASK = 0x01 << 2;

    public static final int AUTO_CONDIMENT_MASK = 0x01 << 3;

    public static final int RECIPE_MASK = 0x01 << 4;

    /**
     * CLOSED_CHOICE_MASK and OPEN_CHOICE_MASK have no matching type index or TYPES entry.
     */
    public static final int CLOSED_CHOICE_MASK = 0x01 << 5;

    public static final int OPEN_CHOICE_MASK = 0x01 << 6;

    public static final int PROMOTION_MASK = 0x01 << 7;

    /**
     * Indexed by type, and ITEM maps to 0, meaning no modifier bit; for example
     * MODIFIERS[PROMOTION] is 0x80 = 128.
     */
    public static final int MODIFIERS[] = {0,CHOICE_MASK,CHOICE_PRODUCT_MASK,GRILL_MASK,AUTO_CONDIMENT_MASK,RECIPE_MASK,PROMOTION_MASK};

}
