/*
 * Declares the contract for the EFT driver: codes for information queries, for ending a
 * transaction and for operation types, plus the start, stop, query, end and operation calls, and a
 * flag telling whether start-up succeeded.
 */
package com.selsavia.drivers.eft;

import com.selsavia.arch.exception.recoverable.EFTDriverException;

import java.math.BigDecimal;

public interface EFTBrazilDriverInterface {
	/**
	 * Information codes for retrieveInformation; the implementation passes them to the native side
	 * as decimal text.
	 */
	public static final int INFO_TP_RECEIPT = 1;
	public static final int INFO_TP_RECEIPT_SMALL = 2;
	public static final int INFO_TP_CHECK = 3;
	public static final int INFO_TP_CHANGE = 4;
	public static final int INFO_TP_VALVOIDED = 5;
	public static final int INFO_TP_VOUCHER_VALUE = 6;
	public static final int INFO_TP_BONUS_TYPE = 7;
	/**
	 * The implementation's startDriver treats only END_OPERATION_CONFIRM as a successful native
	 * start.
	 */
	public static final int END_OPERATION_CANCEL = 0;
	public static final int END_OPERATION_CONFIRM = 1;
	/**
	 * The implementation's doOperation accepts only this inclusive range, 1 to 3.
	 */
	public static final int OPERATION_PURCHASE = 1;
	public static final int OPERATION_MANAGER_FUNCTIONS = 2;
	public static final int OPERATION_CHECK_BONUS = 3;
	public static final String CONTROL_FILE = "EFTControl.receipt";	
	/**
	 * Fails with EFTDriverException when the driver cannot be made ready.
	 */
	public abstract void startDriver(
			String serverName,
			String terminalNo,					
			String estNo,					
			String storeNo,							
			String posNo,                
			int confirmTransactionFlag,
			int printReceiptFlag) throws EFTDriverException;
	public abstract int stopDriver() throws EFTDriverException;
	public abstract String retrieveInformation(
			int infoType) throws EFTDriverException;
	public abstract String endTransaction(
			int confirmationStatus) throws EFTDriverException;
	public abstract String doOperation(
			int operationType,
			BigDecimal value,
			String documentNumber,
			String bonusNumber,
			String bonusPassword,
			int portions) throws EFTDriverException;
	public abstract boolean isInitialized();
}
