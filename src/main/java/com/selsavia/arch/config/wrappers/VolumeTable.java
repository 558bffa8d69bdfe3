/*
 * Holds the list of volume entries for XML mapping: retrieveParameters gives the child tag order,
 * retrieveTagAttributes reports none, and the accessors expose the raw list. Static setup turns
 * string constants into text through toChars and decrypt, and resolves a class by name for VOLUME.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class VolumeTable implements IXMLalizable {
	private static final String[] TAGORDER=new String[]{decrypt(toChars(""))};
	private ArrayList volume;
	
	/**
	 * The class lookup is cached in volumeClass; a failed lookup surfaces as NoClassDefFoundError
	 * during class initialization.
	 */
	public static final String VOLUME=(VolumeTable.volumeClass == null ? (VolumeTable.volumeClass = loadClass(decrypt(toChars("")))) : VolumeTable.volumeClass).getName();

	
	/** 
	 * @return Returns the volume.
	 */
	public ArrayList getVolume() {
		return volume;
	}
	/** 
	 * @param volume The volume to set.
	 */
	public void setVolume(ArrayList volume) {
		this.volume=volume;
	}
	/** (non-Javadoc)
	 * @see IXMLalizable#retrieveTagAttributes()
	 */
	public String[] retrieveTagAttributes() {
		return null;
	}
	/** (non-Javadoc)
	 * @see IXMLalizable#retrieveParameters()
	 */
	public String[] retrieveParameters() {
		return TAGORDER;
	}
	static Class volumeClass;
	
	/**
	 * Turns the checked exception into an error so it can run inside a static field initializer.
	 */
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
			// The key depends on position modulo 5, so index 5 reuses the index 0 key.
			switch (i % 5){
			case 0: key=1; break;
			case 1: key=48; break;
			case 2: key=111; break;
			case 3: key=23; break;
			default: key=55; break;
			}
			chars[i]=(char) (chars[i]^key);
		}
		return new String(chars).intern();
	}

	private static char[] toChars(String string){
		char[] charArray=string.toCharArray();
		// A one-character input is XORed with 0x37 here and with 1 in decrypt, a net XOR of 0x36.
		if (charArray.length == 1) charArray[0]^=0x37;
		return charArray;
	}
}
