package com.selsavia.arch.config.wrappers.export;

import com.selsavia.arch.config.wrappers.services.Services;
import com.selsavia.arch.util.xml.IXMLalizable;

public class PosDB  implements IXMLalizable {
    private final static PosDB COMMON_INSTANCE = new PosDB();
    
    
    private String version;
    private String xmlns_xsi, xsi_noNamespaceSchemaLocation;
    private StoreDB storeDB;
    private ColorDB colorDB;
    private com.selsavia.arch.config.wrappers.export.Configuration configuration;
    private Services services;
    private String name;

    private static final String[] ATTRIBUTES =  {decodeString(decodeChars("")),decodeString(decodeChars("")),
            decodeString(decodeChars("")),decodeString(decodeChars(""))};
    
    private static final String[] TAGORDER = {decodeString(decodeChars("")),decodeString(decodeChars("")),
            decodeString(decodeChars("")),decodeString(decodeChars(""))};
    
    public String[] retrieveTagAttributes() {
        return ATTRIBUTES;
    }

    public String[] retrieveParameters() {
        return TAGORDER;
    }
    
    /**
     * @return Returns the configuration.
     */
    public Configuration getConfiguration() {
        return configuration;
    }
    /**
     * @return Returns the storeDB.
     */
    public StoreDB getStoreDB() {
        return storeDB;
    }
    /**
     * @return Returns the xmlns_xsi.
     */
    public String getXmlns_xsi() {
        return xmlns_xsi;
    }
    /**
     * @return Returns the xsi_noNamespaceSchemaLocation.
     */
    public String getXsi_noNamespaceSchemaLocation() {
        return xsi_noNamespaceSchemaLocation;
    }
    /**
     * @return Returns the version.
     */
    public String getVersion() {
        return version;
    }
    /**
     * @param version The version to set.
     */
    public void setVersion(String version) {
        this.version = version;
    }
    /**
     * @param configuration The configuration to set.
     */
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
    /**
     * @param storeDB The storeDB to set.
     */
    public void setStoreDB(StoreDB storeDB) {
        this.storeDB = storeDB;
    }
    /**
     * @param xmlns_xsi The xmlns_xsi to set.
     */
    public void setXmlns_xsi(String xmlns_xsi) {
        this.xmlns_xsi = xmlns_xsi;
    }
    /**
     * @param xsi_noNamespaceSchemaLocation The xsi_noNamespaceSchemaLocation to set.
     */
    public void setXsi_noNamespaceSchemaLocation(
            String xsi_noNamespaceSchemaLocation) {
        this.xsi_noNamespaceSchemaLocation = xsi_noNamespaceSchemaLocation;
    }
    /**
     * @return Returns the services.
     */
    public Services getServices() {
        return services;
    }
    /**
     * @param services The services to set.
     */
    public void setServices(Services services) {
        this.services = services;
    }
    /**
     * @return Returns the colorDB.
     */
    public ColorDB getColorDB() {
        return colorDB;
    }
    /**
     * @param colorDB The colorDB to set.
     */
    public void setColorDB(ColorDB colorDB) {
        this.colorDB = colorDB;
    }
	/**
	 * @return Returns the COMMON_INSTANCE.
	 */
	public static PosDB getCommonInstance() {
		return COMMON_INSTANCE;
	}
	
    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	  private static char[] decodeChars(String data) {    
		    char[] result = data.toCharArray();
		    if (result.length == 1) {
		      result[0] = (char)(result[0] ^ 0x71);    
		      return result;
		    }
		    return result;
		  }

		  // decodes the encoded string constants with a rotating XOR key
		  private static String decodeString(char[] _data) {
		    char[] result = _data;
		    for (int j=0, c = _data.length; j < c; j++) {
		      result[j] = (char)(result[j] ^ (j % 5 == 0 ? 34:j % 5 == 1 ? 9:j % 5 == 2 ? 105:j % 5 == 3 ? 13:j % 5 == 4 ? 113:0));    
		    }
		    return new String(result).intern();
		  } 	
}
