/*
 * Single shared holder of the store data parts (profile, tax table, tender types, discount tables,
 * size selections, production) plus an imports string. The XML mapper sees it through a one-entry
 * attribute list and a six-entry tag list. Setters replace parts on the shared INSTANCE, so every
 * caller of getInstance sees the change; nothing here fills a part, so each starts null. The tag
 * names are built once at class load by decodeChars and then decodeString.
 */
package com.selsavia.arch.config.wrappers.export;

import com.selsavia.arch.config.wrappers.DiscountTables;
import com.selsavia.arch.config.wrappers.Production;
import com.selsavia.arch.config.wrappers.SizeSelections;
import com.selsavia.arch.config.wrappers.TaxTable;
import com.selsavia.arch.config.wrappers.TenderTypes;
import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * <p>Title: StoreDB</p>
 */
public class StoreDB implements IXMLalizable {
    
	private static final String [] ATTRIBUTES={decodeString(decodeChars(""))};
	private static final String[] TAGORDER={decodeString(decodeChars("")),decodeString(decodeChars("")),
			decodeString(decodeChars("")),decodeString(decodeChars("")),
			decodeString(decodeChars("")),decodeString(decodeChars(""))};
	private String imports;
    /**
     * Final and created during class initialization after the two name arrays, so getInstance
     * always returns this one object.
     */
    private final static StoreDB INSTANCE=new StoreDB();
	private  StoreProfile storeProfileNP;
    private  TaxTable taxTable;
    private  TenderTypes tenderTypes;
    private DiscountTables discountTables;
    private  SizeSelections sizeSelections;
    private  Production production;
    
    public static  StoreDB getInstance() {
        return INSTANCE;
    }
    /**
     * @param production the production to set
     */
    public void setProduction(Production production) {
        this.production = production;
    }
    /**
     * @return the production
     */
    public Production getProduction() {
        return production;
    }
    /**
     * @param value the tenderTypes to set
     */
    public void setTenderTypes(TenderTypes value) {
        this.tenderTypes = value;
    }
    
    /**
     * @return the discountTables
     */
    public DiscountTables getDiscountTables() {
        return discountTables;
    }
    /**
     * @param value the discountTables to set
     */
    public void setDiscountTables(DiscountTables value) {
        this.discountTables = value;
    }
    
    /**
     * @return the sizeSelections
     */
    public SizeSelections getSizeSelections() {
        return sizeSelections;
    }
    /**
     * @param sizeSelections the sizeSelections to set
     */
    public void setSizeSelections(SizeSelections sizeSelections) {
        this.sizeSelections = sizeSelections;
    }
    
    /**
     * @return Returns the taxTable.
     */
    public TaxTable getTaxTable() {
        return taxTable;
    }
    
    
    /**
     * @return Returns the tenderTypes.
     */
    public TenderTypes getTenderTypes() {
        return tenderTypes;
    }
    /**
     * @param taxTable The taxTable to set.
     */
    public void setTaxTable(TaxTable taxTable) {
        this.taxTable = taxTable;
    }
    /**
     * @return Returns the storeProfileNP.
     */
    public StoreProfile getStoreProfile() {
        // The field keeps its NP suffix, but the accessor pair is named for the property
        // storeProfile.
        return storeProfileNP;
    }
    /**
     * @param storeProfile The storeProfile to set.
     */
    public void setStoreProfile(StoreProfile storeProfile) {
        this.storeProfileNP = storeProfile;
    }

    public String[] retrieveTagAttributes() {
    	return ATTRIBUTES;
    }

    public String[] retrieveParameters() {
    	return TAGORDER;
    }
	public String getImports() {
		return imports;
	}
	public void setImports(String imports) {
		this.imports = imports;
	}
	  private static char[] decodeChars(String data) {    
		    char[] result = data.toCharArray();
		    // A one-character string is XORed with 0x1d here and then with 1 at index 0 in
		    // decodeString, a net XOR of 0x1c. Longer strings skip this step.
		    if (result.length == 1) {
		      result[0] = (char)(result[0] ^ 0x1d);    
		      return result;
		    }
		    return result;
		  }

		  // decodes the encoded string constants with a rotating XOR key
		  private static String decodeString(char[] _data) {
		    char[] result = _data;
		    for (int j=0, c = _data.length; j < c; j++) {
		      // Each position j is XORed with one of five keys chosen by j % 5; for example, j = 6
		      // gives 6 % 5 = 1 and key 114. The array is changed in place, and interning the
		      // result lets equal names share one String.
		      result[j] = (char)(result[j] ^ (j % 5 == 0 ? 1:j % 5 == 1 ? 114:j % 5 == 2 ? 16:j % 5 == 3 ? 119:j % 5 == 4 ? 29:0));    
		    }
		    return new String(result).intern();
		  }
}
