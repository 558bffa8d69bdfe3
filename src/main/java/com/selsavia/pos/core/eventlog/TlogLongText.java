/*
 * Maps a text event record onto four fixed-width fields (record count, sequence, text size and a
 * 353-wide text block, spanning offsets 132 to 501) and acts on it by type. Getters always read a
 * field back from the record, while setters write the record and also cache the value in a private
 * field. Only getTlogValidateExpression reads those caches, so it reflects just the values set
 * through setters on this instance. fill dispatches on getType() to transaction, register,
 * recorder or screen handling, and throws EventRecordException for any type it does not list.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.RegisterHelper;
import com.selsavia.pos.core.controller.PosDB;

public class TlogLongText extends Tlog {
	

	/**
	 * Offsets are contiguous: 132+4=136, 136+4=140, 140+8=148, and the text block ends at
	 * 148+353=501; changing one size shifts every later field.
	 */
	private static final int RECORDS_NUMBER_POSITION = 132;
	private static final int RECORDS_NUMBER_SIZE = 4;
	private static final int SEQUENCE_NUMBER_POSITION = 136;
	private static final int SEQUENCE_NUMBER_SIZE = 4;
	private static final int TEXT_SIZE_POSITION = 140;
	private static final int TEXT_SIZE_SIZE = 8;
	private static final int TEXT_DATA_POSITION = 148;
	private static final int TEXT_DATA_SIZE = 353;
	/**
	 * Cached copies assigned only by the setters; a record that is only parsed leaves them at 0 or
	 * null.
	 */
	private int textNrecs;
	private int textSeq;
	private int textSize;
	private String textData;
	/**
	 * Message texts built once at class initialisation; fill's default branch passes index 1 as
	 * the first exception argument and index 0 as the first message argument.
	 */
	private static String strings[] = {
	decode(decodeChars("")),
	decode(decodeChars(""))
};
	
	public TlogLongText(int recordLenght) {
		super(recordLenght);
	}

	public String getTlogTextData() {
		return getStringLogEntry(TEXT_DATA_POSITION, TEXT_DATA_SIZE);
	}

	public int getTlogTextNrecs() {
		return getIntLogEntry(RECORDS_NUMBER_POSITION, RECORDS_NUMBER_SIZE);
	}

	public int getTlogTextSeq() {
		return getIntLogEntry(SEQUENCE_NUMBER_POSITION, SEQUENCE_NUMBER_SIZE);
	}

	public int getTlogTextSize() {
		return getIntLogEntry(TEXT_SIZE_POSITION, TEXT_SIZE_SIZE);
	}

	public void setTlogTextData(String doubleAvm) {
		addLogEntry(TEXT_DATA_POSITION, TEXT_DATA_SIZE, doubleAvm);
		textData = doubleAvm;
	}

	public void setTlogTextNrecs(int doubleAvm) {
		addLogEntry(RECORDS_NUMBER_POSITION, RECORDS_NUMBER_SIZE, doubleAvm);
		textNrecs = doubleAvm;
	}

	public void setTlogTextSeq(int doubleAvm) {
		addLogEntry(SEQUENCE_NUMBER_POSITION, SEQUENCE_NUMBER_SIZE, doubleAvm);
		textSeq = doubleAvm;
	}


	public void setTlogTextSize(int doubleAvm) {
		addLogEntry(TEXT_SIZE_POSITION, TEXT_SIZE_SIZE, doubleAvm);
		textSize = doubleAvm;
	}

	public Object fill(IRegister register) {
		 // Types 95 and 240 are accepted with no action; every listed type falls through to return
		 // null, and any other type throws with the numeric type among the message arguments.
		 switch (getType()) {
			case 231:
				register.getCurrentTransaction().doSpecialStatus(this);
				break;
				
			case 28:
				RegisterHelper.foreverBOLinsertion(this,register);
				break;
				
			// The recorder from the PosDB singleton is cast to IPosEventRecorder, so a recorder of
			// any other type fails with ClassCastException.
			case 25:
				((IPosEventRecorder)PosDB.getInstance().getEventRecorder()).closeTelogBusinessDay(this);
				break;
				
			case 208:
				// Leading and trailing whitespace is trimmed from the text block before it is used
				// as the screen id.
				CoreEntityHelper.updateBaseScreenId(getTlogTextData().trim());
				break;
				
			case 206:
				register.getCurrentTransaction().doBackFromTotal(this);
				break;
			case 207:
				register.getCurrentTransaction().doUpdateSaleType(this);
				break;

			case 223:
				register.getCurrentTransaction().doExplodeSale(this);
				break;

			case 95:
				break;
				
			case 240:
				break;
				
			default:
				 throw new EventRecordException(strings[1],
			    	new String[] { strings[0], String.valueOf(getType())
			}); }

		return null;
	}

	/**
	 * Concatenates the four cached values in order rather than reading the record; a record that
	 * was only parsed yields "000null".
	 */
	public StringBuffer getTlogValidateExpression() {
		StringBuffer sb=new StringBuffer("");
		sb.append(textNrecs);
		sb.append("" );
		sb.append(textSeq);
		sb.append("" );
		sb.append(textSize);
		sb.append("" );
		sb.append(textData);
		sb.append("" );
		return sb;
	}
	 
	 public void afterParsing() {
	 }

	 private static char[] decodeChars(String str)
	 {
	   char cArray[] = str.toCharArray();
	   // Only a one-character input is XORed with a fixed character; longer or empty inputs pass
	   // through unchanged to decode.
	   if(cArray.length == 1)
	     cArray[0] ^= '\040';
	   return cArray;
	 }

	 // XOR-decodes an obfuscated string constant with a repeating 5-value key
	 private static String decode(char cArray[])
	 {
	   // sArray aliases the argument, so the caller's array is changed in place; position i takes
	   // the key picked by i % 5 (index 7 uses the case 2 key), and the resulting string is
	   // interned.
	   char sArray[] = cArray;
	   int i = 0;
	   int j = sArray.length;
	  for(; i < j; i++) {
	     int key;
	     switch (i % 5) {
	     case 0: key = 68; break;
	     case 1: key = 29; break;
	     case 2: key = 107; break;
	     case 3: key = 108; break;
	     default: key = 32; break;
	     }
	     sArray[i] = (char)(sArray[i] ^ key);
	  }
	   String str = new String(sArray);
	   return str.intern();
	 }

}
