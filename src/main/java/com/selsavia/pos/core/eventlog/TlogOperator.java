/*
 * Maps an operator event record onto fixed-width fields from offset 132 to 464: operation,
 * currency type, operator id and name, native initial float, initial GT, working mode, a foreign
 * currency id and three foreign-related float amounts. Getters read each field back from the
 * record. Most setters write the record and also cache the value in a private field, which
 * getTlogValidateExpression reads; setWorkingMode writes the record only. fill hands the whole
 * record to RegisterHelper.performOperatorIO together with the register and returns null.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.pos.core.RegisterHelper;

import java.math.BigDecimal;

public class TlogOperator extends Tlog {
	
	/**
	 * Contiguous layout: 132+4=136, +32=168, +10=178, +50=228, +150=378, +14=392, +20=412,
	 * +10=422, +14=436, +14=450, ending at 450+14=464; resizing any field moves every field after
	 * it.
	 */
	private static final int OPERATION_POSITION = 132;
	private static final int OPERATION_SIZE = 4;
	private static final int CURRENCY_TYPE_POSITION = 136;
	private static final int CURRENCY_TYPE_SIZE = 32;
	private static final int OPERATOR_ID_POSITION = 168;
	private static final int OPERATOR_ID_SIZE = 10;
	private static final int OPERATOR_NAME_POSITION = 178;
	private static final int OPERATOR_NAME_SIZE = 50;
	private static final int INITIAL_FLOAT_POSITION = 228;
	private static final int INITIAL_FLOAT_SIZE = 150;
	private static final int INITIAL_GT_POSITION = 378;
	private static final int INITIAL_GT_SIZE = 14;	
	
	private static final int  WORKING_MODE_POSITION = 392;
	private static final int  WORKING_MODE_SIZE = 20;
	
	private static final int FOREIGN_CURRENCY_ID_POSITION = 412;
	private static final int FOREIGN_CURRENCY_ID_SIZE = 10;
	private static final int INITIAL_FLOAT_FOREIGN_POSITION = 422;
	private static final int INITIAL_FLOAT_FOREIGN_SIZE = 14;
	private static final int INITIAL_FLOAT_NATIVE_FOREIGN_POSITION = 436;
	private static final int INITIAL_FLOAT_NATIVE_FOREIGN_SIZE = 14;
	private static final int INITIAL_FLOAT_FOREIGN_NATIVE_POSITION = 450;
	private static final int INITIAL_FLOAT_FOREIGN_NATIVE_SIZE = 14;
	/**
	 * Public codes for the operation field written by setOperation.
	 */
	public static final int OPERATOR_LOGOUT = 1;
	public static final int OPERATOR_LOGIN = 2;
	/**
	 * Caches assigned only by the setters; a record that is only parsed leaves them null or 0, and
	 * only some of them feed getTlogValidateExpression.
	 */
	private int operation;
	private java.lang.String currencyType;
	private java.lang.String foreignCurrencyId;
	private java.lang.String operatorId;
	private java.lang.String operatorName;
	private BigDecimal initialFloatNative;
	private BigDecimal initialFloatForeign;
	private BigDecimal initialFloatNativeAsForeign;
	private BigDecimal initialFloatForeignAsNative;
	private BigDecimal initialGT;
	
	public TlogOperator(int recordLenght){
		super(recordLenght);
		
	}

	/**
	 * The operator handling is done in RegisterHelper.performOperatorIO, which receives this
	 * record; fill itself returns null.
	 */
	public java.lang.Object fill(IRegister register) {
		RegisterHelper.performOperatorIO(register, this);
		return null;
	}

	/**
	 * Built from the cached fields, not the record, with each value followed by ';'; a null field
	 * appends the text "null".
	 */
	public StringBuffer getTlogValidateExpression() {
		StringBuffer sb=new StringBuffer("");
		sb.append(operation);
		sb.append(";" );
		sb.append(currencyType);
		sb.append(";" );
		sb.append(operatorId);
		sb.append(";" );
		sb.append(operatorId);
		sb.append(";" );
		sb.append(initialFloatNative);
		sb.append(";" );
		return sb;
	}

	/**
	 * @return java.lang.String
	 */
	public java.lang.String getCurrencyType() {
		return getStringLogEntry(CURRENCY_TYPE_POSITION, CURRENCY_TYPE_SIZE);
	}

	/**
	 * @return java.math.BigDecimal
	 */
	public BigDecimal getInitialFloatNative() {
		// Reads the 150-wide slot at 228, far wider than the 14-wide foreign float slots.
		return getBigDecimalLogEntry(INITIAL_FLOAT_POSITION, INITIAL_FLOAT_SIZE);
	}
	
	public BigDecimal getInitialFloatNativeAsForeign() {
		// Uses the NATIVE_FOREIGN slot at 436, while getInitialFloatForeignAsNative uses the
		// FOREIGN_NATIVE slot at 450; each getter shares its slot with the matching setter.
		return getBigDecimalLogEntry(INITIAL_FLOAT_NATIVE_FOREIGN_POSITION, INITIAL_FLOAT_NATIVE_FOREIGN_SIZE);
	}
	
	public BigDecimal getInitialFloatForeign() {
		return getBigDecimalLogEntry(INITIAL_FLOAT_FOREIGN_POSITION, INITIAL_FLOAT_FOREIGN_SIZE);
	}
	
	public BigDecimal getInitialFloatForeignAsNative() {
		return getBigDecimalLogEntry(INITIAL_FLOAT_FOREIGN_NATIVE_POSITION, INITIAL_FLOAT_FOREIGN_NATIVE_SIZE);
	}
	
	/**
	 * @return java.lang.String
	 */
	public java.lang.String getForeignCurrencyId() {
		return getStringLogEntry(FOREIGN_CURRENCY_ID_POSITION, FOREIGN_CURRENCY_ID_SIZE);
	}

	/**
	 * @return int
	 */
	public int getOperation() {
		// Read from the record, so it returns the parsed operation even when setOperation was
		// never called on this instance.
		return getIntLogEntry(OPERATION_POSITION, OPERATION_SIZE);
	}

	/**
	 * @return java.lang.String
	 */
	public java.lang.String getOperatorId() {
		return getStringLogEntry(OPERATOR_ID_POSITION, OPERATOR_ID_SIZE);
	}

	/**
	 * @param currencyType The currencyType to set.
	 */
	public void setCurrencyType(java.lang.String currencyType) {
		addLogEntry(CURRENCY_TYPE_POSITION, CURRENCY_TYPE_SIZE, currencyType);
		this.currencyType = currencyType;
	}

	/**
	 * @param foreignCurrencyId The foreignCurrencyId to set.
	 */
	public void setForeignCurrencyId(java.lang.String foreignCurrencyId) {
		addLogEntry(FOREIGN_CURRENCY_ID_POSITION, FOREIGN_CURRENCY_ID_SIZE, foreignCurrencyId);
		this.foreignCurrencyId = foreignCurrencyId;
	}

	/**
	 * @param initialFloatNative The initialFloatNative to set.
	 */
	public void setInitialFloatNative(BigDecimal initialFloatNative) {
		addLogEntry(INITIAL_FLOAT_POSITION, INITIAL_FLOAT_SIZE, initialFloatNative);
		this.initialFloatNative = initialFloatNative;
	}
	
	public void setInitialFloatNativeAsForeign(BigDecimal initialFloatNativeForeign) {
		addLogEntry(INITIAL_FLOAT_NATIVE_FOREIGN_POSITION, INITIAL_FLOAT_NATIVE_FOREIGN_SIZE, initialFloatNativeForeign);
		this.initialFloatNativeAsForeign = initialFloatNativeForeign;
	}
	
	public void setInitialFloatForeign(BigDecimal initialFloatForeign) {
		addLogEntry(INITIAL_FLOAT_FOREIGN_POSITION, INITIAL_FLOAT_FOREIGN_SIZE, initialFloatForeign);
		this.initialFloatForeign = initialFloatForeign;
	}
	
	public void setInitialFloatForeignAsNative(BigDecimal initialFloatForeignNative) {
		addLogEntry(INITIAL_FLOAT_FOREIGN_NATIVE_POSITION, INITIAL_FLOAT_FOREIGN_NATIVE_SIZE, initialFloatForeignNative);
		this.initialFloatForeignAsNative = initialFloatForeignNative;
	}

	/**
	 * @param operation The operation to set.
	 */
	public void setOperation(int operation) {
		addLogEntry(OPERATION_POSITION, OPERATION_SIZE, operation);
		this.operation = operation;
	}

	/**
	 * @param operatorId The operatorId to set.
	 */
	public void setOperatorId(java.lang.String operatorId) {
		addLogEntry(OPERATOR_ID_POSITION, OPERATOR_ID_SIZE, operatorId);
		this.operatorId = operatorId;
	}
	
	public java.lang.String getOperatorName() {
		return getStringLogEntry(OPERATOR_NAME_POSITION, OPERATOR_NAME_SIZE);
	}

	public void setOperatorName(java.lang.String operatorName) {
		addLogEntry(OPERATOR_NAME_POSITION, OPERATOR_NAME_SIZE, operatorName);
		this.operatorName = operatorName;
	}
	
	public java.lang.String getWorkingMode() {
		return getStringLogEntry(WORKING_MODE_POSITION, WORKING_MODE_SIZE);
	}

	public void setWorkingMode(java.lang.String operatorName) {
		// Caches nothing, so the working mode exists only in the record.
		addLogEntry(WORKING_MODE_POSITION, WORKING_MODE_SIZE, operatorName);		
	}
	
	/**
	 * Empty hook: no parsing step is needed here because every getter reads the record directly.
	 */
	public void afterParsing() {
	}
	
	public BigDecimal getInitialGT() {
		// Reads the 14-wide slot at 378, between the native float and the working mode.
		return getBigDecimalLogEntry(INITIAL_GT_POSITION, INITIAL_GT_SIZE);
	}
	
	public void setInitialGT(BigDecimal initialGT) {
		// Also cached in initialGT, which getTlogValidateExpression does not include.
		addLogEntry(INITIAL_GT_POSITION, INITIAL_GT_SIZE, initialGT);
		this.initialGT = initialGT;
	}

}
