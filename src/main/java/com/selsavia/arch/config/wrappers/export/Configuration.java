/*
 * Export-side configuration element that extends the services Configuration with its own section
 * table, imports string and tag-name arrays, and returns them through overridden accessors. The
 * superclass's statics are set up before these. The constants here are built at class load by
 * decodeChars and then decodeString.
 */
package com.selsavia.arch.config.wrappers.export;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.Hashtable;

public class Configuration extends com.selsavia.arch.config.wrappers.services.Configuration implements
		IXMLalizable {
	private static final String[] TAGORDER = { decodeString(decodeChars("")) };
	private static final String[] ATTRIBUTES = { decodeString(decodeChars("")) };
	private String imports;
	private Hashtable sections;

	static Class sectionClass;

	/**
	 * sectionClass comes earlier in source order and starts null, so class initialization always
	 * calls loadClass here. A missing class raises NoClassDefFoundError, and this class then fails
	 * to initialize.
	 */
	public static final String SECTION = (sectionClass == null ? (sectionClass = loadClass(decodeString(decodeChars("")))) : sectionClass).getName();

	public Hashtable getSection() {
		return sections;
	}

	/**
	 * Stores into this class's own table, which starts null. That table is separate from the
	 * private table that the inherited getParameter and retrieve methods read.
	 */
	public void setSection(Hashtable sections) {
		this.sections = sections;
	}

	/**
	 * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
	 */
	public String[] retrieveTagAttributes() {
		return ATTRIBUTES;
	}

	/**
	 * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
	 */
	public String[] retrieveParameters() {
		return TAGORDER;
	}

	public String getImports() {
		return imports;
	}

	public void setImports(String string) {
		imports = string;
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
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
	      result[j] = (char)(result[j] ^ (j % 5 == 0 ? 5:j % 5 == 1 ? 32:j % 5 == 2 ? 38:j % 5 == 3 ? 87:j % 5 == 4 ? 74:0));    
	    }
	    return new String(result).intern();
	  }
}
