/*
 * Stores fiscal printer data in one record: nine numeric slots from offset 132 (seven of 14
 * positions, then two of 8) and five 50-position text slots from 246 to 495. Each setter writes
 * its slot and also caches the value in a field. parse fills the same cached fields from the raw
 * event text, and getTlogValidateExpression is built from those fields, while the getters read the
 * slots. On replay, fill sets printer data, loads tax rates split out of the texts, or performs a
 * cash adjustment, depending on the record type.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.pos.core.RegisterHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Tlog for fiscal printer logging. This is used to restore fiscal
 * printer data.
 */
public class TlogFiscal extends Tlog {

	/**
	 * Begin fiscal number 1 constants.
	 */
	private static final int FISCAL_NUMBER_1_POSITION = 132;
	private static final int FISCAL_NUMBER_1_SIZE = 14;

	/**
	 * Begin fiscal number 2 constants.
	 */
	private static final int FISCAL_NUMBER_2_POSITION = FISCAL_NUMBER_1_POSITION
			+ FISCAL_NUMBER_1_SIZE;
	private static final int FISCAL_NUMBER_2_SIZE = 14;

	/**
	 * Begin fiscal number 3 constants.
	 */
	private static final int FISCAL_NUMBER_3_POSITION = FISCAL_NUMBER_2_POSITION
			+ FISCAL_NUMBER_2_SIZE;
	private static final int FISCAL_NUMBER_3_SIZE = 14;

	/**
	 * Begin fiscal number 4 constants.
	 */
	private static final int FISCAL_NUMBER_4_POSITION = FISCAL_NUMBER_3_POSITION
			+ FISCAL_NUMBER_3_SIZE;
	private static final int FISCAL_NUMBER_4_SIZE = 14;

	/**
	 * Begin fiscal number 5 constants.
	 */
	private static final int FISCAL_NUMBER_5_POSITION = FISCAL_NUMBER_4_POSITION
			+ FISCAL_NUMBER_4_SIZE;
	private static final int FISCAL_NUMBER_5_SIZE = 14;

	/**
	 * Begin fiscal number 6 constants.
	 */
	private static final int FISCAL_NUMBER_6_POSITION = FISCAL_NUMBER_5_POSITION
			+ FISCAL_NUMBER_5_SIZE;
	private static final int FISCAL_NUMBER_6_SIZE = 14;

	/**
	 * Begin fiscal number 7 constants.
	 */
	private static final int FISCAL_NUMBER_7_POSITION = FISCAL_NUMBER_6_POSITION
			+ FISCAL_NUMBER_6_SIZE;
	private static final int FISCAL_NUMBER_7_SIZE = 14;

	/**
	 * Begin fiscal number 8 constants.
	 */
	private static final int FISCAL_NUMBER_8_POSITION = FISCAL_NUMBER_7_POSITION
			+ FISCAL_NUMBER_7_SIZE;
	/**
	 * Numbers 8 and 9 are narrower than the others, 8 positions each, at 230 and 238, so the first
	 * text slot starts at 246.
	 */
	private static final int FISCAL_NUMBER_8_SIZE = 8;

	/**
	 * Begin fiscal number 9 constants.
	 */
	private static final int FISCAL_NUMBER_9_POSITION = FISCAL_NUMBER_8_POSITION
			+ FISCAL_NUMBER_8_SIZE;
	private static final int FISCAL_NUMBER_9_SIZE = 8;

	/**
	 * Begin fiscal text 1 constants.
	 */
	private static final int FISCAL_TEXT_1_POSITION = FISCAL_NUMBER_9_POSITION
			+ FISCAL_NUMBER_9_SIZE;
	/**
	 * Text 1 covers 246 to 295, and texts 2 to 5 follow at 296, 346, 396 and 446.
	 */
	private static final int FISCAL_TEXT_1_SIZE = 50;

	/**
	 * Begin fiscal text 2 constants.
	 */
	private static final int FISCAL_TEXT_2_POSITION = FISCAL_TEXT_1_POSITION
			+ FISCAL_TEXT_1_SIZE;
	private static final int FISCAL_TEXT_2_SIZE = 50;

	/**
	 * Begin fiscal text 3 constants.
	 */
	private static final int FISCAL_TEXT_3_POSITION = FISCAL_TEXT_2_POSITION
			+ FISCAL_TEXT_2_SIZE;
	private static final int FISCAL_TEXT_3_SIZE = 50;

