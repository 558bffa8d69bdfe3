package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.pos.core.CoreEntityHelper;

import java.math.BigDecimal;

/**
 * Registra o inicio e o fim de uma compra.
 * <p>
 * @category eventlog
 */
public class TlogTransaction extends Tlog {

	/*
	 * static class constants
	 */
	private static final int VALUE_POSITION = 132;
	private static final int VALUE_SIZE = 16;
	private static final int SALE_TYPE_POSITION = 148;
	private static final int SALE_TYPE_SIZE = 2;
	private static final int DESCRIPTION_POSITION = 150;
	private static final int DESCRIPTION_SIZE = 17;
	private static final int KIND_POSITION = 167;
	private static final int KIND_SIZE = 2;
	private static final int MAJOR_POSITION = 169;
	private static final int MAJOR_SIZE = 14;
	private static final int MINOR_POSITION = 183;
	private static final int MINOR_SIZE = 14;
	private static final int SEQUENCE_POSITION = 197;
	private static final int SEQUENCE_SIZE = 14;
	private static final int RECEIPT_NUMBER_POSITION = 211;
	private static final int RECEIPT_NUMBER_SIZE = 14;
	private static final int LOCAL_NUMBER_POSITION = 225;
	private static final int LOCAL_NUMBER_SIZE = 14;
	private static final int SALE_START_TYPE_POSITION = 239;
	private static final int SALE_START_TYPE_SIZE = 2;
	private static final int SALE_SOURCE_POS_POSITION = 241;
	private static final int SALE_SOURCE_POS_SIZE = 11;
	private static final int PRODUCTION_SIDE_POSITION = 252;
	private static final int PRODUCTION_SIDE_SIZE = 10;
	private static final int FISCAL_RECEIPT_NUMBER_POSITION = 269;
	private static final int FISCAL_RECEIPT_NUMBER_SIZE = 14;
	private static final int BREAKFAST_PERIOD_POSITION = 283;
	private static final int BREAKFAST_PERIOD_SIZE = 1;
	private static final int TOTAL_AMOUNT_POSITION = 284;
	private static final int TOTAL_AMOUNT_SIZE = 14;
	private static final int SALE_STATUS_POSITION = 298;
	private static final int SALE_STATUS_SIZE = 8;

	/**
	 * Creates a new TlogTransaction instance.
	 * <p>
	 * @param line Line.
	 */
	public TlogTransaction(int line) {
		super(line);
	}

	/**
	 * Obtains the "description" field.
	 * 
	 * @return Value of the "description" field.
	 */
	public String getTlogDescr() {
		return getStringLogEntry(DESCRIPTION_POSITION, DESCRIPTION_SIZE);
	}

	/**
	 * Obtains the "pos source" field.
	 * 
	 * @return Value of the "pos source" field.
	 */
	public String getPosSource() {
		return getStringLogEntry(SALE_SOURCE_POS_POSITION, SALE_SOURCE_POS_SIZE);
	}

	/**
	 * Sets the "pos source" field.
	 * 
	 * @param string Value of the "pos source" field.
	 */
	public void setPosSource(String string ) {
		addLogEntry(SALE_SOURCE_POS_POSITION, SALE_SOURCE_POS_SIZE, string);
	}

	/**
	 * Sets the "production side" field.
	 * 
	 * @param string Value of the "production side" field.
	 */
	public void setProductionSide(String string ) {
		addLogEntry(PRODUCTION_SIDE_POSITION, PRODUCTION_SIDE_SIZE, string);
	}

	/**
	 * @return Returns the productionSide.
	 */
	public String getProductionSide() {
		return getStringLogEntry(PRODUCTION_SIDE_POSITION, PRODUCTION_SIDE_SIZE);
	}

	/**
	 * Obtains the "fiscal receipt number" field.
	 * 
	 * @return Value of the "fiscal receipt number" field.
	 */
	public long getTlogFiscalReceiptNumber() {
		return getLongLogEntry(FISCAL_RECEIPT_NUMBER_POSITION, FISCAL_RECEIPT_NUMBER_SIZE);
	}

	/**
	 * Obtains the "local number" field.
	 * 
	 * @return Value of the "local number" field.
	 */
	public long getTlogLocalNumber() {
		return getLongLogEntry(LOCAL_NUMBER_POSITION, LOCAL_NUMBER_SIZE);
	}

	/**
	 * Obtains the "major number" field.
	 * 
	 * @return Value of the "major number" field.
	 */
	public int getTlogMajorNumber() {
		return getIntLogEntry(MAJOR_POSITION, MAJOR_SIZE);
	}

	/**
	 * Obtains the "minor number" field.
	 * 
	 * @return Value of the "minor number" field.
	 */
	public int getTlogMinorNumber() {
		return getIntLogEntry(MINOR_POSITION, MINOR_SIZE);
	}

