/*
 * Times two loops of 100000 passes each using wall-clock Date stamps, then prints both elapsed
 * millisecond counts and the final buffer. The first loop allocates a fresh 5000-byte array on
 * each pass, and the second writes '@' over a shared buffer up to its first zero byte.
 */
package com.selsavia.pos.tests.array;

import java.util.Date;

public class ArrayTester{

	private static String[] strings = { 
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")) };
	
	public static void main(String[] args) {
		new ArrayTester().runTest();
	}


	private void runTest() {
		byte[] Acopy = null;
		byte[] A1 = new byte[5000];
		// Only the first 512 bytes become spaces and the rest stay zero, so the write loop below
		// stops at index 512.
		for (int i=0; i<512; i++) A1[i]=' ';
		Date start = new Date();
		for(int k=0; k<100000; k++){ 
			Acopy = new byte[5000];
		}
		Date middle = new Date();
		for(int x=0; x<100000; x++){ 
			// Acopy refers to the same array as A1, so the writes persist: after the first pass
			// bytes 0 to 511 already hold '@', and later passes rewrite them.
			Acopy = A1;
			for(int y=0; y<5000; y++){ 
				if(Acopy[y]==0) break;
				Acopy[y] = '@';
			}	
		}
		Date end = new Date();
		System.out.println(strings[0] + (middle.getTime()-start.getTime()));
		System.out.println(strings[1] + (end.getTime()-middle.getTime()));
		// Prints 512 '@' characters followed by the zero bytes, decoded with the default charset.
		System.out.println(new String(Acopy));
	}
	
	private static char[] toKeyChars(String str){
		char[] chars = str.toCharArray();
		if(chars.length==1) chars[0] = (char) ((int) chars[0] ^ 40);
		return chars;
	}

	// XORs each character with a five-value repeating key
	private static String fromKeyChars(char[] chars){
		int keyIndex = 0;
		char[] keys = new char[16];
		keys[keyIndex++] = 82;
		keys[keyIndex++] = 88;
		keys[keyIndex++] = 114;
		keys[keyIndex++] = 124;
		keys[keyIndex++] = 40;
		for(int i=0; i<chars.length; i++){
			char c = chars[i];
			c = (char) ((int) c ^ keys[i%keyIndex]);
			chars[i] = c;
		}
		return new String(chars).intern();
	}

}
