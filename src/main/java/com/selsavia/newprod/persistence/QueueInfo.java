/*
 * Holds one record of queued order data, set once in the constructor and read through getters:
 * sequence number, business date, major and minor numbers, amount, order key, source, destination,
 * tandem, booth, account mode and mobile status. The static label table is built when the class
 * loads by passing each entry through toChars and then decode. toString joins those labels with
 * src, dest, orderKey, major and minor.
 */
package com.selsavia.newprod.persistence;

import java.util.Date;

public class QueueInfo {
    /** Control-flow flag read by the persistence code: 0 keeps the normal path. */
    public static int _0_2;
   
    private final int seqNo;
    private final Date businesDate;
    private final int major;
    private final int minor;
    private final String totalAmount;
    private final String orderKey;
    private final String src;
    private final long tandem;
    private final int booth;
    private final String dest;
    private final int accountMode;
    private final String mobileStatus;
    public static int spare;
    /**
     * Built once at class load; toString reads entries 3, 0, 1 and 2, so all four entries must
     * exist.
     */
    private static String[] strings = new String[]{
    		QueueInfo.decode(QueueInfo.toChars("")),
    		QueueInfo.decode(QueueInfo.toChars("")),
    		QueueInfo.decode(QueueInfo.toChars("")),
    		QueueInfo.decode(QueueInfo.toChars("")),
    };

	public QueueInfo(int seqNo, Date businessDate, int major, int minor,
	        String totalAmount, String orderKey, String src, long tandem,
	        int booth, String dest, int accountMode, String mobileStatus) {
		super();
		// The Date reference is stored as given and getBusinesDate returns that same object, so a
		// caller that changes the Date also changes this record.
		this.businesDate = businessDate;
		this.major = major;
		this.minor = minor;
		this.seqNo = seqNo;
		this.totalAmount = totalAmount;
		this.orderKey = orderKey;
		this.src = src;
		this.tandem = tandem;
		this.booth = booth;
		this.dest = dest;
		this.accountMode = accountMode;
		this.mobileStatus = mobileStatus;
    }
	

	public int getAccountMode() {
    	return accountMode;
    }

	public Date getBusinesDate() {
    	return businesDate;
    }

	public int getMajor() {
    	return major;
    }

	public int getMinor() {
    	return minor;
    }

	public int getSeqNo() {
    	return seqNo;
    }

	public String getTotalAmount() {
    	return totalAmount;
    }

	public String getOrderKey() {
    	return orderKey;
    }

	public String getSrc() {
    	return src;
    }

	public int getBooth() {
    	return booth;
    }

	public long getTandem() {
    	return tandem;
    }

	public String getDest() {
    	return dest;
    }

	public String getMobileStatus() {
    	return mobileStatus;
    }
	public String toString() {
		// major and minor are joined with nothing between them, so major 1 with minor 23 prints
		// the same digits as major 12 with minor 3.
		return strings[3] + src + 
				strings[0] +  dest + strings[1] + 
				orderKey + strings[2] + major + "" + minor;
	}
	
	
    /**
     * Only a one-character input is changed, XOR'd with 0x1e; empty or longer inputs come back as
     * their plain char array.
     */
    private static char[] toChars(String plain) {
     char[] chars = plain.toCharArray();
     if (chars.length == 1) chars[0] ^= 0x1e;
     return chars;
    }


    /**
     * XORs each char in place with a mask that repeats every five positions (4, 70, 70, 77, 30);
     * index 7 gives 7 % 5 = 2, so mask 70. The result is interned, so equal results share one
     * String instance.
     */
    private static String decode(char[] chars) {
     for (int i = 0, length = chars.length; i < length; i ++) {
      char mask;
      switch (i % 5) {
      case 0: mask = 4; break;
      case 1: mask = 70; break;
      case 2: mask = 70; break;
      case 3: mask = 77; break;
      default: mask = 30;
      }
      chars[i] ^= mask;
     }
     return new String(chars).intern();
    }

    
}
