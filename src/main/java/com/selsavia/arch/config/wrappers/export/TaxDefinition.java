package com.selsavia.arch.config.wrappers.export;

import com.selsavia.arch.config.wrappers.GrandTotalExclusions;
import com.selsavia.arch.util.xml.IXMLalizable;

public class TaxDefinition  implements IXMLalizable {


	private static final String[] TAGORDER = {decodeString(decodeChars("")),decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),decodeString(decodeChars("")),
			decodeString(decodeChars(""))};

	private String legalName;
    private String defaultReceiptHeader;
    private String defaultReceiptFooter;
    private Integer menuPriceBasis;
    private Integer calculationType;
    private Boolean displayTaxToCustomer;
    private Boolean displayTaxOnSalePanel;
    private Boolean displayTaxOnReceipt;
    private GrandTotalExclusions grandTotalExclusions;
    // read by Localization when building the locale
    public static int localeDefaultFlag;
   
    /**
     * @return Returns the calculationType.
     */
    public Integer getCalculationType() {
        return calculationType;
    }
    /**
     * @return Returns the defaultReceiptFooter.
     */
    public String getDefaultReceiptFooter() {
        return defaultReceiptFooter;
    }
    /**
     * @return Returns the defaultReceiptHeader.
     */
    public String getDefaultReceiptHeader() {
        return defaultReceiptHeader;
    }
    /**
     * @return Returns the displayTaxToCustomer.
     */
    public Boolean getDisplayTaxToCustomer() {
        return displayTaxToCustomer;
    }
    /**
     * @return Returns the grandTotalExclusions.
     */
    public GrandTotalExclusions getGrandTotalExclusions() {
        return grandTotalExclusions;
    }
    /**
     * @return Returns the legalName.
     */
    public String getLegalName() {
        return legalName;
    }
    /**
     * @return Returns the menuPriceBasis.
     */
    public Integer getMenuPriceBasis() {
        return menuPriceBasis;
    }
    /**
     * @param calculationType The calculationType to set.
     */
    public void setCalculationType(Integer calculationType) {
        this.calculationType = calculationType;
    }
    /**
     * @param defaultReceiptFooter The defaultReceiptFooter to set.
     */
    public void setDefaultReceiptFooter(String defaultReceiptFooter) {
        this.defaultReceiptFooter = defaultReceiptFooter;
    }
    /**
     * @param defaultReceiptHeader The defaultReceiptHeader to set.
     */
    public void setDefaultReceiptHeader(String defaultReceiptHeader) {
        this.defaultReceiptHeader = defaultReceiptHeader;
    }
    /**
     * @param displayTaxToCustomer The displayTaxToCustomer to set.
     */
    public void setDisplayTaxToCustomer(Boolean displayTaxToCustomer) {
        this.displayTaxToCustomer = displayTaxToCustomer;
    }
    /**
     * @param grandTotalExclusions The grandTotalExclusions to set.
     */
    public void setGrandTotalExclusions(
            GrandTotalExclusions grandTotalExclusions) {
        this.grandTotalExclusions = grandTotalExclusions;
    }
    /**
     * @param legalName The legalName to set.
     */
    public void setLegalName(String legalName) {
        this.legalName = legalName;
    }
    /**
     * @param menuPriceBasis The menuPriceBasis to set.
     */
    public void setMenuPriceBasis(Integer menuPriceBasis) {
        this.menuPriceBasis = menuPriceBasis;
    }

    public String[] retrieveTagAttributes() {
    	return null;
    }
    public String[] retrieveParameters() {
    	return TAGORDER;
    }
    public void setDisplayTaxOnSalePanel(Boolean displayTaxOnSalePanel){
        this.displayTaxOnSalePanel = displayTaxOnSalePanel;
    }
    public Boolean getDisplayTaxOnSalePanel(){
        return displayTaxOnSalePanel;
    }  
    public void setDisplayTaxOnReceipt(Boolean displayTaxOnReceipt){
        this.displayTaxOnReceipt = displayTaxOnReceipt;
    }
    public Boolean getDisplayTaxOnReceipt(){
        return displayTaxOnReceipt;
    }  	  
    private static char[] decodeChars(String data) {    
	    char[] result = data.toCharArray();
	    if (result.length == 1) {
	      result[0] = (char)(result[0] ^ 0x4a);    
	      return result;
	    }
	    return result;
	  }

	  // decodes the encoded string constants with a rotating XOR key
	  private static String decodeString(char[] _data) {
	    char[] result = _data;
	    for (int j=0, c = _data.length; j < c; j++) {
	      result[j] = (char)(result[j] ^ (j % 5 == 0 ? 5:j % 5 == 1 ? 115:j % 5 == 2 ? 71:j % 5 == 3 ? 5:j % 5 == 4 ? 74:0));    
	    }
	    return new String(result).intern();
	  } 	
}
