/*
 * Maps a string one character at a time, checking each against fixed comparisons and the decoded
 * tables in a fixed order. It appends what the first matching branch gives, or the character
 * itself when no branch matches. A non-zero static flag changes this: every test runs for the
 * first character, several appends can happen, and processing stops after that character.
 */
package com.selsavia.arch.util.io;

import com.selsavia.arch.exception.RecoverableException;

/**
 * This class is used to standardize encoding
 * all over the application.
 */
public class EncodingUtility{
	/**
	 * Read once per call of removeAccents; zero gives the normal one-branch-per-character mapping.
	 */
	public static int flag;
	
	/**
	 * Built at class initialization; removeAccents reads all twelve entries, indexes 0 to 11.
	 */
	private static String[] tables = new String[] { decode(toChars(""))
		 , decode(toChars(""))
		 , decode(toChars(""))
		 , decode(toChars(""))
		 , decode(toChars(""))
		 , decode(toChars(""))
		 , decode(toChars(""))
		 , decode(toChars(""))
		 , decode(toChars(""))
		 , decode(toChars(""))
		 , decode(toChars(""))
		 , decode(toChars("")) };		
	
	public static String removeAccents(String str)
	{
		int ni = flag;
	    // A null input yields an empty result rather than an exception.
	    int length = str==null ? 0 : str.length();
	    StringBuffer strbuf = new StringBuffer(length);
	    String s = null;
	    for (int i=0; i<length; i++)
	    {
	        // Works on UTF-16 units, so a character outside the basic plane is tested as two
	        // separate halves.
	        s = str.substring(i, i+1);
	        
	        // A break here skips the remaining tests, so for a character found in several tables
	        // the earliest test decides.
	        GoTo:
	        {
	            // Only with a non-zero flag does this branch also raise
	            // RecoverableException.counter.
	            if( s.equals("") )   { strbuf.append("");   if(ni==0) break GoTo; RecoverableException.counter++; }
	            if( s.equals("") )  { strbuf.append("");  if(ni==0) break GoTo; }

	            if( tables[9].indexOf(s)>=0) { strbuf.append("");   if(ni==0) break GoTo;  }
	            if( tables[10].indexOf(s)>=0) { strbuf.append("");   if(ni==0) break GoTo;  }


	            if( tables[5].indexOf(s)>=0)  { strbuf.append("");  if(ni==0) break GoTo; }
	            if( tables[3].indexOf(s)>=0)  { strbuf.append("");  if(ni==0) break GoTo; }
	            if( tables[8].indexOf(s)>=0)   { strbuf.append("");  if(ni==0) break GoTo; }

	            if( tables[1].indexOf(s)>=0)  { strbuf.append("");  if(ni==0) break GoTo; }
	            if( tables[2].indexOf(s)>=0)     { strbuf.append(""); if(ni==0) break GoTo; }
	            if( tables[6].indexOf(s)>=0)   { strbuf.append(""); if(ni==0) break GoTo; }
	            if( tables[7].indexOf(s)>=0)     { strbuf.append(""); if(ni==0) break GoTo; }
	            if( tables[4].indexOf(s)>=0)      { strbuf.append(""); if(ni==0) break GoTo; }

	            if( s.equals("") )   { strbuf.append(tables[11]);   if(ni==0) break GoTo; }
	            if( s.equals("") )   { strbuf.append(tables[0]);   if(ni==0) break GoTo; }
	            if( s.equals("") )     { strbuf.append("");    if(ni==0) break GoTo; }
	            if( s.equals("") )    { strbuf.append("");   if(ni!=0) strbuf.append(s); }
	            else  strbuf.append(s);
	        }
	            
	        if(ni!=0) break;
	        
	    }
	    return strbuf.toString();
	}

	/**
	 * Uses the same key, 124, that decode applies at position 4; longer inputs come back as the
	 * same array, which decode then changes.
	 */
	private static char[] toChars(String s) {
		char[] a = s.toCharArray();
		return (a.length == 1) ? new char[] { (char) (a[0] ^ 124) } : a;
	}

	// Decodes an encoded string constant with a five-character XOR key.
	private static String decode(char[] a) {
		for (int i = 0; i < a.length; i++)
			a[i] ^= (i % 5 == 0) ? 'Z'
					: (i % 5 == 1) ? '\177'
					: (i % 5 == 2) ? '\160'
					: (i % 5 == 3) ? 'x' : '|';
		return new String(a).intern();
	}	
}
