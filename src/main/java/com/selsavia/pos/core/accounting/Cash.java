/*
 * Tracks the cash side of one register: a list of operator sessions, one per login, plus
 * register-wide totals (grand total, coupon numbers, last session) held in a shared
 * RegisterTotals. Logins append a session and seed its grand total and coupon; each order passed
 * to update advances the coupon number, then, if the register and the order allow it, adjusts the
 * grand total by tender, updates the current session and, in audit mode, cross-checks audit sums
 * across all sessions. The current session is the one whose operator equals the register's
 * operator, while drawer and produced amounts read the last session stored in the totals, so they
 * keep working after logout until close clears everything.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.GrandTotalExclusions;
import com.selsavia.arch.config.wrappers.StoreProfile;
import com.selsavia.arch.datatypes.ICashFlow;
import com.selsavia.arch.datatypes.ICashOperatorSession;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.PanicHandler;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.arch.view.TransactionViewParser;
import com.selsavia.pos.core.crew.CrewMember;
import com.selsavia.pos.core.ordersummary.ISummarizedTender;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Cash implements ICashFlow {

	private final IRegister register;

	/**
	 * Shared with the register; also holds the last session, which outlives logout.
	 */
	private final RegisterTotals totals;

	/**
	 * One CashOperatorSession per login, in login order; cleared only by close.
	 */
	private final List operatorSessions = new LinkedList();

	/**
	 * Never null: the constructor falls back to a fresh default instance when the store profile
	 * has no exclusions.
	 */
	private final GrandTotalExclusions gtExclusions;

	private final int pod;

	static Class cashClass;

	/**
	 * The logger category is resolved by loading a class by name during class initialisation and
	 * caching it in cashClass.
	 */
	private static final Log LOG = LogFactory
			.getLog((cashClass == null ? (cashClass = cashClass(decodeText(decodeChars(""))))
							: cashClass));

	public Cash(IRegister register, RegisterTotals totals) {
		this.register = register;
		this.totals = totals;
		this.pod = register.getPodId();

		StoreProfile profile = StoreDB.getInstance().getStoreProfile();

		if (profile == null || profile.getTaxDefinition() == null
				|| profile.getTaxDefinition().getGrandTotalExclusions() == null) {
			gtExclusions = new GrandTotalExclusions();
		} else {
			gtExclusions = profile.getTaxDefinition()
					.getGrandTotalExclusions();
		}
	}

	/**
	 * Requires a logged-in operator with a session; otherwise this throws an Error rather than
	 * dropping the float.
	 */
	public void addInitialFloat(String identifier, BigDecimal amount,
			BigDecimal exchangeRate) {
		ICashOperatorSession operatorSession = getCurrentOperatorSession();
		if (operatorSession != null) {
			operatorSession.addInitialFloat(identifier, amount == null ? null
					: amount, exchangeRate == null ? null : exchangeRate);
		} else {
			throw new Error(strings[0]);
		}
	}

	/**
	 * Unlike addInitialFloat, an event with no current session is silently ignored.
	 */
	public void registerUnauthorizedCashDrawerOpeningEvent() {
		ICashOperatorSession operatorSession = getCurrentOperatorSession();
		if (operatorSession != null) {
			operatorSession.addUnauthorizedCashDrawerOpening();
		}
	}

	/**
	 * Linear search returning the first session whose operator equals the member; a null member or
	 * no match returns null.
	 */
	public ICashOperatorSession getOperatorSession(CrewMember member) {
		if (member != null) {
			for (Iterator i = operatorSessions.iterator(); i.hasNext();) {
				ICashOperatorSession userSession = (ICashOperatorSession) i
						.next();

				if (userSession.getOperator().equals(member)) {
					return userSession;
				}
			}
		}

		return null;
	}

	public ICashOperatorSession getCurrentOperatorSession() {
		return getOperatorSession(register.getOperator());
	}

	public ICashOperatorSession[] getOperatorSessions() {
		return (ICashOperatorSession[]) operatorSessions
				.toArray(new CashOperatorSession[operatorSessions.size()]);
	}

	/**
	 * The session must be added before the grand total and coupon are recorded, because those
	 * helpers find it through the register's current operator, who must already be this operator.
	 * The grand total is taken only when the register's initial eternal total is still zero and
	 * the register is in fiscal mode.
	 */
	public void login(CrewMember operator, BigDecimal gtotal,
			long initialCoupon) {
		CashOperatorSession session = new CashOperatorSession(operator, gtotal,
				getLastOperatorSession());

		operatorSessions.add(session);

		totals.setLastOperatorSession(session);

		if (getInitialEternalGT().signum() == 0
				&& SystemHelper.getRegister().isFiscalMode()) {
			recordGrandTotal(gtotal);
		}

		recordInitialCoupon(initialCoupon);
	}

	/**
	 * Updates the register's current total when an operator is logged in or the total is still
	 * zero. On the session the initial total is set once and the final total every time: seeding
	 * 500 gives initial 500 and final 500, and a later 650 leaves initial at 500 with final 650.
	 */
	private void recordGrandTotal(BigDecimal grandTotal) {

		CrewMember currentOperator = getCurrentOperator();

		if (currentOperator != null
				|| totals.getCurrentGT().compareTo(SystemHelper.ZERO) == 0) {
			totals.updateCurrentGT(grandTotal);
		}

		if (currentOperator != null) {
			CashOperatorSession currentSession = (CashOperatorSession) getCurrentOperatorSession();

			if (currentSession.getInitialGT().signum() == 0) {
				currentSession.setInitialGT(grandTotal);
			}

			currentSession.setFinalGT(grandTotal);
		}
	}

	/**
	 * The register-wide initial coupon is set only by the first session of the register; every
	 * session keeps the first positive coupon it receives.
	 */
	private void recordInitialCoupon(long initialCoupon) {

		if (getCurrentOperator() != null
				&& getCurrentOperatorSession().getInitialCoupon() <= 0) {
			if (operatorSessions.size() == 1) {
				totals.updateInitialCouponNumber(initialCoupon);
			}

			getCurrentSession().setInitialCoupon(initialCoupon);
		}
	}

	/**
	 * Every path ends with the session's final total equal to the register's current total.
	 * Tracing an increment of 25 on a total of 1000 with option -1: the option counts as included,
	 * the total becomes 1025 and the session's final total 1025. A decrement with option -1 makes
	 * the second test true, so the amount is subtracted.
	 */
	private void adjustGrandTotal(int grandTotalOption, CashOperatorSession os,
			boolean increment, BigDecimal amount) {
		if (increment) {
			if (!isGrandTotalIncluded(grandTotalOption)) {
				os.setFinalGT(getCurrentGT());
				return;
			}

			totals.incrementGT(amount);
		} else {
			if (!isGrandTotalIncluded(grandTotalOption)
					|| grandTotalOption == -1) {
				totals.decrementGT(amount);
			}

		}

		os.setFinalGT(getCurrentGT());

	}

	// An option of -1 means no exclusion applies.
	private boolean isGrandTotalIncluded(int grandTotalOption) {
		// A non-negative option indexes the exclusion flags; a set flag means the option is
		// excluded from the grand total.
		if (grandTotalOption > -1) {
			return !gtExclusions.getGrandTotalOption().get(grandTotalOption);
		} else {
			return true;
		}
	}

	public long getCurrentCouponNumber() {
		return totals.getCurrentCouponNumber();
	}

	public long getInitialCouponNumber() {
		return totals.getInitialCouponNumber();
	}

	public BigDecimal getCurrentGT() {
		return (totals.getCurrentGT());
	}

	/**
	 * Resetting the last session in the totals makes drawer, produced and expected amounts fall
	 * back to zero.
	 */
	public void close() {
		LOG.debug(strings[13]);
		operatorSessions.clear();
		totals.setLastOperatorSession(null);
	}

	public void addSkim(String identifier, BigDecimal amount,
			BigDecimal exchangeRate, Date valueDate) {
		getCurrentSession().addSkim(identifier, amount, exchangeRate,
				valueDate);
	}

	public int addSkimOperation() {
		return getCurrentSession().addSkimOperation();
	}

	public void addOtherReceipt(String description, String identifier,
			BigDecimal amount, BigDecimal exchangeRate, Date valueDate) {
		getCurrentSession().addOtherReceipt(description, identifier, amount,
				exchangeRate, valueDate);
	}

	public void addOtherPayment(String description, String identifier,
			BigDecimal amount, BigDecimal exchangeRate, Date valueDate) {
		getCurrentSession().addOtherPayment(description, identifier, amount,
				exchangeRate, valueDate);
	}

	/**
	 * Reads the last session, not the current one, so the value survives logout until close.
	 */
	public BigDecimal getDrawerLocalAmount(String identifier) {
		ICashOperatorSession operatorSession = getLastOperatorSession();

		if (operatorSession != null) {
			return operatorSession.getDrawerLocalAmount(identifier);
		} else {
			return SystemHelper.ZERO;
		}
	}

	public BigDecimal getDrawerForeignAmount(String identifier) {
		ICashOperatorSession operatorSession = getLastOperatorSession();

		if (operatorSession != null) {
			return operatorSession.getDrawerForeignAmount(identifier);
		} else {
			return SystemHelper.ZERO;
		}
	}

	/**
	 * Drawer amount minus the local part (index 0) of the initial float. Example: 150 in the
	 * drawer with a float of 100 for that identifier gives 50. A null identifier subtracts every
	 * float's local part; a zero drawer amount is returned at once without reading floats.
	 */
	public BigDecimal getProducedLocalAmount(String identifier) {
		BigDecimal drawerLocalAmount = getDrawerLocalAmount(identifier);

		if (drawerLocalAmount.signum() != 0) {
			CashOperatorSession operatorSession = getLastOperatorSession();

			if (operatorSession != null) {
				Map initialFloats = operatorSession.getInitialFloats();

				if (identifier != null) {
					if (initialFloats.containsKey(identifier)) {
						BigDecimal prev = ((BigDecimal[]) initialFloats
								.get(identifier))[0];
						if (prev != null) {
							drawerLocalAmount = drawerLocalAmount
									.subtract(prev);
							return drawerLocalAmount;
						} else {
							return drawerLocalAmount;
						}
					} else {
						return drawerLocalAmount;
					}
				}

				// No identifier given: deduct every initial float.
				for (Iterator i = initialFloats.values().iterator(); i
						.hasNext();) {
					drawerLocalAmount = drawerLocalAmount
							.subtract(((BigDecimal[]) i.next())[0]);
				}
			} else {
				return drawerLocalAmount;
			}
		}

		return drawerLocalAmount;
	}

	/**
	 * Same rules as the local version, using the foreign part (index 1) of each float pair.
	 */
	public BigDecimal getProducedForeignAmount(String identifier) {
		BigDecimal drawerForeignAmount = getDrawerForeignAmount(identifier);

		if (drawerForeignAmount.signum() != 0) {
			CashOperatorSession operatorSession = getLastOperatorSession();

			if (operatorSession != null) {
				Map initialFloats = operatorSession.getInitialFloats();

				if (identifier != null) {
					if (initialFloats.containsKey(identifier)) {
						BigDecimal prev = ((BigDecimal[]) initialFloats
								.get(identifier))[1];
						if (prev != null) {
							drawerForeignAmount = drawerForeignAmount
									.subtract(prev);
							return drawerForeignAmount;
						} else {
							return drawerForeignAmount;
						}
					} else {
						return drawerForeignAmount;
					}
				}

				// No identifier given: deduct every initial float.
				for (Iterator i = initialFloats.values().iterator(); i
						.hasNext();) {
					BigDecimal[] amount = (BigDecimal[]) i.next();

					drawerForeignAmount = drawerForeignAmount
							.subtract(amount[1]);
				}
			} else {
				return drawerForeignAmount;
			}
		}

		return drawerForeignAmount;
	}

	private CashOperatorSession getLastOperatorSession() {
		return (CashOperatorSession) totals.getLastOperatorSession();
	}

	private CashOperatorSession getCurrentSession() {
		return (CashOperatorSession) getCurrentOperatorSession();
	}

	/**
	 * The coupon number advances for every order, even ones that then skip the cash updates. The
	 * order matters: tenders move the grand total, then the session absorbs the order, then audit
	 * sums are compared on the updated state.
	 */
	public void update(IOrderSummary orderSummary) {
		updateCoupon(orderSummary);

		if (register.canUpdateAccounting(orderSummary)
				&& canUpdateCash(orderSummary)) {
			applyTenders(orderSummary);
			getCurrentSession().update(orderSummary);
			checkAuditAmounts(orderSummary);
		}
	}

	private void checkAuditAmounts(IOrderSummary orderSummary) {
		if (Loader.isOnAccountAuditMode()) {
			// This local shadows the totals field. The first session's audit array becomes the
			// accumulator and later sessions are added element by element; at least one session
			// exists here because the session update just before needed a current session.
			BigDecimal[] totals = null;

			for (Iterator i = operatorSessions.iterator(); i.hasNext();) {
				CashOperatorSession operatorSession = (CashOperatorSession) i
						.next();

				if (totals == null) {
					totals = operatorSession.getAuditAmounts();
				} else {
					BigDecimal[] auditAmounts = operatorSession
							.getAuditAmounts();
					for (int j = 0; j < auditAmounts.length; j++) {
						totals[j] = totals[j].add(auditAmounts[j]);
					}
				}
			}

			// Both comparisons are evaluated because | does not short-circuit; a mismatch in
			// either pair logs both sums, their absolute differences (120.00 against 118.50 logs
			// 1.50), the order's rebuild view and the full cash XML, then shows the panic message.
			if ((totals[0].compareTo(totals[2]) != 0)
					| (totals[1].compareTo(totals[3]) != 0)) {
				TransactionViewParser.setPrettyPrint(true);
				LOG.fatal(strings[9]);
				LOG.fatal(strings[3]);
				LOG.fatal(strings[9]);
				LOG.fatal(strings[10] + totals[0]);
				LOG.fatal(strings[6] + totals[2]);
				LOG.fatal(strings[8] + totals[0].subtract(totals[2]).abs());
				LOG.fatal(strings[7] + totals[1]);
				LOG.fatal(strings[2] + totals[3]);
				LOG.fatal(strings[12] + totals[1].subtract(totals[3]).abs());
				LOG.fatal(strings[9]);
				LOG.fatal(strings[5]);
				LOG.fatal(strings[9]);
				LOG.fatal("\n" + orderSummary.createRebuildView());
				LOG.fatal(strings[9]);
				LOG.fatal(strings[4]);
				LOG.fatal(strings[9]);

				XMLString xml = new XMLString(2048);

				toXML(xml);

				LOG.fatal("\n" + xml);

				PanicHandler.displayPanicMessage(strings[11]);
			}
		}
	}

	/**
	 * Orders with sale status 4096 or 2048, or of kind 1 or 2, leave the grand total unchanged.
	 * Tender kind 0 adds its local amount, kind 4 subtracts it, other kinds are ignored; all use
	 * option -1, so no exclusion applies.
	 */
	private void applyTenders(IOrderSummary orderSummary) {
		int statusId = orderSummary.getSaleStatus();

		int orderType = orderSummary.getKind();

		if (statusId == 4096 || statusId == 2048
				|| orderType == 1
				|| orderType == 2) {

			return;
		}

		CashOperatorSession os = getCurrentSession();

		for (Iterator i = orderSummary.getSummarizedTenders().iterator(); i
				.hasNext();) {
			ISummarizedTender tender = (ISummarizedTender) i.next();

			switch (tender.getKind()) {
			case 0:
				adjustGrandTotal(-1, os, true, tender.getLocalAmount());
				break;
			case 4:
				adjustGrandTotal(-1, os, false, tender.getLocalAmount());
				break;
			}
		}
	}

	private void updateCoupon(IOrderSummary orderSummary) {

		// For an order created on this register the coupon number becomes the larger of the
		// current number and the order's sequence number, so it never moves backwards: current 57
		// with sequence 55 stays 57, sequence 60 makes it 60. Orders from elsewhere only bump the
		// counter when their sale status is 128.
		if (ServiceKey.getRef().getId(orderSummary.getOrderKey()).equals(
				getRegister().getPosId())) {

			if (totals.getCurrentCouponNumber() >= ServiceKey
					.getSeqNumber(orderSummary.getOrderKey())) {
				getCurrentSession().setFinalCoupon(
						totals.getCurrentCouponNumber());
				return;
			}

			totals.updateCurrentCoupon(ServiceKey.getSeqNumber(orderSummary
					.getOrderKey()));
			getCurrentSession().setFinalCoupon(
					totals.getCurrentCouponNumber());
			return;
		}

		if (orderSummary.getSaleStatus() == 128) {
			totals.incrementCurrentCoupon();
		}

		getCurrentSession().setFinalCoupon(totals.getCurrentCouponNumber());
	}

	/**
	 * Only voided orders of kind 3 or 4 are kept out of the cash update; everything else passes.
	 */
	private static boolean canUpdateCash(IOrderSummary orderSummary) {
		boolean result = true;
		if (orderSummary.isVoided()) {
			if (orderSummary.getKind() == 4
					|| orderSummary.getKind() == 3) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Closes the session with the register's current total and coupon; the session stays in the
	 * list and remains the last session.
	 */
	public void logout() {
		ICashOperatorSession operatorSession = getCurrentOperatorSession();
		if (operatorSession != null) {
			operatorSession.logout(totals.getCurrentGT(), totals
					.getCurrentCouponNumber());
		}
	}

	public CrewMember getCurrentOperator() {
		return register.getOperator();
	}

	public void toXML(XMLString xml) {
		AccountingXmlConverter.addCashXml(xml, this);
	}

	public Date getOpenedDate() {
		return register.getOpenedDate();
	}

	public Date getBusinessDate() {
		return register.getBusinessDate();
	}

	public BigDecimal getInitialEternalGT() {
		return totals.getInitalGT();
	}

	public IRegister getRegister() {
		return register;
	}

	public int getFiscalPrinterId() {
		return (totals.getFiscalPrinterId());
	}

	public long getCurrentReductionNumber() {
		return (totals.getCurrentReductionNumber());
	}

	public List getFiscalTaxInformation() {
		return (totals.getFiscalTaxInformation());
	}

	/**
	 * Sums both void amounts, in local currency, over every session of the register, not just the
	 * current one.
	 */
	public BigDecimal getTotalCancelations() {

		BigDecimal total = SystemHelper.ZERO;

		for (Iterator i = operatorSessions.iterator(); i.hasNext();) {
			CashOperatorSession operatorSession = (CashOperatorSession) i
					.next();

			total = total.add(operatorSession.getVoidForInprogressLocalAmount());
			total = total.add(operatorSession.getVoidForLastLocalAmount());
		}

		return total;
	}

	/**
	 * Sums, over every session, the local other-payment amount filed under one fixed identifier
	 * from the strings table.
	 */
	public BigDecimal getTotalOfPettyCash() {

		BigDecimal total = SystemHelper.ZERO;

		for (Iterator i = operatorSessions.iterator(); i.hasNext();) {
			CashOperatorSession operatorSession = (CashOperatorSession) i
					.next();

			total = total.add(operatorSession
					.getOtherPaymentLocalAmount(strings[1]));
		}

		return total;
	}

	/**
	 * Same coupon rule as recordInitialCoupon: only the first session updates the register-wide
	 * initial coupon, and a session's initial coupon is set only while it is not yet positive.
	 */
	public void doFiscalLogin(long initialCoupon, BigDecimal grandTotal) {
		CashOperatorSession operatorSession = getCurrentSession();

		if (operatorSession != null) {

			if (operatorSession.getInitialCoupon() <= 0) {
				if (operatorSessions.size() == 1) {
					totals.updateInitialCouponNumber(initialCoupon);
				}
				operatorSession.setInitialCoupon(initialCoupon);
			}
		}
	}

	/**
	 * Copies the register's current total and coupon into the current session, if the current
	 * operator has one.
	 */
	public void refreshCurrentOperator() {
		CashOperatorSession operatorSession = (CashOperatorSession) getCurrentOperatorSession();

		if (operatorSession != null) {
			operatorSession.setFinalGT(totals.getCurrentGT());
			operatorSession.setFinalCoupon(totals.getCurrentCouponNumber());
		}
	}

	public int getPodId() {
		return pod;
	}

	/**
	 * The last session's drawer total in local currency, or zero when there is no last session.
	 */
	public BigDecimal getExpectedCash() {
		CashOperatorSession session = getLastOperatorSession();

		if (session != null) {
			return session.getDrawerTotalLocalAmount();
		}

		return SystemHelper.ZERO;
	}

	static Class cashClass(java.lang.String className) {
		try {
			return java.lang.Class.forName(className);
		} catch (java.lang.ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	/**
	 * Message texts for error, logging and panic calls, picked by index; reordering entries
	 * changes which text each call site uses.
	 */
	private static String[] strings = {
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")),
			decodeText(decodeChars("")) };

	// Reverses the obfuscation applied to the string constants.
	private static char[] decodeChars(java.lang.String data) {
		char[] characters;
		characters = data.toCharArray();
		// Only a one-character array is changed here; other lengths come back untouched.
		if (characters.length == 1) {
			characters[0] = (char) (characters[0] ^ 81);
		}
		return characters;
	}

	private static String decodeText(char[] data) {
		char[] initial;
		int n;
		char[] processed;
		char[] chars;
		initial = data;
		n = initial.length;
		processed = initial;
		chars = processed;
		// Each character is XORed in place with one of five keys chosen by its index modulo 5; the
		// same pass applied twice gives back the input, and the result is interned.
		for (int i = 0; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 13;
				break;
			case 1:
				key = 70;
				break;
			case 2:
				key = 89;
				break;
			case 3:
				key = 36;
				break;
			default:
				key = 81;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
