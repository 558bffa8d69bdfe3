package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * StoreDetails tag of "StoreProfile" tag
 */

public class StoreDetails implements IXMLalizable {
    private static final String[] TAGORDER = new String[] { decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")) };

    private String country;
    private String city;
    private String storeZipCode;
    private String state;
    private String storeAddress;
    private String companyId;
    private String storeId;
    private String storePhone;
    private String email = null;
    private String helpDeskInfo;
    private String homePage = null;
    private StoreType storeType;
    private String receiptFooter;
    private String receiptHeader;
    private String rfmId;

    private String storeLegacyId;
    private String storeTenderId;

    public StoreDetails() {

    }

    /**
     * @return Returns the city.
     */
    public String getCity() {
        return this.city;
    }

    /**
     * @return Returns the state.
     */
    public String getState() {
        return this.state;
    }

    /**
     * @return Returns the organization.
     */
    public String getCompanyId() {
        return this.companyId;
    }

    /**
     * @return Returns the country.
     */
    public String getCountry() {
        return this.country;
    }

    /**
     * @return Returns the email.
     */
    public String getEmail() {
        return this.email;
    }

    /**
     * @return Returns the helpDeskInfo.
     */
    public String getHelpDeskInfo() {
        return this.helpDeskInfo;
    }

    /**
     * @return Returns the homePage.
     */
    public String getHomePage() {
        return this.homePage;
    }

    /**
     * @return Returns the storeAddress.
     */
    public String getStoreAddress() {
        return this.storeAddress;
    }

    /**
     * @return Returns the store.
     */
    public String getStoreId() {
        return this.storeId;
    }

    /**
     * @return Returns the phoneNumber.
     */
    public String getStorePhone() {
        return this.storePhone;
    }

    /**
     * @return storeType
     */
    public StoreType getStoreType() {
        return this.storeType;
    }

    /**
     * @return Returns the zipCode.
     */
    public String getStoreZipCode() {
        return this.storeZipCode;
    }

    /**
     * @param city
     *            The city to set.
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @param state
     *            The state to set.
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @param organization
     *            The organization to set.
     */
    public void setCompanyId(String organization) {
        this.companyId = organization;
    }

    /**
     * @param country
     *            The country to set.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @param email
     *            The email to set.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @param helpDeskInfo
     *            The helpDeskInfo to set.
     */
    public void setHelpDeskInfo(String helpDeskInfo) {
        this.helpDeskInfo = helpDeskInfo;
    }

    /**
     * @param homePage
     *            The homePage to set.
     */
    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    /**
     * @param storeAddress
     *            The storeAddress to set.
     */
    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    /**
     * @param st
     *            The store to set.
     */
    public void setStoreId(String st) {
        this.storeId = st;
    }

    /**
     * @param pn
     *            The phoneNumber to set.
     */
    public void setStorePhone(String pn) {
        this.storePhone = pn;
    }

    /**
     * @param storeType
     */
    public void setStoreType(StoreType storeType) {
        this.storeType = storeType;
    }

    /**
     * @param zc
     *            The zipCode to set.
     */
    public void setStoreZipCode(String zc) {
        this.storeZipCode = zc;
    }

    public String[] retrieveTagAttributes() {

        return null;
    }

    public String[] retrieveParameters() {

        return TAGORDER;
    }

    /**
     * @return Returns the receiptFooter.
     */
    public String getReceiptFooter() {
        return receiptFooter;
    }

    /**
     * @return Returns the receiptHeader.
     */
    public String getReceiptHeader() {
        return receiptHeader;
    }

    /**
     * @param receiptFooter
     *            The receiptFooter to set.
     */
    public void setReceiptFooter(String receiptFooter) {
        this.receiptFooter = receiptFooter;
    }

    /**
     * @param receiptHeader
     *            The receiptHeader to set.
     */
    public void setReceiptHeader(String receiptHeader) {
        this.receiptHeader = receiptHeader;
    }

    /**
     * @return Returns the rfmId.
     */
    public String getRfmId() {
        return rfmId;
    }

    /**
     * @param rfmId
     *            The rfmId to set.
     */
    public void setRfmId(String rfmId) {
        this.rfmId = rfmId;
    }

    /**
     * @return Returns the storeLegacyId.
     */
    public String getStoreLegacyId() {
        return storeLegacyId;
    }

    /**
     * @param storeLegacyId
     *            The storeLegacyId to set.
     */
    public void setStoreLegacyId(String storeLegacyId) {
        this.storeLegacyId = storeLegacyId;
    }

    /**
     * @return Returns the storeTenderId.
     */
    public String getStoreTenderId() {
        return storeTenderId;
    }

    /**
     * @param storeTenderId
     *            The storeTenderId to set.
     */
    public void setStoreTenderId(String storeTenderId) {
        this.storeTenderId = storeTenderId;
    }

    /**
     * Converts an encoded string to chars, masking a single-character string once more.
     */
    private static char[] toChars(String value) {
        char[] tempchars = value.toCharArray();
        if (tempchars.length == 1) {
            tempchars[0] ^= 0x31;
        }
        return tempchars;
    }

    /**
     * Reverses the rotating XOR mask of an encoded tag name.
     */
    private static String decode(char[] achars) {
        char[] tempchars = achars;
        for (int loopindex = 0, n = tempchars.length; (loopindex) < (n); loopindex++) {
            switch (loopindex % (5)) {
            case 0:
                tempchars[loopindex] ^= 0x79;
                break;
            case 1:
                tempchars[loopindex] ^= 0x3f;
                break;
            case 2:
                tempchars[loopindex] ^= 0x39;
                break;
            case 3:
                tempchars[loopindex] ^= 0x5c;
                break;
            default:
                tempchars[loopindex] ^= 0x31;
                break;
            }
        }
        return new String(tempchars).intern();
    }
}
