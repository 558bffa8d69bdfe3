package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.unrecoverable.WrapperException;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstraction to manage tender types
 *
 */
public class TenderTypes implements IXMLalizable {
	private static final String[] TAGORDER=new String[]{decrypt(toChars(""))};
	private ArrayList tenderType;
	
	public static final String TENDERTYPE=(TenderTypes.tenderTypeClass == null ? (TenderTypes.tenderTypeClass = loadClass(decrypt(toChars("")))) : TenderTypes.tenderTypeClass).getName();
	private static TenderType ttNative=null;
	private static String tenderNotFound=decrypt(toChars(""));

	
	
	/**
	 * @return Returns the tenderType.
	 */
	public ArrayList getTenderType() {
		return tenderType;
	}
	
	/**
	 * @param tenderType The tenderType to set.
	 */
	public void setTenderType(ArrayList tenderType) {
		this.tenderType=tenderType;
	}
	
	
	/**
	 * static method that retrieves the native tender type (tender category 0) <br>
	 * the last matching tender type of the store configuration is kept
	 *
	 */
	public static TenderType getNativeTender(){
		if (ttNative == null){
			List tts=StoreDB.getInstance().getTenderTypes().getTenderType();
			for (int i=0;i<tts.size();i++){
				TenderType tt= (TenderType) tts.get(i);
				if (tt.getTenderCategory() == 0){
					ttNative=tt;
				}
			}
		}
		return ttNative;
	}
	
	/**
	 * @param tenderId
	 * @return The tender type
	 * @throws WrapperException when no tender type has the given id
	 */
	public TenderType getTenderType(String tenderId){
		if(tenderType != null){
			for (int i=0;i<tenderType.size();i++){
				TenderType tt= (TenderType) tenderType.get(i);
				if (tt.getTenderId().equals(tenderId)) {
					return tt;
				}
			}
		}
		throw new WrapperException(tenderNotFound,tenderId);
	}

	/**
	 * @see IXMLalizable#retrieveTagAttributes()
	 */
	public String[] retrieveTagAttributes() {
		return null;
	}

	/**
	 * @see IXMLalizable#retrieveParameters()
	 */
	public String[] retrieveParameters() {
		return TAGORDER;
	}

	static Class tenderTypeClass;
	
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
			case 0: key=71; break;
			case 1: key=42; break;
			case 2: key=37; break;
			case 3: key=3; break;
			default: key=113; break;
			}
			chars[i]=(char) (chars[i]^key);
		}
		return new String(chars).intern();
	}

	private static char[] toChars(String string){
		char[] charArray=string.toCharArray();
		if (charArray.length == 1) charArray[0]^=0x71;
		return charArray;
	}
	
}
