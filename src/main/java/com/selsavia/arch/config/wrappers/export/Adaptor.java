package com.selsavia.arch.config.wrappers.export;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.Hashtable;

public class Adaptor implements IXMLalizable {
	public static final String SECTION=(Adaptor.sectionClass == null ? (Adaptor.sectionClass = loadClass(decrypt(toChars("")))) : Adaptor.sectionClass).getName();
	private static final String[] TAGORDER=new String[]{decrypt(toChars(""))};
	private static final String[] ATTRIBUTES=new String[]{decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars("")),decrypt(toChars(""))};
	
	
	private Boolean startonload;
	private String name=null;
	private String type;
	private String imports=null;
	
	private Hashtable sections;

	static Class sectionClass;

	
	/**
	 * @return Returns the section.
	 */
	public Hashtable getSection() {
		return sections;
	}
	/**
	 * @param section The section to set.
	 */
	public void setSection(Hashtable section) {
		this.sections=section;
	}
	
	public Boolean getStartonload() {
		return startonload;
	}
	public void setStartonload(Boolean startonload) {
		this.startonload=startonload;
	}
	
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
	 * @see IXMLalizable#retrieveTagAttributes()
	 */
	public String[] retrieveTagAttributes() {
		return ATTRIBUTES;
	}
	
	/**
	 * @see IXMLalizable#retrieveParameters()
	 */
	public String[] retrieveParameters() {
		return TAGORDER;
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
	 * @param type Class type for adaptor
	 */
	public void setType(String type){
		this.type=type;
	}
	
	/**
	 * @return Class type for adaptor
	 */
	public String getType(){
		return type;
	}
	
	public Adaptor(){
		name=null;
		imports=null;
	}
	
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Decodes an obfuscated string constant with a rotating five-value xor key.
	 */
	private static String decrypt(char[] chars){
		for (int i=0;i<chars.length;i++){
			int key;
			switch (i % 5){
			case 0: key=119; break;
			case 1: key=22; break;
			case 2: key=27; break;
			case 3: key=43; break;
			default: key=100; break;
			}
			chars[i]=(char) (chars[i]^key);
		}
		return new String(chars).intern();
	}

	private static char[] toChars(String string){
		char[] charArray=string.toCharArray();
		if (charArray.length == 1) charArray[0]^=0x64;
		return charArray;
	}
}
