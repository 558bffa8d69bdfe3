/*
 * Wraps a list of discount table entries for the IXMLalizable machinery and exposes a one-entry
 * parameter list through retrieveParameters. TAGORDER and DISCOUNTTABLE are built at class load
 * from chars passed through maskedChars and unscramble. DISCOUNTTABLE also loads the named class
 * through classForName, caches it in discountTableClass and keeps only its name.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

/**
 * Discount Table Wrapper
 */
public class DiscountTables implements IXMLalizable {

    private static final String TAGORDER[] = {unscramble(maskedChars(""))};
    private ArrayList discountTable;
    /**
     * discountTableClass is declared further down with no initializer, so it is still null here
     * and this branch loads the class once.
     */
    public static final String DISCOUNTTABLE =
            (DiscountTables.discountTableClass ==
             null ? (DiscountTables.discountTableClass =
                     classForName(unscramble(maskedChars(""))))
             : DiscountTables.discountTableClass).getName();

    /**
     * Returns the value of discountTable.
     *
     * @return the value of discountTable
     */
    public ArrayList getDiscountTable() {
        return this.discountTable;
    }

    /**
     * Sets the value of discountTable.
     *
     * @param discountTable value for discountTable
     */
    public void setDiscountTable(ArrayList discountTable) {
        this.discountTable = discountTable;
    }

    /**
     * Gets the tagAttributes attribute of the DiscountTables object
     *
     * @return The tagAttributes value
     */
    public String[] retrieveTagAttributes() {
        return null;
    }

    /**
     * Gets the parameters attribute of the DiscountTables object
     *
     * @return The parameters value
     */
    public String[] retrieveParameters() {
        return TAGORDER;
    }

    static Class classForName(String x) {

        try {
            return Class.forName(x);
        } catch (ClassNotFoundException ex) {
            // Turns the checked exception into an Error, so a missing class fails class
            // initialization instead of needing a throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    private static char[] maskedChars(String s) {
        char result[] = s.toCharArray();
        // A single char is XORed with 7 here and then with 57 in unscramble, for a net mask of 62.
        if (result.length == 1)
            result[0] ^= (char) 7;
        return result;
    }

    private static String unscramble(char result[]) {
        for (int i = 0,
                 iMax =
                 result.length; i < iMax; i++) {

            // Position 11 gives 11 % 5 = 1, so the mask is 72; the default branch is never taken.
            int maskIndex = i % 5;
            int mask = 7;
            switch (maskIndex) {
                case 4:
                    mask = 7;
                    break;
                case 3:
                    mask = 79;
                    break;
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 39;
                    break;
                default:

                    break;
            }
            result[i] ^= (char) mask;
        }

        return new String(result).intern();
    }

    static Class discountTableClass;

}
