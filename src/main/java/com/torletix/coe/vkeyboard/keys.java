/*
 * Holds the lower-case and upper-case strings for one key, both null until set. setKeys takes the
 * lower-case string first and returns the same object, so calls can be chained.
 */
package com.torletix.coe.vkeyboard;

public class keys {
	private String UpperCase;
	private String LowerCase;
	public keys(){
		UpperCase=null;
		LowerCase=null;
		
	}
	
	public keys setKeys(String LowerCase, String UpperCase){
		 
		this.LowerCase=LowerCase;
		this.UpperCase=UpperCase;
		return this;
	}

	public String getUpperCase() {
		return UpperCase;
	}

	public void setUpperCase(String upperCase) {
		UpperCase = upperCase;
	}

	public String getLowerCase() {
		return LowerCase;
	}

	public void setLowerCase(String lowerCase) {
		LowerCase = lowerCase;
	}
	
}
