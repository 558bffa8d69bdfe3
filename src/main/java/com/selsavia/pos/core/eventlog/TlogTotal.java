package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.pos.core.CoreEntityHelper;

import java.math.BigDecimal;

/**
 * Registra um total no lançamento de uma compra.
 * <p>
 * @category eventlog
 */
public class TlogTotal extends Tlog {

	/*
	 * static class constants
	 */
	private static final int GT_VALUE_POSITION = 132;
	private static final int GT_VALUE_SIZE = 16;
	private static final int DISCOUNT_POSITION = 148;
	private static final int DISCOUNT_SIZE = 14;
	private static final int SALE_TYPE_POSITION = 162;
	private static final int SALE_TYPE_SIZE = 2;
	private static final int DESCRIPTION_POSITION = 164;
	private static final int DESCRIPTION_SIZE = 17;
	private static final int SPECIAL_TRANS_POSITION = 181;
	private static final int SPECIAL_TRANS_SIZE = 2;
	private static final int COUPON_DISCOUNT_TAX_POSITION = 211;
	private static final int COUPON_DISCOUNT_TAX_SIZE = 14;
	private static final int NO_TAX_FLAG_POSITION = 225;
	private static final int NO_TAX_FLAG_SIZE = 2;
	private static final int TRED_AMOUNT_POSITION = 227;
	private static final int TRED_AMOUNT_SIZE = 14;
	private static final int TRED_COUNT_POSITION = 241;
	private static final int TRED_COUNT_SIZE = 8;

	private BigDecimal gtValue;
	private BigDecimal discount;
	private int saleType;
	private String description;
	private int specialTrans;
	private BigDecimal couponDiscTax;
	private int noTaxFlag;
	private BigDecimal tredAmount;
	private int tredCount;

	/**
	 * Creates a new TlogTotal instance.
	 * <p>
	 * @param line Line.
	 */
	public TlogTotal(int line) {
		super(line);
	}

