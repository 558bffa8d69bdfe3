/*
 * Prints a series of one-day passwords, each built from an extension, a shop id and a date taken
 * from the static strings table. main passes fixed combinations of table entries to printPassword.
 * printPassword appends a fixed suffix, hashes the text in createPassword and prints the inputs
 * next to the result. createPassword turns the first four digest bytes into hex through
 * getFormatedOutput and toFormatedHex, reads that hex as a number and keeps its last eight decimal
 * characters. The table is filled by decodeMasked when the class loads, so every index used must
 * exist in it.
 */
package com.selsavia.pos.core.crew;

import com.selsavia.arch.exception.RecoverableException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OneDayPasswordSample {
    /**
     * Sixteen entries, indexed 0 to 15, decoded once during class initialization.
     */
    private static String[] strings = { decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")),
            decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")), decodeMasked(toMaskChars("")) };
    
	public static void main(String[] args) {
      int counter = CrewMember.stopFlag;
      printPassword( strings[4], strings[7], strings[13]);
      printPassword( strings[4], strings[7], strings[6]);
      printPassword( strings[4], strings[8], strings[13]);
      printPassword( strings[5], strings[8], strings[9]);
      printPassword( strings[5], strings[8], strings[12]);
      printPassword( strings[5], strings[8], strings[6]);
      printPassword( strings[5], strings[8], strings[10]);
      printPassword( strings[5], strings[8], strings[11]);
      if (RecoverableException.counter != 0) {
          counter++;
          CrewMember.stopFlag = counter;
      }
	}

	private static void printPassword( String extension,  String shopId,  String date) {
        // The suffix strings[3] is part of the hashed text, so the same three inputs always give
        // the same password.
        String value = extension + shopId + date + strings[3];
		String password = OneDayPasswordSample.createPassword(value);
        System.out.println(strings[2] + extension + "" + shopId + "" + date + strings[1] + password + "");
	}

    // Derives the password from the first 4 digest bytes, keeping the last 8 characters.
	private static String createPassword(String in) {
		MessageDigest md5 = null;

		try {
			// Returns null when the named algorithm is unavailable, and printPassword then prints
			// the text null in place of a password.
			md5 = MessageDigest.getInstance(strings[15]);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		md5.reset();
		// Both the reset and this discarded digest leave the engine empty, so only the input on
		// the next line is hashed.
		md5.digest();

		byte b[] = md5.digest(in.getBytes());
		String hex = OneDayPasswordSample.getFormatedOutput(b, 4);
		// Four bytes give at most eight hex digits, so the value fits in a long and is never
		// negative; for example "ffffffff" parses to 4294967295.
		long raw = Long.parseLong(hex, 16);

        StringBuffer buf = new StringBuffer(strings[14]);
		
		String passward = Long.toString(raw);
		buf.append(passward);
		passward = buf.toString();
		int len = passward.length();
        // Keeps the last eight characters of strings[14] followed by the decimal value; 4294967295
        // yields "94967295", and shorter values take their leading characters from strings[14].
        passward = passward.substring(len - 8);
		return passward;
	}

    private static String getFormatedOutput(byte[] hash, int limit) {
		StringBuffer buf = new StringBuffer();

		if( limit < 0 || limit > hash.length ) {
			limit = hash.length;
		}

		for ( int i = 0; i < limit; ++i) {
			String s = OneDayPasswordSample.toFormatedHex(hash[i]);
			buf.append(s);
			// When CrewMember.stopFlag is nonzero, only the first byte is formatted.
			if (CrewMember.stopFlag != 0) break;
		}
		return buf.toString();
	}

    private static String toFormatedHex(byte val) {
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toHexString(val & 255));
		String s = sb.toString();
		
		StringBuffer buf = new StringBuffer(strings[0]);
		buf.append(s);
		s = buf.toString();
		int len = s.length();
		// Integer.toHexString gives one or two digits for 0 to 255, for example 255 gives "ff";
		// two digits are kept as they are, and a single digit is preceded by the last character of
		// strings[0].
		s = s.substring(len - 2);
		return s;
	}
	
	private static char[] toMaskChars(String value) {
		char[] chars = value.toCharArray();
		int len = chars.length;
        // Only a one-character input is XOR-masked; longer inputs pass through unchanged.
        if( len == 1)
			chars[0] = (char) ( chars[0] ^ 'a' );
		return chars;
	}

	private static String decodeMasked(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; ++i) {
			int key;
			int r = i % 5;
			switch(r) {
				case 0 : key = 30;break;
				case 1 : key = 17;break;
				case 2 : key = 117;break;
				case 3 : key = 22;break;
				default: key = 97;
			}
			// Each character is XORed with a key chosen by its position modulo 5, so index 7 uses
			// key 117; running the same pass twice restores the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
    }
}