	/**
	 * Obtains the "receipt number" field.
	 * 
	 * @return Value of the "receipt number" field.
	 */
	public long getTlogReceiptNumber() {
		return getLongLogEntry(RECEIPT_NUMBER_POSITION, RECEIPT_NUMBER_SIZE);
	}

	/**
	 * Obtains the "sale start type" field.
	 * 
	 * @return Value of the "sale start type" field.
	 */
	public int getTlogSaleStartType() {
		return getIntLogEntry(SALE_START_TYPE_POSITION, SALE_START_TYPE_SIZE);
	}

	
	/**
	 * Returns the breakfastPeriod.
	 * @return the breakfastPeriod.
	 */
	public boolean isBreakfastPeriod() {
		return getBooleanLogEntry(BREAKFAST_PERIOD_POSITION, BREAKFAST_PERIOD_SIZE);
	}
	/**
	 * @param breakfast The breakfastPeriod to set.
	 */
	public void setBreakfastPeriod(boolean breakfast) {
		this.addLogEntry(BREAKFAST_PERIOD_POSITION, BREAKFAST_PERIOD_SIZE, breakfast ? 1 : 0);
	}
	/**
	 * Sets the sale status.
	 * @param status Sale status.
	 */
	public void setSaleStatus(int status) {
		this.addLogEntry(SALE_STATUS_POSITION, SALE_STATUS_SIZE, status);
	}
	/**
	 * get status de venda (128 quando nao informado)
	 * @return status da venda 
	 */
	public int getSaleStatus(){
		int status = getIntLogEntry(SALE_STATUS_POSITION, SALE_STATUS_SIZE);
		if(status == 0){
			status = 128;
		}
		return status;
	}
	/**
	 * Obtains the "sale type" field.
	 * 
	 * @return Value of the "sale type" field.
	 */
	public int getTlogSaleType() {
		return getIntLogEntry(SALE_TYPE_POSITION, SALE_TYPE_SIZE);
	}

	

	/**
	 * Obtains the "seqno number" field.
	 * 
	 * @return Value of the "seqno number" field.
	 */
	public long getTlogSeqnoNumber() {
		return getLongLogEntry(SEQUENCE_POSITION, SEQUENCE_SIZE);
	}


	/**
	 * Obtains the "kind" field.
	 * 
	 * @return Value of the "kind" field.
	 */
	public int getKind() {
		return getIntLogEntry(KIND_POSITION, KIND_SIZE);
	}

	/**
	 * Obtains the "value" field.
	 * 
	 * @return Value of the "value" field.
	 */
	public BigDecimal getTlogValue() {
		return getBigDecimalLogEntry(VALUE_POSITION, VALUE_SIZE);
	}

	/**
	 * Sets the "description" field.
	 * 
	 * @param description Value to set to the "description" field.
	 */
	public void setTlogDescr(String description) {
			this.addLogEntry(DESCRIPTION_POSITION, DESCRIPTION_SIZE, description);
	}

	/**
	 * Sets the "fiscal receipt number" field.
	 * 
	 * @param fiscalReceiptNumber Value to set to the "fiscal receipt number" field.
	 */
	public void setTlogFiscalReceiptNumber(long fiscalReceiptNumber) {
			this.addLogEntry(FISCAL_RECEIPT_NUMBER_POSITION, FISCAL_RECEIPT_NUMBER_SIZE, fiscalReceiptNumber);
	}

	/**
	 * Sets the "local number" field.
	 * 
	 * @param localNumber Value to set to the "local number" field.
	 */
	public void setTlogLocalNumber(long localNumber) {
			this.addLogEntry(LOCAL_NUMBER_POSITION, LOCAL_NUMBER_SIZE, localNumber);
	}

	/**
	 * Sets the "major number" field.
	 * 
	 * @param majorNumber Value to set to the "major number" field.
	 */
	public void setTlogMajorNumber(int majorNumber) {
			this.addLogEntry(MAJOR_POSITION, MAJOR_SIZE, majorNumber);
	}

	/**
	 * Sets the "minor number" field.
	 * 
	 * @param minorNumber Value to set to the "minor number" field.
	 */
	public void setTlogMinorNumber(int minorNumber) {
			this.addLogEntry(MINOR_POSITION, MINOR_SIZE, minorNumber);
	}

	/**
	 * Sets the "receipt number" field.
	 * 
	 * @param receiptNumber Value to set to the "receipt number" field.
	 */
	public void setTlogReceiptNumber(long receiptNumber) {
			this.addLogEntry(RECEIPT_NUMBER_POSITION, RECEIPT_NUMBER_SIZE, receiptNumber);
	}

	/**
	 * Sets the "sale start type" field.
	 * 
	 * @param saleStartType Value to set to the "sale start type" field.
	 */
	public void setTlogSaleStartType(int saleStartType) {
			this.addLogEntry(SALE_START_TYPE_POSITION, SALE_START_TYPE_SIZE, saleStartType);
	}

