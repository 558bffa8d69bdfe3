/*
 * Contract for a register's cash accounting: operators log in and out as sessions, and the flow
 * records skims, other receipts and payments, floats, drawer and produced totals, and grand
 * totals. Amounts travel as BigDecimal pairs, native and foreign. Sessions are looked up by crew
 * member, as the current one, or all at once.
 */
package com.selsavia.arch.datatypes;

import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.crew.CrewMember;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface ICashFlow 
{
	public static final String PETTY_CASH = "PETTY_CASH";

	void close();

	long getCurrentCouponNumber();
	
	long getInitialCouponNumber();

	BigDecimal getCurrentGT();

	/**
	 * Native and foreign amounts are passed side by side with the currency code and the time of
	 * the operation.
	 */
	void addSkim(String currencyCode, BigDecimal nativeAmount, BigDecimal foreignAmount, Date cashOpTime);

	void addOtherReceipt(String otherReceiptFixedId, String noticeID, BigDecimal nativeAmount,
			BigDecimal foreignAmount, Date cashOpTime);

	void addOtherPayment(String otherReceiptFixedId, String noticeID, BigDecimal nativeAmount,
			BigDecimal foreignAmount, Date cashOpTime);

	ICashOperatorSession getOperatorSession(CrewMember operator);

	ICashOperatorSession getCurrentOperatorSession();

	ICashOperatorSession[] getOperatorSessions();

	BigDecimal getDrawerLocalAmount(String drawerID);

	BigDecimal getDrawerForeignAmount(String drawerID);

	BigDecimal getProducedLocalAmount(String noticeID);

	BigDecimal getProducedForeignAmount(String noticeID);

	/**
	 * Takes a whole order summary rather than single amounts.
	 */
	void update(IOrderSummary summary);

	void registerUnauthorizedCashDrawerOpeningEvent();

	void login(CrewMember operator, BigDecimal initialLocalAmount, long initialCoupon);

	void logout();

	void addInitialFloat(String currencyCode, BigDecimal localAmount, BigDecimal foreignAmount);

	CrewMember getCurrentOperator();

	void toXML(XMLString xml);

	Date getOpenedDate();

	Date getBusinessDate();

	BigDecimal getInitialEternalGT();

	IRegister getRegister();

	int getFiscalPrinterId();
	
	long getCurrentReductionNumber();
	
	List getFiscalTaxInformation();
	
	BigDecimal getTotalCancelations();
	
	BigDecimal getTotalOfPettyCash();

	void doFiscalLogin(long initialCouponNumber, BigDecimal initialTotal);

	void refreshCurrentOperator();

	int getPodId();
	
	BigDecimal getExpectedCash();

	/**
	 * Returns an int, unlike addSkim, which records a skim and returns nothing.
	 */
	int addSkimOperation();
}
