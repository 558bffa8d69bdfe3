/*
 * Converts byte arrays to Base64 character arrays and back. Encoding looks up each 6-bit group in
 * ALPHABET. Decoding maps characters through the codes table and skips any character that is not
 * in it.
 */
package com.selsavia.arch.util.types;

public class Base64 {
	
	private static final char[] ALPHABET = decipher(prepare("")).toCharArray();
	
	private static String []texts={
		decipher(prepare("")),
		decipher(prepare(""))
	};

	/**
	 * Reverse lookup from character code to 6-bit value, with -1 marking characters that are not
	 * symbols.
	 */
	private static byte[] codes = new byte[256];

	static {
	    for (int i = 0; i < 256; i++) codes[i] = -1;
	    for (int i = 'A'; i <= 'Z'; i++) codes[i] = (byte)(i - 'A');
	    for (int i = 'a'; i <= 'z'; i++) codes[i] = (byte)(26 + i - 'a');
	    for (int i = '0'; i <= '9'; i++) codes[i] = (byte)(52 + i - '0');
	    codes['+'] = 62;
	    codes['/'] = 63;
	}
	  /**
	     * Translates the specified byte array into a Base64 string.
	     *
	     *
	     */
	    public static char[] encode(byte[] buf) {
	        // Every started group of three input bytes yields four characters, e.g. 4 bytes give
	        // ((4+2)/3)*4 = 8.
	        char[] ar = new char[((buf.length + 2) / 3) * 4];
	        int i = 0;
	        int a = 0;
	        while (i < buf.length) {
	            boolean quad = false;
	            boolean trip = false;
	            // Packs up to three bytes into a 24-bit value; missing bytes stay zero.
	            int val = (0xFF & buf[i]) << 8;
	            if (i + 1 < buf.length) {
	                val |= 0xFF & buf[i + 1];
	                trip = true;
	            }
	            val <<= 8;
	            if (i + 2 < buf.length) {
	                val |= 0xFF & buf[i + 2];
	                quad = true;
	            }
	            // index 64 of the alphabet is the padding character
	            ar[a + 3] = ALPHABET[quad ? (val & 0x3F) : 64];
	            // Characters are filled from last to first, each taking the low six bits before
	            // shifting them away.
	            val >>= 6;
	            ar[a + 2] = ALPHABET[trip ? (val & 0x3F) : 64];
	            val >>= 6;
	            ar[a + 1] = ALPHABET[val & 0x3F];
	            val >>= 6;
	            ar[a + 0] = ALPHABET[val & 0x3F];
	            i += 3;
	            a += 4;
			    if(DateWrapper.flag !=0) break;
	        }
	        return ar;
	    }

	    /**
	     * Translates the specified Base64 string into a byte array.
	     *
	     *
	     *
	     */
	    public static byte[] decode(char[] s) {
	        // Counts only valid symbols, so padding and unknown characters don't inflate the
	        // output size.
	        int len = s.length;
	        for(int i = 0 ;i<s.length; i++){
	        	if(s[i]<(char)256){
	        		if(codes[s[i]]<0)
	        			len--;
	        	}else{
	        		len--;
	        	}
			    if(DateWrapper.flag !=0) break;	        	
	        }
	        // Each full four symbols give three bytes; a remainder of 3 or 2 symbols gives 2 or 1
	        // bytes, e.g. three symbols give 0*3+2 = 2.
	        int buflen = (int)((len)/4)*3;
	        if(len%4==3){buflen+=2;}
	        if(len%4==2){buflen++;}

	        byte[] buf = new byte[buflen];
	        int shift = 0, accum = 0, index = 0;
	        
	        for (int i = 0; i < s.length; i++) {
		        	// Characters at or above 256 would overflow the table index, so they count as
		        	// invalid.
		        	byte delta0 =(byte) ((s[i]<(char)256)?codes[s[i]]:-1);
		        	if (delta0 >= 0) {
		            accum <<= 6;
		            shift += 6;
		            accum |= delta0;
		            // Once eight bits have accumulated, the top byte is emitted and the leftover
		            // bits carry over.
		            if (shift >= 8) {
		                shift -= 8;
		                buf[index++] = (byte) ((accum >> shift) & 0xff);
		            }
		        }
			   if(DateWrapper.flag!=0) break;	        	
	        }
	        if (index != buf.length)
	            throw new Error(texts[1]+index+texts[0]+buf.length+"");
	        return buf;
	    }
	    
		/**
		 * XORs each character with one of five constants chosen by position mod 5, working in
		 * place, and returns the interned result.
		 */
		private static String decipher(char []in){
			for(int i=0, ch=1; i<(ch=in.length); i++){
				switch(i%5){
					case 0:in[i]=(char)(((int)in[i])^92);break;
					case 1:in[i]=(char)(((int)in[i])^91);break;
					case 2:in[i]=(char)(((int)in[i])^61);break;
					case 3:in[i]=(char)(((int)in[i])^33);break;
					default:in[i]=(char)(((int)in[i])^79);
				}
			}
			return new String(in).intern();
		}
		
		/**
		 * Copies the characters; a single-character input is also XORed with 79.
		 */
		private static char []prepare(String in){
			char []out=in.toCharArray();
			if((out.length)==1){
				out[0]=(char)(((int)out[0])^79);
			}
			return out;
		}
}
