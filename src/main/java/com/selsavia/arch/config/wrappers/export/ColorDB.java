/*
 * Holds one shared, changeable imports string for color data behind a single instance, and gives
 * the XML mapping interface a fixed one-entry attribute list whose name is rebuilt at class load
 * by toChars and then decrypt.
 */
package com.selsavia.arch.config.wrappers.export;

import com.selsavia.arch.util.xml.IXMLalizable;

public class ColorDB implements IXMLalizable{

	private static final String[] ATTRIBUTES = new String[]{decrypt(toChars(""))};	
	/**
	 * Built during class initialization, so getInstance never returns null, and every caller
	 * shares the same imports value.
	 */
	private static ColorDB instance = new ColorDB();
	private String imports=null;
	
	public static final ColorDB getInstance(){
		return instance;
	}
	
	/**
	 * @see IXMLalizable#retrieveTagAttributes()
	 */
	public String[] retrieveTagAttributes() {
		return ATTRIBUTES;
	}
	
	/**
	 * @see IXMLalizable#retrieveParameters()
	 */
	public String[] retrieveParameters() {
		return null;
	}
	
	/**
	 * @return Returns the imports.
	 */
	public String getImports() {
		return imports;
	}
	
	/**
	 * @param imports The imports to set.
	 */
	public void setImports(String imports) {
		this.imports=imports;
	}

	/**
	 * Decodes an obfuscated string constant with a rotating five-value xor key.
	 */
	private static String decrypt(char[] chars){
		// Changes the array from toChars in place; that array came from toCharArray, so the
		// literal itself is untouched. Index 7 uses key 32 because 7 % 5 = 2.
		for (int i=0;i<chars.length;i++){
			int key;
			switch (i % 5){
			case 0: key=85; break;
			case 1: key=71; break;
			case 2: key=32; break;
			case 3: key=33; break;
			default: key=94; break;
			}
			chars[i]=(char) (chars[i]^key);
		}
		return new String(chars).intern();
	}

	private static char[] toChars(String string){
		char[] charArray=string.toCharArray();
		if (charArray.length == 1) charArray[0]^=0x5e;
		return charArray;
	}


}
