/*
 * Aggregates four store sections, StoreDetails, BusinessLimits, TaxDefinition and Localization, as
 * one XML bean, and the constructor creates an empty instance of each. The XML layer reads the
 * four child tag names from TAGORDER through retrieveParameters, while retrieveTagAttributes
 * returns null. As an IUpdatable it also answers lookups through retrieve, which passes this
 * object and an xpath to WrapperHelper.getObject. The tag names are restored once at class load by
 * toChars followed by decode.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;
import com.selsavia.arch.util.xml.XmlKey;
import com.selsavia.pos.workflowcmd.WrapperHelper;

/**
 * StoreProfile tag
 */

public class StoreProfile implements IXMLalizable, IUpdatable {
    /**
     * Four entries, one per child section, restored in declaration order during class
     * initialization.
     */
    private static final String[] TAGORDER = new String[] { decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")) };

    private StoreDetails storeDetails;
    private BusinessLimits businessLimits;
    private TaxDefinition taxDefinition;
    private Localization localization;

    public BusinessLimits getBusinessLimits() {
        return businessLimits;
    }

    public Localization getLocalization() {
        return localization;
    }

    public StoreDetails getStoreDetails() {
        return storeDetails;
    }

    public void setStoreDetails(StoreDetails storeDetails) {
        this.storeDetails = storeDetails;
    }

    public TaxDefinition getTaxDefinition() {
        return taxDefinition;
    }

    /**
     * No section is null after construction; only the setters can replace a section, and they
     * accept null.
     */
    public StoreProfile() {
        storeDetails = new StoreDetails();
        businessLimits = new BusinessLimits();
        taxDefinition = new TaxDefinition();
        localization = new Localization();
    }

    /**
     * @param businessLimits
     *            The businessLimits to set.
     */
    public void setBusinessLimits(BusinessLimits businessLimits) {
        this.businessLimits = businessLimits;
    }

    /**
     * @param localization
     *            The localization to set.
     */
    public void setLocalization(Localization localization) {
        this.localization = localization;
    }

    /**
     * @param taxDefinition
     *            The taxDefinition to set.
     */
    public void setTaxDefinition(TaxDefinition taxDefinition) {
        this.taxDefinition = taxDefinition;
    }

    public String[] retrieveTagAttributes() {

        return null;
    }

    public String[] retrieveParameters() {

        return TAGORDER;
    }

    /**
     * The key argument is not used; the result, and any exception, come from
     * WrapperHelper.getObject for the given xpath.
     */
    public Object retrieve(String xpath, XmlKey key)
            throws Exception {
        return WrapperHelper.getObject(this, xpath);
    }

    /**
     * Converts an encoded string to chars, masking a single-character string once more.
     */
    private static char[] toChars(String value) {
        char[] tempchars = value.toCharArray();
        if (tempchars.length == 1) {
            // A one-char input is XORed with 0xf here and again with 0x67 by decode's index-0
            // case.
            tempchars[0] ^= 0xf;
        }
        return tempchars;
    }

    /**
     * Reverses the rotating XOR mask of an encoded tag name.
     */
    private static String decode(char[] achars) {
        char[] tempchars = achars;
        // Position modulo 5 picks the key; for example, index 8 gives 8 % 5 = 3 and is XORed with
        // 0x26.
        for (int loopindex = 0, n = tempchars.length; (loopindex) < (n); loopindex++) {
            switch (loopindex % (5)) {
            case 0:
                tempchars[loopindex] ^= 0x67;
                break;
            case 1:
                tempchars[loopindex] ^= 0x30;
                break;
            case 2:
                tempchars[loopindex] ^= 0x63;
                break;
            case 3:
                tempchars[loopindex] ^= 0x26;
                break;
            default:
                tempchars[loopindex] ^= 0xf;
                break;
            }
        }
        return new String(tempchars).intern();
    }
    public static int _0_2;
}
