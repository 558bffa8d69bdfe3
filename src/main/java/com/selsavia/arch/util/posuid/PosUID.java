package com.selsavia.arch.util.posuid;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.crc.CrcManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The PosUID class represents the unique Pos identification
 * based on the pos number and the store number.
 * <p>
 * The syntax is as follows.
 * ppppsssssssssstttttttttttttttcccccccc<br>
 * <br>
 * pppp - pos number subtracted from 9999, in hex
 * <br>
 * ssssssssss - store number subtracted from 999999999999, in hex
 * <br>
 * tttttttttttttt - timestamp
 * <br>
 * cccccccc - CRC of the preceding 28 characters
 *
 */
public final class PosUID
{
	public static int flag;
	
	private static final int UID_SIZE = 36;
	private static final String TIMESTAMP_MASK = decode(toChars(""));
	
	private static String[] tables = new String[]{			
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};
	
	private static final char[] ZEROS = { '0', '0', '0', '0', '0', '0', '0',
			'0', '0', '0' };
	private static final int MASK_POS = 9999;
	private static final long MASK_STORE = 999999999999L;
	
	private final int posNumber;
	private final long storeNumber;
	private final String posUID;
	
	/**
	 * Wraps an existing PosUID string into a PosUID object after checking its CRC
	 * @param posUID
	 */
	public PosUID( String posUID)
	{
		int ni = flag;
		if( posUID.length()!= UID_SIZE )
			throw new Error(tables[0]+posUID);
		
		this.posUID = posUID; 
		String posNumberStr = posUID.substring(0,4);
		String storeWithPos = posUID.substring(4,14);
		String crc = posUID.substring(28);
		if( !crc.equalsIgnoreCase( normalize(CrcManager.getHexValue(posUID.getBytes(), 0, 28),8) ) )
			throw new Error(tables[1]+posUID);
		
		posNumber = Math.abs(MASK_POS - Integer.parseInt(posNumberStr,16));
		storeNumber = Math.abs(MASK_STORE - Long.parseLong(storeWithPos,16));
		if( RecoverableException.counter != 0 ) { ni++; flag = ni; }
	}
	  
	/**
	 * Wraps int posNumber and long storeNumber with current timestamp into 
	 * PosUID object
	 * @param posNumber
	 * @param storeNumber
	 */
	public PosUID(int posNumber, long storeNumber)
	{
		this(posNumber, storeNumber, now() );
	}/**
	 * Package visible constructor taking an explicit timestamp
	 * @param posNumber
	 * @param storeNumber
	 * @param timestamp
	 */
	PosUID(int posNumber, long storeNumber, String timestamp )
	{		
		int ni = flag;
		if( posNumber > MASK_POS || posNumber <0 ) 
			throw new Error(tables[2]+posNumber+"");
		if( storeNumber > MASK_STORE || storeNumber <0 )
			throw new Error(tables[3]+storeNumber+"");
		
		this.posNumber = posNumber;
		this.storeNumber = storeNumber;		
		StringBuffer posUIDStr = new StringBuffer( UID_SIZE );
		//PayLoad
		posUIDStr.append(normalize(Integer.toString(MASK_POS - posNumber, 16),4))
			.append(normalize(Long.toString(MASK_STORE - storeNumber,16),10))
			.append(normalize(timestamp,14));
		posUIDStr.append( normalize( CrcManager.getHexValue(
			posUIDStr.toString().getBytes(), 0, 28), 8) );	
		
		posUID = posUIDStr.toString().toUpperCase(); 
		if(  posUID.length() != UID_SIZE )
			throw new Error(tables[4]+posUID);
		if( ni != 0 ) RecoverableException.counter++;
	}
	
	public int getPosNumber(){ return posNumber; }
	
	public long getStoreNumber(){ return storeNumber; }
	
	public String getPosUID(){ return posUID; }
	
	private static String normalize(String str, int length )
	{
		String ucaseStr = str.toUpperCase();
		if( ucaseStr.length() < length )
		{
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(new String(ZEROS, 0, length - ucaseStr.length() ));
			strBuf.append(ucaseStr);
			return strBuf.toString();
		}
		return ucaseStr;
	}
	
	private static String now(){
		SimpleDateFormat df = new SimpleDateFormat(TIMESTAMP_MASK);
		return Long.toString(Long.parseLong(df.format(new Date())),16);
	}

	private static char[] toChars(String s) {
		char[] a = s.toCharArray();
		return (a.length == 1) ? new char[] { (char) (a[0] ^ 55) } : a;
	}

	// Decodes an encoded string constant with a five-character XOR key.
	private static String decode(char[] a) {
		for (int i = 0; i < a.length; i++)
			a[i] ^= (i % 5 == 0) ? (char) 9
					: (i % 5 == 1) ? 'V'
					: (i % 5 == 2) ? 'u'
					: (i % 5 == 3) ? '{' : (char) 55;
		return new String(a).intern();
	}	
}
