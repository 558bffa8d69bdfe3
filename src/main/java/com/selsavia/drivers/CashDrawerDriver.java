package com.selsavia.drivers;

public abstract class CashDrawerDriver extends NewPOSDriver {

	/*
	 * Cash Drawer Commands
	 */
	public static final int EVT_CS_STATUS_CHG = 1; // Cash Drawer - Status Change

	public static final int CS_OPEN_DRAWER = 1; //Cash Drawer - Open Drawer
	public static final int CS_IS_OPENED = 2; // Cash Drawer - Is Opened
	public static final byte[] OPENED =  decodeString(encodeChars("")).getBytes();
	public static final byte[] CLOSED =  decodeString(encodeChars("")).getBytes();
	
	
	public final int getCategoryId() {
		return 0x00;
	}

	final NewPOSDriver.DriverResponse execCmd(int command, String args[]) {
		switch (command) {
		case CS_OPEN_DRAWER: // 1-OpenDrawer
			return new DriverResponse(openDrawer(), new byte[0]);
			
		case CS_IS_OPENED: // 2 - IsOpened
			return new DriverResponse(0, (isOpened() ? OPENED : CLOSED)); 
		}
		return FUNCTION_NOT_FOUND;
	}

	public abstract int openDrawer();
	
	public abstract boolean isOpened();
	
	
	  // First stage of the XOR string decoding (only applied to single-char strings)
	  private static char[] encodeChars(final String paramString)
	  {
	    final char[] localCharArray = paramString.toCharArray();
	    if (localCharArray.length == 1) {
	      final char[] arrayOfChar1 = localCharArray;
	      arrayOfChar1[0] = ((char)(arrayOfChar1[0] ^ 0x22));
	    }
	    return localCharArray;
	  }
	  
	  // XORs each char with a 5-byte rotating key and interns the result
	  private static String decodeString(final char[] paramArrayOfChar)
	  {
	    for (int i = 0; i < paramArrayOfChar.length; i++)
	    {
	      final char[] arrayOfChar1 = paramArrayOfChar;
	      final int i1 = i;
	      final char c1 = arrayOfChar1[i1];
	      int i2;
	        i2 = i % 5;
	        switch (i2) 
	        {
	        case 0: i2 = 11;break;
	        case 1: i2 = 105;break;
	        case 2: i2 = 65;break;
	        case 3: i2 = 97;break;
	        default: i2 = 34; break;
	        }
	      arrayOfChar1[i1] = ((char)(c1 ^ i2));
	    }
	    return new String(paramArrayOfChar).intern();
	  }
}
