/*
 * Collects a fiscal reduction report range from the operator, logs it and sends it to the printer.
 * execute takes the report type from its single input, defaulting to 1, and then asks for either
 * two document numbers or two dates. It rejects a start greater than the end and writes a fiscal
 * log entry of type 67 carrying the type and range. It then passes the text built by
 * buildPrintText to print command 20020. A blank or cancelled answer to any prompt ends the
 * command with false. Every message and format is read by index from the texts table, which is
 * filled once when the class loads.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.TlogFiscal;

public class PosPrintReductionReport implements IBusinessObject {

	/**
	 * Builds the report body by placing fixed texts entries around the report type and the two
	 * range ends; texts[0] follows each of the three values, so each value closes its own segment.
	 */
	private StringBuffer buildPrintText(int pReportType, String pInitialDoc, String pFinalDoc) {
		StringBuffer zReductionReportText = new StringBuffer();
		zReductionReportText.append(texts[4]);
		zReductionReportText.append(texts[3]);
		zReductionReportText.append(String.valueOf(pReportType));
		zReductionReportText.append(texts[0]);
		
		zReductionReportText.append(texts[1]);
		zReductionReportText.append(pInitialDoc);
		zReductionReportText.append(texts[0]);
		
		zReductionReportText.append(texts[2]);
		zReductionReportText.append(pFinalDoc);
		zReductionReportText.append(texts[0]);
		
		zReductionReportText.append(texts[5]);
		
		return zReductionReportText;
	}
	

	public boolean execute(String[] pODOInput) throws RecoverableException {
		int zReportType = 0;
		
		String zInitialDoc,zFinalDoc;
		boolean zReportIsReadyForPrint = false;
		
		// Any input other than exactly one non-null element falls back to type 1, so {} and
		// {"2","3"} both give 1 while {"2"} gives 2; a single element that is not an integer makes
		// Integer.parseInt throw NumberFormatException.
		if(pODOInput==null || pODOInput.length==0 || pODOInput[0]==null || pODOInput.length>1)
			zReportType = 1;		
		else
			zReportType = Integer.parseInt(pODOInput[0]);
			
	// Only type 1 asks for document numbers; every other value, including 0 or a negative number,
	// takes the date branch.
	if (zReportType == 1) {
		// Report range entered as document numbers
		zInitialDoc = BusinessObjectHelper.getSynchronousUi().showCalculator(0, I18nMessage.getInstance().getTextMessage(texts[15]),-1);
		if (zInitialDoc == null || zInitialDoc.trim().length() == 0)
			return false;
		zFinalDoc = BusinessObjectHelper.getSynchronousUi().showCalculator(0, I18nMessage.getInstance().getTextMessage(texts[20]),-1);
		if (zFinalDoc == null || zFinalDoc.trim().length() == 0)
			return false;
	}
	else {
			// Report range entered as dates in the store's date format
			String dateFormat = StoreDB.getInstance().getStoreProfile().getLocalization().getDateFormat();
	        // A null or blank profile format, or one specific format, is replaced by a default
	        // mask, and two other formats are mapped to alternates, so the mask used for prompting
	        // and validation can differ from the stored profile format.
	        if (dateFormat==null || dateFormat.trim().equals("") || dateFormat.equals(texts[17])) {
	        	dateFormat = texts[9];
	        }
	        else if (dateFormat.equals(texts[13])) {
	        	dateFormat = texts[14];
	        }
	        else if (dateFormat.equals(texts[10])) {
	        	dateFormat = texts[18];
	        }
	        // The prompt shows the mask in upper case, while isValidDate below checks the input
	        // against the mask unchanged.
	        String strInitialDate = BusinessObjectHelper.getSynchronousUi().showCalculator(0, I18nMessage.getInstance().getTextMessage(texts[11], new String[] {dateFormat.toUpperCase()}),-1);
	        if (strInitialDate == null || strInitialDate.trim().length() == 0) 
				return false;
			else if (!DateWrapper.isValidDate(strInitialDate, dateFormat)) {
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(texts[16]));
				return false;
			}			
	        String strFinalDate = BusinessObjectHelper.getSynchronousUi().showCalculator(0, I18nMessage.getInstance().getTextMessage(texts[6], new String[] {dateFormat.toUpperCase()}),-1);
	        if (strFinalDate == null || strFinalDate.trim().length() == 0) 
	        	return false;
	        else if (!DateWrapper.isValidDate(strFinalDate, dateFormat)) {
	        	BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(texts[12]));
				return false;
	        }
	   	 
	        // Both dates are parsed again with the mask and rendered by convertDateToString, so
	        // the comparison, the log entry and the printout all use that form rather than the
	        // typed text.
	        zInitialDoc = DateWrapper.convertDateToString(DateWrapper.createDateByMask(dateFormat, strInitialDate));
	        zFinalDoc = DateWrapper.convertDateToString(DateWrapper.createDateByMask(dateFormat, strFinalDate));
	}

			// Both ends are compared as ints, so they must be numeric strings within int range or
			// parseInt throws; equal ends such as 15 and 15 pass.
			if (Integer.parseInt(zInitialDoc) > Integer.parseInt(zFinalDoc)){
	        BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(texts[8]));
			return false;
        }       	   	 
	        
		BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(texts[19]));		
			// The log entry is written before printing, so it stays recorded even when
			// printCommand returns false.
			TlogFiscal zTelReceipt = ( TlogFiscal)TELogHandler.create(67);
	        zTelReceipt.setTlogPOS(BusinessObjectHelper.getRegister().getPosIdNumber());
	        zTelReceipt.setTlogFPNumber1(zReportType);
			zTelReceipt.setTlogFPText1(zInitialDoc);
			zTelReceipt.setTlogFPText2(zFinalDoc);
	        CoreEntityHelper.write(zTelReceipt);
	        BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(texts[7]));
	        zReportIsReadyForPrint = PrintingHelper.getInstance().printCommand(20020,null,buildPrintText(zReportType, zInitialDoc, zFinalDoc),"");
		// The status line is cleared only after printCommand returns; if printing throws, the last
		// status message stays shown.
		BusinessObjectHelper.getAsynchronousUi().showMessageText("");
        	return zReportIsReadyForPrint;
	}

	public boolean open() {
		return true;
	}
	
	public void close() {
	}

	public int getProperties() {
		return 0;
	}
	
	public String getAuthorization(String pAction){
		return BusinessObjectHelper.getAuthorization(this, pAction); 
	}
	
	/**
	 * Only a one-character string gets this extra XOR with a fixed character before toText runs;
	 * longer strings pass through unchanged.
	 */
	private static char[] toChars(String s) {
		char[] chs = s.toCharArray();
		if (chs.length == 1)
			chs[0] ^= '.';
		return chs;
	}

	/**
	 * XORs each character in place with one of five constants chosen by its index modulo 5, so
	 * index 7 uses the same constant as index 2; the loop test assigns the length to c, which the
	 * switch then overwrites. The result is interned.
	 */
	private static String toText(char[] chs) {
		int c;
		for (int i = 0, x; (c = chs.length) > i; ++i) {
			switch ((x = i) % 5) {
			case 0:
				c = 111;
				break;
			case 1:
				c = 93;
				break;
			case 2:
				c = 114;
				break;
			case 3:
				c = 121;
				break;
			default:
				c = 46;
			}
			chs[x] ^= c;
		}
		return new String(chs).intern();
	}

	/**
	 * Filled in the static initializer with 21 entries read by position in execute and
	 * buildPrintText, so inserting or removing one shifts every later index.
	 */
	private static String[] texts = new String[] {
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars(""))
		, toText(toChars("")),
		toText(toChars("")),
	};
}
