package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * This class stores all the information about the different BOG for the
 * properties file
 */
public class BOG implements IXMLalizable {


    private static final String TAGORDER[] = {unscramble(maskedChars("")),
                                              unscramble(maskedChars("")),
                                              unscramble(maskedChars(""))};
    private boolean operatorDefined;
    private String productCode;
    private String legacyId;


    /**
     * @return String  representing the legacyId
     */
    public String getLegacyId() {
        return legacyId;
    }

    /**
     * @param legacyID  with String to be set
     */
    public void setLegacyId(String legacyID) {
        this.legacyId = legacyID;
    }

    /**
     * Gets the tagAttributes attribute of the BOG object
     *
     * @return The tagAttributes value
     */
    public String[] retrieveTagAttributes() {
        return null;
    }

    /**
     * Gets the parameters attribute of the BOG object
     *
     * @return The parameters value
     */
    public String[] retrieveParameters() {
        return TAGORDER;
    }

    /**
     * Returns the value of operatorDefined.
     *
     * @return the value of operatorDefined
     */
    public boolean getOperatorDefined() {
        return this.operatorDefined;
    }

    /**
     * Returns the value of productCode.
     *
     * @return the value of productCode
     */
    public String getProductCode() {
        return this.productCode;
    }

    /**
     * Sets the value of operatorDefined.
     *
     * @param operatorDefined  value for operatorDefined
     */
    public void setOperatorDefined(boolean operatorDefined) {
        this.operatorDefined = operatorDefined;
    }

    /**
     * Sets the value of productCode.
     *
     * @param productCode  value for productCode
     */
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    private static char[] maskedChars(String s) {
        char result[] = s.toCharArray();
        if (result.length == 1)
            result[0] ^= (char) 5;
        return result;
    }

    private static String unscramble(char result[]) {
        for (int i = 0,
                 iMax =
                 result.length; i < iMax; i++) {

            int maskIndex = i % 5;
            int mask = 5;
            switch (maskIndex) {
                case 4:
                    mask = 5;
                    break;
                case 3:
                    mask = 127;
                    break;
                case 0:
                    mask = 117;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 66;
                    break;
                default:

                    break;
            }
            result[i] ^= (char) mask;
        }

        return new String(result).intern();
    }
}
