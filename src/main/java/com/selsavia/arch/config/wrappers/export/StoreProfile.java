/*
 * Groups four store profile parts (store details, business limits, tax definition, localization)
 * as one XML element with a four-entry tag list and no attributes. Each part is a plain field, set
 * and read through accessors that drop the NoPrimitives suffix of the field names. Nothing here
 * creates or checks the parts, so an unset part is null. Looking up a child by name is handed to
 * WrapperHelper.
 */
package com.selsavia.arch.config.wrappers.export;

import com.selsavia.arch.config.wrappers.StoreDetails;
import com.selsavia.arch.util.xml.IXMLalizable;
import com.selsavia.arch.util.xml.XmlKey;
import com.selsavia.pos.workflowcmd.WrapperHelper;

public class StoreProfile implements IXMLalizable {

    private static final String[] TAGORDER = {decodeString(decodeChars("")),decodeString(decodeChars("")),
            decodeString(decodeChars("")),decodeString(decodeChars(""))};
    
    private StoreDetails storeDetailsNoPrimitives;
    private BusinessLimits businessLimitsNoPrimitives;
    private TaxDefinition taxDefinitionNoPrimitives;
    private Localization localizationNoPrimitives;
    
    
    /**
     * @return Returns the businessLimitsNoPrimitives.
     */
    public BusinessLimits getBusinessLimits() {
        return businessLimitsNoPrimitives;
    }
    /**
     * @return Returns the localizationNoPrimitives.
     */
    public Localization getLocalization() {
        return localizationNoPrimitives;
    }
    
    /**
     * @return Returns the storeDetailsNoPrimitives.
     */
    public StoreDetails getStoreDetails() {
        return storeDetailsNoPrimitives;
    }
    /**
     * @param storeDetailsNoPrimitives The storeDetailsNoPrimitives to set.
     */
    public void setStoreDetails(StoreDetails storeDetailsNoPrimitives) {
        this.storeDetailsNoPrimitives = storeDetailsNoPrimitives;
    }
    /**
     * @return Returns the taxDefinitionNoPrimitives.
     */
    public TaxDefinition getTaxDefinition() {
        return taxDefinitionNoPrimitives;
    }
    /**
     * @param businessLimitsNoPrimitives The businessLimitsNoPrimitives to set.
     */
    public void setBusinessLimits(BusinessLimits businessLimitsNoPrimitives) {
        this.businessLimitsNoPrimitives = businessLimitsNoPrimitives;
    }
    /**
     * @param localizationNoPrimitives The localizationNoPrimitives to set.
     */
    public void setLocalization(Localization localizationNoPrimitives) {
        this.localizationNoPrimitives = localizationNoPrimitives;
    }
    
    /**
     * @param taxDefinitionNoPrimitives The taxDefinitionNoPrimitives to set.
     */
    public void setTaxDefinition(TaxDefinition taxDefinitionNoPrimitives) {
        this.taxDefinitionNoPrimitives = taxDefinitionNoPrimitives;
    }
    public Object retrieve(String value,XmlKey xmlKey) throws Exception{
        // Resolves a child of this profile by name through WrapperHelper.getObject. Any exception
        // it throws reaches the caller unchanged, because the method declares throws Exception.
        return WrapperHelper.getObject(this,value);
    }

    public String[] retrieveTagAttributes() {
    	// Returns null rather than an empty array, so this element reports no attribute list.
    	return null;
    }

    public String[] retrieveParameters() {
    	return TAGORDER;
    }
	  private static char[] decodeChars(String data) {    
		    char[] result = data.toCharArray();
		    if (result.length == 1) {
		      // A one-character string gets a net XOR of 0x33 ^ 50 = 0x01, because decodeString
		      // also applies 50 at index 0.
		      result[0] = (char)(result[0] ^ 0x33);    
		      return result;
		    }
		    return result;
		  }

		  // decodes the encoded string constants with a rotating XOR key
		  private static String decodeString(char[] _data) {
		    char[] result = _data;
		    for (int j=0, c = _data.length; j < c; j++) {
		      // The key is chosen by j % 5; for example, j = 9 gives 4 and key 51. The result is
		      // interned.
		      result[j] = (char)(result[j] ^ (j % 5 == 0 ? 50:j % 5 == 1 ? 35:j % 5 == 2 ? 18:j % 5 == 3 ? 21:j % 5 == 4 ? 51:0));    
		    }
		    return new String(result).intern();
		  } 	
  
}
