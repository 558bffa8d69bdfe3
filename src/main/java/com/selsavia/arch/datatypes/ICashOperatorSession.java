/*
 * Contract for one operator's cash session: opening and closing grand totals and coupon numbers,
 * login and logout times, floats, voids and unauthorized drawer openings, with logout supplying
 * the final values.
 */
package com.selsavia.arch.datatypes;

import com.selsavia.pos.core.crew.CrewMember;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public interface ICashOperatorSession 
{
	/**
	 * Two int identifiers, 0 for native and 1 for foreign amounts, the same split as the paired
	 * BigDecimal arguments.
	 */
	int ID_NATIVE_AMOUNT = 0;
	int ID_FOREIGN_AMOUNT = 1;

	BigDecimal getInitialGT();

	BigDecimal getFinalGT();

	long getInitialCoupon();

	long getFinalCoupon();

	long getTotalTCs();
	
	Date getLoginTime();
	
	Date getLogoutTime();

	int getUnauthorizedCashDrawerOpenings();

	void updateTotalValuesFromFiscalPrinter(BigDecimal TRV, BigDecimal NVRV);

	void addInitialFloat(String currencyCode, BigDecimal localAmount, BigDecimal foreignAmount);

	Map getInitialFloats();

	CrewMember getOperator();

	void addUnauthorizedCashDrawerOpening();

	void logout(BigDecimal finalGT, long finalCouponNumber);

	int getVoidForInprogressSaleTC();

	BigDecimal getVoidForInprogressLocalAmount();

	int getVoidForLastSaleTC();

	BigDecimal getVoidForLastLocalAmount();

	BigDecimal getDrawerLocalAmount(String drawerID);

	BigDecimal getDrawerForeignAmount(String drawerID);
}