	/**
	 * Begin fiscal text 4 constants.
	 */
	private static final int FISCAL_TEXT_4_POSITION = FISCAL_TEXT_3_POSITION
			+ FISCAL_TEXT_3_SIZE;
	private static final int FISCAL_TEXT_4_SIZE = 50;

	/**
	 * Begin fiscal text 5 constants.
	 */
	private static final int FISCAL_TEXT_5_POSITION = FISCAL_TEXT_4_POSITION
			+ FISCAL_TEXT_4_SIZE;
	private static final int FISCAL_TEXT_5_SIZE = 50;

	/**
	 * Size of all text fields.
	 */
	public static final int TEXT_FIELDS_SIZE = 250;

	/**
	 * Per-slot chunk size used by setTlogTextFields, equal to each FISCAL_TEXT size;
	 * TEXT_FIELDS_SIZE above is five of these chunks.
	 */
	public static final int TEXT_FIELD_SIZE = 50;

	/**
	 * Fiscal configuration data.
	 */
	private long fpNumber1;

	/**
	 * Cached copies of the number slots. They are filled by parse or by the setters and read only
	 * by getTlogValidateExpression; a fresh instance holds 0 in each.
	 */
	private long fpNumber2;

	private long fpNumber3;

	private long fpNumber4;

	private long fpNumber5;

	private long fpNumber6;

	private long fpNumber7;

	private long fpNumber8;

	private long fpNumber9;

	/**
	 * Fiscal text.
	 */
	private String fpText1;

	/**
	 * Cached texts. Until parse or a setter runs they are null, and the validation expression then
	 * shows null for each of them.
	 */
	private String fpText2;

	private String fpText3;

	private String fpText4;

	private String fpText5;
	
	/**
	 * The two marker texts that splitTaxEntry searches for, built once at class load.
	 */
	private static String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

	/**
	 * Splits one tax token into code, rule and remainder around two markers. Trace with the first
	 * marker at index 0 and the second found at index 9: the code is chars 2 to 4, the rule starts
	 * at 7, and endRule becomes 11. The rule is then chars 7 to 8, and the remainder runs from 11
	 * to the end.
	 */
	private String[] splitTaxEntry(String str) {

		String[] ret = null;
		int startCode = 0;
		int endCode = 0;
		int startRule = 0;
		int endRule = 0;

		int idx = 0;

		// A null token, or a token without the first marker, yields null, and fill skips it.
		if ((str != null) && ((idx = str.indexOf(strings[0])) >= 0)) {

			ret = new String[3];

			// skip the code marker
			startCode = idx + 2;
			endCode = startCode + 3; // 3-character code

			startRule = endCode + 2;
			// The search for the second marker starts at endCode. If that marker is absent,
			// indexOf returns -1 and endRule becomes 1, so the substring for the rule throws
			// StringIndexOutOfBoundsException.
			endRule = str.indexOf(strings[1], endCode) + 2;

			// The code is always taken as three characters; a token shorter than startCode + 3
			// throws here.
			ret[0] = str.substring(startCode, startCode + 3);
			ret[1] = str.substring(startRule, endRule -2);
			ret[2] = str.substring(endRule);
		}

		return ret;
	}

	/**
	 * Construct a fiscal printer TLOG instance.
	 * 
	 * @param type
	 */
	public TlogFiscal(int type) {
		super(type);
	}

