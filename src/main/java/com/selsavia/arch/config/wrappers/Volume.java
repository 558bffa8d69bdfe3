package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

public class Volume implements IXMLalizable {
	private static final String[] ATTRIBUTES=new String[]{decrypt(toChars("")),decrypt(toChars(""))};

	private String name=null;
	private String path=null;
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name=name;
	}
	/**
	 * @return Returns the path.
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @param path The path to set.
	 */
	public void setPath(String path) {
		this.path=path;
	}
	
	/** (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return name;
	}
	
	/** (non-Javadoc)
	 * @see IXMLalizable#retrieveTagAttributes()
	 */
	public String[] retrieveTagAttributes() {
		return ATTRIBUTES;
	}
	/** (non-Javadoc)
	 * @see IXMLalizable#retrieveParameters()
	 */
	public String[] retrieveParameters() {
		return null;
	}

	/**
	 * Decodes an obfuscated string constant with a rotating five-value xor key.
	 */
	private static String decrypt(char[] chars){
		for (int i=0;i<chars.length;i++){
			int key;
			switch (i % 5){
			case 0: key=8; break;
			case 1: key=54; break;
			case 2: key=14; break;
			case 3: key=64; break;
			default: key=86; break;
			}
			chars[i]=(char) (chars[i]^key);
		}
		return new String(chars).intern();
	}

	private static char[] toChars(String string){
		char[] charArray=string.toCharArray();
		if (charArray.length == 1) charArray[0]^=0x56;
		return charArray;
	}
}