	/**
	 * Sets the "sale type" field.
	 * 
	 * @param saleType Value to set to the "sale type" field.
	 */
	public void setTlogSaleType(int saleType) {
			this.addLogEntry(SALE_TYPE_POSITION, SALE_TYPE_SIZE, saleType);
	}

	/**
	 * Sets the "seqno number" field.
	 * 
	 * @param seqnoNumber Value to set to the "seqno number" field.
	 */
	public void setTlogSeqnoNumber(long seqnoNumber) {
			this.addLogEntry(SEQUENCE_POSITION, SEQUENCE_SIZE, seqnoNumber);
	}


	/**
	 * Sets the "kind" field.
	 * 
	 * @param kind Value to set to the "kind" field.
	 */
	public void setKind(int kind) {
			this.addLogEntry(KIND_POSITION, KIND_SIZE, kind);
	}

	/**
	 * Sets the "value" field.
	 * 
	 * @param value Value to set to the "value" field.
	 */
	public void setTlogValue(BigDecimal value) {
			this.addLogEntry(VALUE_POSITION, VALUE_SIZE, value);
	}

	/**
	 * Sets the "total amount" field.
	 * 
	 * @param totalAmount Value to set to the "total amount" field.
	 */
	public void setTlogTotalAmount(BigDecimal totalAmount) {
		this.addLogEntry(TOTAL_AMOUNT_POSITION, TOTAL_AMOUNT_SIZE, totalAmount);
	}

	/**
	 * Obtains the "total amount" field.
	 * 
	 * @return Value of the "total amount" field.
	 */
	public BigDecimal getTlogTotalAmount() {
		return getBigDecimalLogEntry(TOTAL_AMOUNT_POSITION, TOTAL_AMOUNT_SIZE);
	}


	/**
	 * Processes the log entry and changes the status of the register.
	 * 
	 * @param register Register.
	 */
	public Object fill(IRegister register) {
		switch(getType()) {
			case(0):
				if (this.getTlogPosFunction() == 1) {
					return CoreEntityHelper.performNonAccountingOrder(register, this);
				}
				CoreEntityHelper.performBeginOfSale(register, this);
				break;
			case(6):
			case(47):
				try {
					CoreEntityHelper.performEndOfSale(register, this);
				} catch (RecoverableException e) {
					throw new EventRecordException(strings[0], e);
				}
				break;
			case(8):
			case(4):
				CoreEntityHelper.performVoidSale(this, register);
				break;
			case(46):
				register.transactionMemoryStore();
				break;
			case(201):
				register.transactionMemoryRecall(this.getTlogMajorNumber());			
				break;
			case(222):
				CoreEntityHelper.cancelSpecialTransaction(register, this);
				break;
			case(15):
				register.getCurrentTransaction().doUpdateKind(this);			
				break;
			case(13):
				CoreEntityHelper.performServeSale(register, this);
				break;
			default:
				throw new EventRecordException(strings[1], new String[] { strings[2], String.valueOf(getType()) });
		}
		return null;
	}

	/**
	 * Obtains a string with all the values of the attributes 
	 * involved in the validation check.
	 * 
	 * @return String with the attribute values. 
	 */
	public StringBuffer getTlogValidateExpression() {
		StringBuffer validateExpression = new StringBuffer("");
		validateExpression.append(getTlogValue());
		validateExpression.append("");
		validateExpression.append(getTlogSaleType());
		validateExpression.append("");
		validateExpression.append(getTlogDescr());
		validateExpression.append("");
		validateExpression.append(getKind());
		validateExpression.append("");
		validateExpression.append(getTlogMajorNumber());
		validateExpression.append("");
		validateExpression.append(getTlogMinorNumber());
		validateExpression.append("");
		validateExpression.append(getTlogSeqnoNumber());
		validateExpression.append("");
		validateExpression.append(getTlogReceiptNumber());
		validateExpression.append("");
		validateExpression.append(getTlogLocalNumber());
		validateExpression.append("");
		validateExpression.append(getTlogSaleStartType());
		validateExpression.append("");
		validateExpression.append(getTlogFiscalReceiptNumber());
		validateExpression.append("");
		return validateExpression;
	}

	public void afterParsing() {
		return;
	}
	
	private static String[] strings = {
		decode(unmask("")),
		decode(unmask("")),
		decode(unmask(""))
	};

	/**
	 * Converts the text to characters, masking a single-character text.
	 */
	private static char[] unmask(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2d;
		}
		return chars;
	}

	/**
	 * Decodes the characters with a rotating five-value XOR key.
	 */
	private static String decode(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 39;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 18;
					break;
				default:
					key = 45;
					break;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
	
}