	/**
	 * Obtains the "coupond discount tax" field.
	 * 
	 * @return Value of the "coupond discount tax" field.
	 */
	public BigDecimal getTlogCouponDiscTax() {
		return getBigDecimalLogEntry(COUPON_DISCOUNT_TAX_POSITION, COUPON_DISCOUNT_TAX_SIZE);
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
	 * Obtains the "discount" field.
	 * 
	 * @return Value of the "discount" field.
	 */
	public BigDecimal getTlogDiscount() {
		return getBigDecimalLogEntry(DISCOUNT_POSITION, DISCOUNT_SIZE);
	}

	/**
	 * Obtains the "gt value" field.
	 * 
	 * @return Value of the "gt value" field.
	 */
	public BigDecimal getTlogGTvalue() {
		return getBigDecimalLogEntry(GT_VALUE_POSITION, GT_VALUE_SIZE);
	}

	/**
	 * Obtains the "no tax flag" field.
	 * 
	 * @return Value of the "no tax flag" field.
	 */
	public int getTlogNoTaxFlag() {
		return getIntLogEntry(NO_TAX_FLAG_POSITION, NO_TAX_FLAG_SIZE);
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
	 *  Obtains the "special trans" field.
	 * 
	 * @return Value of the "special trans" field.
	 */
	public int getTlogSpecialTrans() {
		return getIntLogEntry(SPECIAL_TRANS_POSITION, SPECIAL_TRANS_SIZE);
	}

	/**
	 * Obtains the "tred amount" field.
	 * 
	 * @return Value of the "tred amount" field.
	 */
	public BigDecimal getTlogTREDAmount() {
		return getBigDecimalLogEntry(TRED_AMOUNT_POSITION, TRED_AMOUNT_SIZE);
	}

	/**
	 * Obtains the "tred count" field.
	 * 
	 * @return Value of the "tred count" field.
	 */
	public int getTlogTREDCount() {
		return getIntLogEntry(TRED_COUNT_POSITION, TRED_COUNT_SIZE);
	}

	/**
	 * Sets the "coupond discount tax" field.
	 * 
	 * @param couponDiscTax Value to set to the "coupond discount tax" field.
	 */
	public void setTlogCouponDiscTax(BigDecimal couponDiscTax) {
		this.addLogEntry(COUPON_DISCOUNT_TAX_POSITION, COUPON_DISCOUNT_TAX_SIZE, couponDiscTax);
		this.couponDiscTax = couponDiscTax;
	}

	/**
	 * Sets the "description" field.
	 * 
	 * @param description Value to set to the "description" field.
	 */
	public void setTlogDescr(String description) {
		this.addLogEntry(DESCRIPTION_POSITION, DESCRIPTION_SIZE, description);
		this.description = description;
	}

	/**
	 * Sets the "discount" field.
	 * 
	 * @param discount Value to set to the "discount" field.
	 */
	public void setTlogDiscount(BigDecimal discount) {
		this.addLogEntry(DISCOUNT_POSITION, DISCOUNT_SIZE, discount);
		this.discount = discount;
	}

	/**
	 * Sets the "gt value" field.
	 * 
	 * @param gtValue Value to set to the "gt value" field.
	 */
	public void setTlogGTvalue(BigDecimal gtValue) {
		this.addLogEntry(GT_VALUE_POSITION, GT_VALUE_SIZE, gtValue);
		this.gtValue = gtValue;
	}

	/**
	 * Sets the "no tax flag" field.
	 * 
	 * @param noTaxFlag Value to set to the "no tax flag" field.
	 */
	public void setTlogNoTaxFlag(int noTaxFlag) {
		this.addLogEntry(NO_TAX_FLAG_POSITION, NO_TAX_FLAG_SIZE, noTaxFlag);
		this.noTaxFlag = noTaxFlag;
	}

	/**
	 * Sets the "sale type" field.
	 * 
	 * @param saleType Value to set to the "sale type" field.
	 */
	public void setTlogSaleType(int saleType) {
		this.addLogEntry(SALE_TYPE_POSITION, SALE_TYPE_SIZE, saleType);
		this.saleType = saleType;
	}

	/**
	 * Sets the "special trans" field.
	 * 
	 * @param specialTrans Value to set to the "special trans" field.
	 */
	public void setTlogSpecialTrans(int specialTrans) {
		this.addLogEntry(SPECIAL_TRANS_POSITION, SPECIAL_TRANS_SIZE, specialTrans);
		this.specialTrans = specialTrans;
	}

	/**
	 * Sets the "tred amount" field.
	 * 
	 * @param tredAmount Value to set to the "tred amount" field.
	 */
	public void setTlogTREDAmount(BigDecimal tredAmount) {
		this.addLogEntry(TRED_AMOUNT_POSITION, TRED_AMOUNT_SIZE, tredAmount);
		this.tredAmount = tredAmount;
	}

	/**
	 * Sets the "tred count" field.
	 * 
	 * @param tredCount Value to set to the "tred count" field.
	 */
	public void setTlogTREDCount(int tredCount) {
		this.addLogEntry(TRED_COUNT_POSITION, TRED_COUNT_SIZE, tredCount);
		this.tredCount = tredCount;
	}

	/**
	 * Processes the log entry and changes the status of the register.
	 * 
	 * @param register Register.
	 */
	public Object fill(IRegister register) {
		switch(getType()) {
			case(10):
				CoreEntityHelper.performTotalizeSale(register, this);
				break;
			default:
				throw new EventRecordException(strings[0], new String[] { strings[1], String.valueOf(getType()) });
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
		validateExpression.append(this.gtValue);
		validateExpression.append("");
		validateExpression.append(this.discount);
		validateExpression.append("");
		validateExpression.append(this.saleType);
		validateExpression.append("");
		validateExpression.append(this.description);
		validateExpression.append("");
		validateExpression.append(this.specialTrans);
		validateExpression.append("");
		validateExpression.append(this.couponDiscTax);
		validateExpression.append("");
		validateExpression.append(this.noTaxFlag);
		validateExpression.append("");
		validateExpression.append(this.tredAmount);
		validateExpression.append("");
		validateExpression.append(this.tredCount);
		validateExpression.append("");
		return validateExpression;
	}

	public void afterParsing() {
		return;
	}

	private static String[] strings = {
		decode(unmask("")),
		decode(unmask(""))
	};

	/**
	 * Converts the text to characters, masking a single-character text.
	 */
	private static char[] unmask(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x79;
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
					key = 53;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 43;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 121;
					break;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
	
}
