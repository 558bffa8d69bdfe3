package com.selsavia.arch.messaging;

/**
 * This class is a common one for all thread pool related
 * exceptions. The exception codes are declared as
 * public static final values.
 */

public class ThreadPoolException extends Exception {

  public static final int NO_AVAILABLE_THREAD = 1;
  public static final int THREAD_NOT_READY = 2;
  
  private static String separator = decode(toChars(""));
  
  public ThreadPoolException(String className, int errCode, String errDesc) {
    super(className+separator+errCode+separator+errDesc);
  }

  private static char[] toChars(final String s) {
		final char[] ar = s.toCharArray();
		if (ar.length== 1) {ar[0]^= '\u001D';}
		return ar;
}

  private static String decode(final char[] ar) {
  	int len = (int) ar.length;
  	for (int i = 0; i < len; i++) {
  		switch(i%5) {
  		case 0: ar[i]^= '\u0011'; break;
  		case 1: ar[i]^= '\f'; break;
  		case 2: ar[i]^= 'v'; break;
  		case 3: ar[i]^= '?'; break;
  		default: ar[i]^= '\u001D';
  		}
  	}
  	return new String(ar).intern();
  }

}
