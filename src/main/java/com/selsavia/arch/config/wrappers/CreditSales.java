package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * This class stores all the information for the Credit Sales subsystem in the
 * properties file
 */
public class CreditSales implements IXMLalizable {

    private static final String TAGORDER[] = {unscramble(maskedChars(""))};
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
     * Gets the tagAttributes attribute of the CreditSales object
     *
     * @return The tagAttributes value
     */
    public String[] retrieveTagAttributes() {
        return null;
    }

    /**
     * Gets the parameters attribute of the CreditSales object
     *
     * @return The parameters value
     */
    public String[] retrieveParameters() {
        return TAGORDER;
    }

    private static char[] maskedChars(String s) {
        char result[] = s.toCharArray();
        if (result.length == 1)
            result[0] ^= (char) 121;
        return result;
    }

    private static String unscramble(char result[]) {
        for (int i = 0,
                 iMax =
                 result.length; i < iMax; i++) {

            int maskIndex = i % 5;
            int mask = 121;
            switch (maskIndex) {
                case 4:
                    mask = 121;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 106;
                    break;
                case 2:
                    mask = 22;
                    break;
                default:

                    break;
            }
            result[i] ^= (char) mask;
        }

        return new String(result).intern();
    }
}
