/*
 * Holds the root of a configuration as a bean: two string attributes plus child StoreDB, ColorDB,
 * Configurations and Adaptors objects, each filled only through its setter. For IXMLalizable it
 * hands out two fixed name arrays, ATTRIBUTES for tag attributes and TAGORDER for child
 * parameters, each built once at class load by passing a literal through toChars and then decode.
 * One shared instance is kept and returned by getCommonInstance.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Adaptors;
import com.selsavia.arch.config.wrappers.services.Configurations;
import com.selsavia.arch.product.ColorDB;
import com.selsavia.arch.util.xml.IXMLalizable;

public class Document implements IXMLalizable 
{
	/**
	 * Created during class initialization, before the name arrays below; the constructor reads no
	 * static state, so that order does not matter. Every caller of getCommonInstance gets this
	 * same object, so a setter called on it changes what all other holders see.
	 */
	private static final Document COMMON_INSTANCE = new Document();
	private static final String[] ATTRIBUTES = new String[] { 
			decode(toChars("")), decode(toChars("")) };
	/**
	 * retrieveParameters returns this array itself, so the order of its entries is the order
	 * reported for child parameters.
	 */
	private static final String[] TAGORDER = new String[] { 
		decode(toChars("")), decode(toChars("")), decode(toChars("")), 
		decode(toChars("")) };
	
	private String xmlns_xsi;
	private String xsi_noNamespaceSchemaLocation;
	private StoreDB storeDB;
	private ColorDB colorDB;
	private Configurations configurations;
	private Adaptors adaptors;
	
	@Override
	public String[] retrieveTagAttributes() {
		return ATTRIBUTES;
	}

	@Override
	public String[] retrieveParameters() {
		return TAGORDER;
	}
	
	public com.selsavia.arch.config.wrappers.services.Configurations getConfigurations() {
		return configurations;
	}
	
	public StoreDB getStoreDB() {
		return storeDB;
	}
	
	public String getXmlns_xsi() {
		return xmlns_xsi;
	}
	
	public String getXsi_noNamespaceSchemaLocation() {
		return xsi_noNamespaceSchemaLocation;
	}
	
	public void setConfigurations(com.selsavia.arch.config.wrappers.services.Configurations configurations) {
		this.configurations = configurations;
	}
	
	public void setStoreDB(StoreDB storeDB) {
		this.storeDB = storeDB;
	}
	
	public void setXmlns_xsi(String xmlns_xsi) {
		this.xmlns_xsi = xmlns_xsi;
	}
	
	public void setXsi_noNamespaceSchemaLocation(String xsi_noNamespaceSchemaLocation) {
		this.xsi_noNamespaceSchemaLocation = xsi_noNamespaceSchemaLocation;
	}
	
	public Adaptors getAdaptors() {
		return adaptors;
	}
	
	public void setAdaptors(Adaptors adaptors) {
		this.adaptors = adaptors;
	}
	
	public ColorDB getColorDB() {
		return colorDB;
	}

	public void setColorDB(ColorDB colorDB) {
		this.colorDB = colorDB;
	}
	
	public static Document getCommonInstance() {
		return COMMON_INSTANCE;
	}
	
	/**
	 * Converts an encoded string to characters; a string shorter than two
	 * characters gets its first character masked here.
	 */
	private static char[] toChars(String str) {
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			// For a one-character input the net mask after decode is 0x69 XOR 16, which is 0x79;
			// longer inputs pass through here unchanged.
			chars[0] ^= 0x69; 
		}
		return chars;
	}

	/**
	 * XORs each character with a rotating five-value key and returns the interned result.
	 */
	private static String decode(char[] chars) {
		int i = 0, len = chars.length;
		while (i < len) {
			// Key by position: indexes 0, 5, 10 and so on use 16, then 37, 100, 91 and 105 repeat,
			// so index 6 uses 37.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 16
							: (i % 5 == 1 ? 37
							: (i % 5 == 2 ? 100
							: (i % 5 == 3 ? 91 : 105)))));
			i++;
		}
		// toChars gives a fresh array from toCharArray, so the in-place XOR never touches the
		// literal; intern makes equal results share one String instance.
		return new String(chars).intern();
	}
}
