package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.datatypes.IDiscountTable;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.math.BigDecimal;

/**
 * This class stores all the information about the different discount table for the properties file
 */
public class DiscountTable implements IDiscountTable, IXMLalizable {

    private static final String TAGORDER[] = {unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars(""))};

    private int discountId;
    private String discountDescription;
    private BigDecimal discountRate;
    private int taxOption;

    /**
     * Returns the value of discountId.
     *
     * @return the value of discountId
     */
    public int getDiscountId() {
        return this.discountId;
    }

    /**
     * Returns the value of discountDescription.
     *
     * @return the value of discountDescription
     */
    public String getDiscountDescription() {
        return this.discountDescription;
    }

    /**
     * Returns the value of discountRate.
     *
     * @return the value of discountRate
     */
    public BigDecimal getDiscountRate() {
        return this.discountRate;
    }

    /**
     * Returns the value of taxOption.
     *
     * @return the value of taxOption
     */
    public int getTaxOption() {
        return this.taxOption;
    }

    /**
     * Sets the value of discountId.
     *
     * @param discountId value for discountId
     */
    public void setDiscountId(int discountId) {
        this.discountId = discountId;
    }

    /**
     * Sets the value of discountDescription.
     *
     * @param discountDescription value for discountDescription
     */
    public void setDiscountDescription(String discountDescription) {
        this.discountDescription = discountDescription;
    }

    /**
     * Sets the value of discountRate.
     *
     * @param discountRate value for discountRate
     */
    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    /**
     * Sets the value of taxOption.
     *
     * @param taxOption value for taxOption
     */
    public void setTaxOption(int taxOption) {
        this.taxOption = taxOption;
    }

    /**
     * Gets the tagAttributes attribute of the DiscountTable object
     *
     * @return The tagAttributes value
     */
    public String[] retrieveTagAttributes() {
        return null;
    }

    /**
     * Gets the parameters attribute of the DiscountTable object
     *
     * @return The parameters value
     */
    public String[] retrieveParameters() {
        return TAGORDER;
    }

    private static char[] maskedChars(String s) {
        char result[] = s.toCharArray();
        if (result.length == 1)
            result[0] ^= (char) 1;
        return result;
    }

    private static String unscramble(char result[]) {
        for (int i = 0,
                 iMax =
                 result.length; i < iMax; i++) {

            int maskIndex = i % 5;
            int mask = 1;
            switch (maskIndex) {
                case 4:
                    mask = 1;
                    break;
                case 3:
                    mask = 78;
                    break;
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 56;
                    break;
                default:

                    break;
            }
            result[i] ^= (char) mask;
        }

        return new String(result).intern();
    }

}