	/*
	 * @see Tlog#parse(String)
	 */
	public void parse(String eventData) {
		// The base parse runs first. The cached fields are then decoded from the same raw text at
		// fixed offsets, with each number trimmed and parsed in base 10. A blank or non-numeric
		// slot throws NumberFormatException, and every field after it is left unset.
		super.parse(eventData);
		fpNumber1 = Long.parseLong(eventData.substring(FISCAL_NUMBER_1_POSITION,
				FISCAL_NUMBER_1_POSITION + FISCAL_NUMBER_1_SIZE).trim(),10);
		fpNumber2 = Long.parseLong(eventData.substring(FISCAL_NUMBER_2_POSITION,
				FISCAL_NUMBER_2_POSITION + FISCAL_NUMBER_2_SIZE).trim(),10);
		fpNumber3 = Long.parseLong(eventData.substring(FISCAL_NUMBER_3_POSITION,
				FISCAL_NUMBER_3_POSITION + FISCAL_NUMBER_3_SIZE).trim(),10);
		fpNumber4 = Long.parseLong(eventData.substring(FISCAL_NUMBER_4_POSITION,
				FISCAL_NUMBER_4_POSITION + FISCAL_NUMBER_4_SIZE).trim(),10);
		fpNumber5 = Long.parseLong(eventData.substring(FISCAL_NUMBER_5_POSITION,
				FISCAL_NUMBER_5_POSITION + FISCAL_NUMBER_5_SIZE).trim(),10);
		fpNumber6 = Long.parseLong(eventData.substring(FISCAL_NUMBER_6_POSITION,
				FISCAL_NUMBER_6_POSITION + FISCAL_NUMBER_6_SIZE).trim(),10);
		fpNumber7 = Long.parseLong(eventData.substring(FISCAL_NUMBER_7_POSITION,
				FISCAL_NUMBER_7_POSITION + FISCAL_NUMBER_7_SIZE).trim(),10);
		fpNumber8 = Long.parseLong(eventData.substring(FISCAL_NUMBER_8_POSITION,
				FISCAL_NUMBER_8_POSITION + FISCAL_NUMBER_8_SIZE).trim(),10);
		fpNumber9 = Long.parseLong(eventData.substring(FISCAL_NUMBER_9_POSITION,
				FISCAL_NUMBER_9_POSITION + FISCAL_NUMBER_9_SIZE).trim(),10);

		fpText1 = eventData.substring(FISCAL_TEXT_1_POSITION,
				FISCAL_TEXT_1_POSITION + FISCAL_TEXT_1_SIZE).trim();

		fpText2 = eventData.substring(FISCAL_TEXT_2_POSITION,
				FISCAL_TEXT_2_POSITION + FISCAL_TEXT_2_SIZE).trim();

		fpText3 = eventData.substring(FISCAL_TEXT_3_POSITION,
				FISCAL_TEXT_3_POSITION + FISCAL_TEXT_3_SIZE).trim();

		fpText4 = eventData.substring(FISCAL_TEXT_4_POSITION,
				FISCAL_TEXT_4_POSITION + FISCAL_TEXT_4_SIZE).trim();

		// Text 5 is read up to offset 501, so eventData must be at least 501 characters long, or
		// substring throws.
		fpText5 = eventData.substring(FISCAL_TEXT_5_POSITION,
				501).trim();

	}

	/****************************************************************************
	 * Tlog Getters
	 ****************************************************************************/

	public long getTlogFPNumber1() {
		// Getters read the stored slots through the typed readers rather than the cached fields.
		return getLongLogEntry(FISCAL_NUMBER_1_POSITION, FISCAL_NUMBER_1_SIZE);
	}

	public long getTlogFPNumber2() {
		return getLongLogEntry(FISCAL_NUMBER_2_POSITION, FISCAL_NUMBER_2_SIZE);
	}

	public long getTlogFPNumber3() {
		return getLongLogEntry(FISCAL_NUMBER_3_POSITION, FISCAL_NUMBER_3_SIZE);
	}

	public long getTlogFPNumber4() {
		return getLongLogEntry(FISCAL_NUMBER_4_POSITION, FISCAL_NUMBER_4_SIZE);
	}

	public long getTlogFPNumber5() {
		return getLongLogEntry(FISCAL_NUMBER_5_POSITION, FISCAL_NUMBER_5_SIZE);
	}

	public long getTlogFPNumber6() {
		return getLongLogEntry(FISCAL_NUMBER_6_POSITION, FISCAL_NUMBER_6_SIZE);
	}

	public long getTlogFPNumber7() {
		return getLongLogEntry(FISCAL_NUMBER_7_POSITION, FISCAL_NUMBER_7_SIZE);
	}

	public long getTlogFPNumber8() {
		return getLongLogEntry(FISCAL_NUMBER_8_POSITION, FISCAL_NUMBER_8_SIZE);
	}

	public long getTlogFPNumber9() {
		return getLongLogEntry(FISCAL_NUMBER_9_POSITION, FISCAL_NUMBER_9_SIZE);
	}

	public String getTlogFPText1() {
		return getStringLogEntry(FISCAL_TEXT_1_POSITION, FISCAL_TEXT_1_SIZE);
	}

	public String getTlogFPText2() {
		return getStringLogEntry(FISCAL_TEXT_2_POSITION, FISCAL_TEXT_2_SIZE);
	}

	public String getTlogFPText3() {
		return getStringLogEntry(FISCAL_TEXT_3_POSITION, FISCAL_TEXT_3_SIZE);
	}

	public String getTlogFPText4() {
		return getStringLogEntry(FISCAL_TEXT_4_POSITION, FISCAL_TEXT_4_SIZE);
	}

	public String getTlogFPText5() {
		return getStringLogEntry(FISCAL_TEXT_5_POSITION, FISCAL_TEXT_5_SIZE);
	}
	
	/****************************************************************************
	 * Tlog Setters
	 ****************************************************************************/

	public void setTlogFPNumber1(long data) {
		// Each setter writes its slot first and then updates the cached field, so the validation
		// expression matches what was written.
		addLogEntry(FISCAL_NUMBER_1_POSITION, FISCAL_NUMBER_1_SIZE, data);
		fpNumber1 = data;
	}

	public void setTlogFPNumber2(long data) {
		addLogEntry(FISCAL_NUMBER_2_POSITION, FISCAL_NUMBER_2_SIZE, data);
		fpNumber2 = data;
	}
	
	public void setTlogFPNumber3(long data) {
		addLogEntry(FISCAL_NUMBER_3_POSITION, FISCAL_NUMBER_3_SIZE, data);
		fpNumber3 = data;
	}
	
	public void setTlogFPNumber4(long data) {
		addLogEntry(FISCAL_NUMBER_4_POSITION, FISCAL_NUMBER_4_SIZE, data);
		fpNumber4 = data;
	}
	
	public void setTlogFPNumber5(long data) {
		addLogEntry(FISCAL_NUMBER_5_POSITION, FISCAL_NUMBER_5_SIZE, data);
		fpNumber5 = data;
	}
	
	public void setTlogFPNumber6(long data) {
		addLogEntry(FISCAL_NUMBER_6_POSITION, FISCAL_NUMBER_6_SIZE, data);
		fpNumber6 = data;
	}
	
	public void setTlogFPNumber7(long data) {
		addLogEntry(FISCAL_NUMBER_7_POSITION, FISCAL_NUMBER_7_SIZE, data);
		fpNumber7 = data;
	}
	
	public void setTlogFPNumber8(long data) {
		addLogEntry(FISCAL_NUMBER_8_POSITION, FISCAL_NUMBER_8_SIZE, data);
		fpNumber8 = data;
	}
	
	public void setTlogFPNumber9(long data) {
		addLogEntry(FISCAL_NUMBER_9_POSITION, FISCAL_NUMBER_9_SIZE, data);
		fpNumber9 = data;
	}

	public void setTlogFPText1(String data) {
		addLogEntry(FISCAL_TEXT_1_POSITION, FISCAL_TEXT_1_SIZE, data);
		fpText1 = data;
	}

	
	public void setTlogFPText2(String data) {
		addLogEntry(FISCAL_TEXT_2_POSITION, FISCAL_TEXT_2_SIZE, data);
		fpText2 = data;
	}
	
	public void setTlogFPText3(String data) {
		addLogEntry(FISCAL_TEXT_3_POSITION, FISCAL_TEXT_3_SIZE, data);
		fpText3 = data;
	}
	
	public void setTlogFPText4(String data) {
		addLogEntry(FISCAL_TEXT_4_POSITION, FISCAL_TEXT_4_SIZE, data);
		fpText4 = data;
	}
	
	public void setTlogFPText5(String data) {
		addLogEntry(FISCAL_TEXT_5_POSITION, FISCAL_TEXT_5_SIZE, data);
		fpText5 = data;
	}

	/**
	 * Spreads one text over the five text slots in 50-character chunks, after cutting it to 250.
	 * For a 120-character input, text 1 gets characters 0 to 49, text 2 gets 50 to 99 and text 3
	 * gets the last 20. Texts 4 and 5 are not touched and keep any earlier value.
	 */
	public void setTlogTextFields(String textFields) {

		// Any exception is swallowed. For example, null input throws at the length check before
		// any slot is set, and nothing changes.
		try {
			String remaining = textFields;

			if ( remaining.length() > TEXT_FIELDS_SIZE )
			    remaining = remaining.substring(0, TEXT_FIELDS_SIZE);

			// Input shorter than one chunk is taken whole. An empty string sets text 1 to empty,
			// and every later step is skipped.
			int length = (remaining.length() >= TEXT_FIELD_SIZE ? 
					TEXT_FIELD_SIZE :
					remaining.length());

			setTlogFPText1(remaining.substring(0, length));
			remaining = remaining.substring(length);

			if ( remaining.length() > 0 ) {
				length = (remaining.length() >= TEXT_FIELD_SIZE ? 
						TEXT_FIELD_SIZE :
						remaining.length());

				setTlogFPText2(remaining.substring(0, length));
				remaining = remaining.substring(length);
			}

			if ( remaining.length() > 0 ) {
				length = (remaining.length() >= TEXT_FIELD_SIZE ? 
						TEXT_FIELD_SIZE :
						remaining.length());

				setTlogFPText3(remaining.substring(0, length));
				remaining = remaining.substring(length);
			}

			if ( remaining.length() > 0 ) {
				length = (remaining.length() >= TEXT_FIELD_SIZE ? 
						TEXT_FIELD_SIZE :
						remaining.length());

				setTlogFPText4(remaining.substring(0, length));
				remaining = remaining.substring(length);
			}

			if ( remaining.length() > 0 ) {
				length = (remaining.length() >= TEXT_FIELD_SIZE ? 
						TEXT_FIELD_SIZE :
						remaining.length());

				setTlogFPText5(remaining.substring(0, length));
			}

		} catch ( Exception exception ) {
			// do nothing
		}
	}

	/*
	 * @see Tlog#fill(IRegister)
	 */
	public Object fill(IRegister register) {

		// Types that are not listed leave the register untouched and return null.
		switch (getType()) {
		// fiscal printer initialization
		case 20:
			// For type 20, number 1 is narrowed to int, and text 1 must hold a decimal literal, or
			// the BigDecimal constructor throws NumberFormatException.
			register.setFiscalPrinterData((int) getTlogFPNumber1(), 
					 getTlogFPNumber2(),
					 getTlogFPNumber3(), 
					new BigDecimal(getTlogFPText1()));

			return null;
		// fiscal printer initialization with tax information
		case 89:

			// The five texts are joined before being split on '|', so a tax token may cross a
			// 50-character slot boundary.
			StringTokenizer st = new StringTokenizer(getTlogFPText1() +
					getTlogFPText2() +
					getTlogFPText3() +
					getTlogFPText4() +
					getTlogFPText5(),
					"|");

			ArrayList taxRateList = new ArrayList();

			while ( st.hasMoreTokens() ) {
				String taxRate = st.nextToken();
				// Tokens without the expected markers give null and are dropped, so the list holds
				// only three-element arrays of code, rule and remainder.
				String[] taxRateFields = splitTaxEntry(taxRate);
				if ( taxRateFields == null ) continue;
				taxRateList.add(taxRateFields);
			}

			register.setFiscalTaxInformation(taxRateList);
			return null;
		case 218:
			// Type 218 passes the whole record to RegisterHelper, which performs the cash
			// adjustment.
			RegisterHelper.performCashAdjustment(register, this);
			return null;
		default:
		}
		return null;
	}

	/*
	 * @see Tlog#getTlogValidateExpression()
	 */
	public StringBuffer getTlogValidateExpression() {
		// Joins the cached fields, not the slots, with each value followed by ';', so the result
		// ends in ';'. For a fresh instance, it is '0;' nine times followed by 'null;' five times.
		StringBuffer expression = new StringBuffer("");

		expression.append(fpNumber1);
		expression.append(";");

		expression.append(fpNumber2);
		expression.append(";");

		expression.append(fpNumber3);
		expression.append(";");

		expression.append(fpNumber4);
		expression.append(";");
		
		expression.append(fpNumber5);
		expression.append(";");
		
		expression.append(fpNumber6);
		expression.append(";");
		
		expression.append(fpNumber7);
		expression.append(";");
		
		expression.append(fpNumber8);
		expression.append(";");
		
		expression.append(fpNumber9);
		expression.append(";");
		
		expression.append(fpText1);
		expression.append(";");
		
		expression.append(fpText2);
		expression.append(";");
		
		expression.append(fpText3);
		expression.append(";");
		
		expression.append(fpText4);
		expression.append(";");
		
		expression.append(fpText5);
		expression.append(";");

		return expression;
	}

	/*
	 * @see Tlog#afterParsing()
	 */
	public void afterParsing() {
	}
	
	private static char[] toChars(String s){
		char[] c = s.toCharArray();
		// A one-character literal is XOR-ed here once before decode runs; literals of any other
		// length reach decode unchanged.
		if(c.length == 1)
			c[0]^=(char)0x7f;
		return c;
	}

	private static String decode(char[] decrypted) {
		// Each char is XOR-ed in place with a value chosen by its index modulo 5, and the result
		// is then interned.
		for(int i=0, _len = decrypted.length;i<_len;i++) 
			decrypted[i]^=(char)(i%5==0?0x0f:i%5==1?0x36:i%5==2?0x61:i%5==3?0x6c:0x7f);
		return (new String(decrypted)).intern();
	}

}
