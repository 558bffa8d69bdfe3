package com.selsavia.arch.datatypes;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.PosSpeedOfService;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.core.crew.CrewMember;
import com.selsavia.pos.core.eventlog.TlogConsolidatedSale;
import com.selsavia.pos.core.eventlog.TlogLongText;
import com.selsavia.pos.core.eventlog.TlogOperator;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogTransaction;
import com.selsavia.pos.core.eventlog.listeners.TlogListenersManager;
import com.selsavia.pos.core.newtransaction.Transaction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * This interface describes the interface for all Registers
 */
public interface IRegister {
	/** shift status */
	public static final String[] STATUS = { "NON_INITIALIZED", "OPENED", "LOGGED", "OP_BLOCKED", "BLOCKED", "CLOSED" };

	/** total number of possible states */
	public static final int POS_NUMBER_OF_STATUS = 6;

	/** POS not initialized. */
	public static final int POS_NON_INITIALIZED = 0;

	/** POS open. */
	public static final int POS_OPENED = 1;

	/** POS with an operator logged in. */
	public static final int POS_OPERATOR_LOGGED = 2;

	/** POS with an operator blocked */
	public static final int POS_OPERATOR_TIME_BLOCKED = 3;

	/** POS blocked */
	public static final int POS_TIME_BLOCKED = 4;

	/** POS closed. */
	public static final int POS_CLOSED = 5;

	/**
	 * Values for getRuntimeChangeMode and setRuntimeChangeMode. NONE is -1, so it never equals
	 * INCREASE or DECREASE.
	 */
	public static final int CHANGE_MODE_NONE = -1;

	/**
	 * INCREASE and DECREASE are plain distinct values, not bit flags, and should not be combined
	 * with OR.
	 */
	public static final int CHANGE_MODE_INCREASE = 1;

	public static final int CHANGE_MODE_DECREASE = 2;
	
	/** Maximun number of Transaction inside a session. */
	public static final int TRANSACTION_HISTORY_SIZE = 20;

    /** Date mask. */
    static final String DATE_FORMAT = "yyyyMMdd";
	
	/**Default time (in hours) of fiscal printer not acceptaing TR.*/
	public static final int DEFAULT_BLOCK_TIME = 4;

	/**
	 * get the cash flow record
	 */
	public ICashFlow getCashFlow();

	/**
	 * get the product mix record
	 */
	public IProductMix getProductMix();

	/**
	 * get the status of the manager session
	 */
	public int getPosStatus();
	
	/**
     * Sets the network status.
     * 
     * @param networkStatus the network status to set.
     */
    public void setNetworkStatus(int networkStatus);

    /**
     * Returns the network status. 
     * 
     * @return the network status.
     */
    public int getNetworkStatus();

	/**
	 * get the status of the eventlog state machine associated with this register
	 * 
	 * @return the state
	 */
	public int getNextTransactionKind();

	/**
	 * Closes the current transaction that beginTransaction opened.
	 */
	public void endTransaction();

	/**
	 * 
	 * Begin Transaction from Receipt
	 * 
	 * @return the newly creating current transaction nbr
	 * @param lt
	 *            the tlog event inducing the transaction to start
	 */
	public Transaction beginTransaction(TlogTransaction lt);

	/**
	 * Restoring Transaction after register crash
	 * 
	 * @param newTransaction
	 *            to restore
	 */
	public void beginTransaction(Transaction newTransaction);

    /**
     * @return the transaction
     */
    public Transaction getCurrentTransaction();

    /**
     * Return the pos id
     */
    public String getPosId();

    /**
     * Return the booth number
     */
    public int getBoothNumber();

	/**
	 * Storing current transaction in store memory
	 */
	public String transactionMemoryStore();

	/**
	 * Takes the slot number as an int, while transactionMemoryStore() returns a String.
	 */
	public boolean transactionMemoryRecall(int reg);

    /**
     * Begin the end of day
     * 
     * @returns false if the end of day could not be started
     */
    public boolean executeEndOfDay(String workingMode, String nodeId);

	/**
	 * Begin the begin of the day
	 * 
	 * @returns false if the begin of day could not be started
	 */
	public boolean executeBeginOfDay(TlogText text);

	/**
	 * Change the current transaction to a specified POD
	 * 
	 * @param text
	 *            the tlog text with the POD to change to
	 * @return true, if the POD was changed and false otherwise
	 */
    public boolean changePOD(TlogText text);

	/**
	 * Returns a raw ArrayList with no declared element type, so callers must cast each element.
	 */
	public ArrayList getStoredTransactionViews();

	/**
	 * Builds the pending quantity one digit at a time. It is read with getQuantity() or
	 * getQuantityAbs() and cleared with resetQuantity().
	 */
	public void addQuantityDigit(int value);

	public int getQuantity();

	public int getQuantityAbs();

	public void resetQuantity();

	/**
	 * @return the mode to treat change
	 */
	public int getRuntimeChangeMode();

	/**
	 * @param mode
	 *            to be set
	 */
	public void setRuntimeChangeMode(int mode);

	/**
	 * get the POS ID
	 * 
	 * @return the POS ID number
	 * @throws a
	 *             <code>NumberFormatException</code> if the ID represented in
	 *             the register it not a valid number
	 */
	public long getPosIdNumber() throws NumberFormatException;

	/**
	 * get the current operator
	 * 
	 * @return the current operator
	 */
	public CrewMember getOperator();

	/**
	 * get the last operator
	 * 
	 * @return the laster operator
	 */
	public CrewMember getLastLoggedOperator();

	/**
	 * Login and logout take the tlog operator event, not a CrewMember. The CrewMember is read back
	 * with getOperator() and getLastLoggedOperator().
	 */
	public void login(TlogOperator operator);

	public void logout(TlogOperator operator);

	public void foreverBOLinsertion(TlogLongText longText);

	/**
	 * The tlog file path where the current business day is stored.
	 * 
	 * @return The tlog file path where the current business day is stored.
	 */
	public String getBusinessDay();

	/**
	 * The date this POS was opened for the first time either as a new POS or as 
	 * a restored POS. <b>The date is FIRST SHIFT DATE if this POS is in FIRST
	 * SHIFT, otherwise it's the date this POS was restored after a Day 1 no
	 * sales</b>. The date will be the same as the returned value of 
	 * <code>getBusinessDate()</code> if this POS is in FIRST SHIFT, will be
	 * distinct otherwise. The date format is defined by the tag
	 * <code>DATE_FORMAT</code>
	 * 
	 * @return The date (FIRST SHIFT DATE or Day 1) this Store was opened for the
	 * 		   first time. 
	 * 
	 * @see IRegister#DATE_FORMAT 
	 * @see IRegister#getBusinessDate()
	 */
	public Date getOpenedDate();

	/**
	 * The date of the current business day executed by the PDC monitor. If the
	 * company employs a float start, the business date is the date of the FWT.
	 * The date format is defined by the tag<code> DATE_FORMAT</code>
	 * 
	 * @return The date of the current PDC business day.
	 * 
	 * @see IRegister#DATE_FORMAT
	 */
	public Date getBusinessDate();
    
	/**
	 * A Date also carries a time of day. Formatting it with DATE_FORMAT (yyyyMMdd) keeps only the
	 * eight-digit day and drops the time.
	 */
	public Date getClosedDate();
	
	/**
	 * Get Activities in the WayStation
	 */
	public String getWayStationName();

	/**
	 * Sets the value that getWayStationName() returns.
	 */
	public void setWayStationName(String string);

    /**
     * Resets the current transaction getting a new one.
     */
    public void resetCurrentTransaction();

    /**
     * Resets all register data to its defaults, preserving the framework to be
     * reused and reinitialized for the next sale session.
     * Transactions will be reinitialized.
     * CashFlow will be reinitialized.
     * ProductMix will be put in the initial state, data preserved.
     */
    public void resetAll();

    /**
     * Clears all register data to its defaults, releasing memory
     * used to store data not needed anymore.
     * Transactions will be cleared and the buffer set to the maximum size (20).
     * CashFlow will be cleared.
     * ProductMix will be cleared.
     */
    public void clear();
    
    /**
     * Return the last transaction stored.
     *  
     * @return The last transaction stored.
     */
    public ITransaction getLastTransaction();
    /**
     * Returns the transaction associated to the given unique transaction number.
     * 
     * @param transactionNbr The transaction number to retreive.
     * 
     * @return The transaction associated to the given transaction number. 
     */
    public ITransaction getTransaction(String transactionNbr);
    /**
     * Returns the POD Id this register is connected with.
     * 
     * @return the POD Id this register is connected with.
     */
    public int getPodId();

    /**
     * Returns the next non accounting order key. 
     * 
     * @param prefix the order key prefix.
     * @param remoteOrderId the remote order id.
     * 
     * @return the next non accounting order key. 
     */
    public String nextNonAccountingOrderKey(String prefix, long remoteOrderId);

    /**
     * Returns the next number that should be used in a non-accounting transaction.
     * 
     * @return The next number that should be used in a non-accounting transaction.
     */
    public long nextNonAccountingNumber();

    /**
     * Return the manager conneted to this register.
     *  
     * @return the manager conneted to this register.
     */
    public CrewMember getManager();
    
    /**
     * Sets the manager for this register
     * 
     * @param manager the associated manager.
     */
    public void setManager(CrewMember manager);

    /**
     * Returns if this register is on fiscal mode.
     * @return if this register is on fiscal mode.
     */
    public boolean isFiscalMode();

    /**
     * Check and handles if the fiscl printer is "blocked by time
     * @param sleeping true if the printer went to sleep, false otherwise.
     */
    public void checkBlockTime(boolean sleeping);

    /**
     * Returns a list of all commited transactions.
     * 
     * @return a list of all commited transactions.
     */
	public LinkedList getTransactionHistory();

	/**
	 * Sets the working mode.
	 * 
	 * @param workingMode the register working mode.
	 */
	public void setWorkingMode(String workingMode);

	/**
	 * Returns the working mode.
	 * 
	 * @return the working mode.
	 */
	public String getWorkingMode();

	/**
	 * Checks if a orderSummary can be processed by this register.
	 * 
	 * @param orderSummary the original order summary.
	 * 
	 * @return a boolean telling if the order summary can be processed by this register.
	 */
	public boolean canUpdateAccounting(IOrderSummary orderSummary);

	/**
	 * Checks if the register is at the given working mode.
	 * 
	 * @param workingMode the working mode to check if this register is pointing at.
	 * @return <code>true</code> if the register is in the given working mode, <code>false</code> otherwise.
	 */
	public boolean isAtWorkingMode(String workingMode);

	/**
	 * Returns the SoS of this register.
	 * 
	 * @return the SoS of this register.
	 */
	public PosSpeedOfService getSoS();

	/**
	 * Returns the tlog listeners manager.
	 * 
	 * @return the tlog listeners manager.
	 */
	public TlogListenersManager getTlogListener();

	/**
	 * Adds a consolidated sale to the register
	 * 
	 * @param consolidatedSale the tlog consolidated sale object.
	 * @return the added transaction.
	 * @throws <code>RecoverableException</code> if the transaction could not be added.
	 */
    public ITransaction addConsolidatedSale(TlogConsolidatedSale consolidatedSale) throws RecoverableException;
    
	/**
	 * Takes the same IOrderSummary type that canUpdateAccounting(IOrderSummary) checks.
	 */
	public void update(IOrderSummary summary);

	/**
	 * Creates and returns the next coupon number.
	 * This is used to avoid executing a wierd fiscal configuration of
	 * having more than one register associated to a fiscal printer. 
	 */
	public long createNextCouponNumber();
	
	/**
	 * Returns the current coupon number.
	 * 
	 * @return the current coupon number.
	 */
	public long getCurrentCouponNumber();

	/**
	 * GT is the grand total given to setFiscalPrinterData. It is held as a BigDecimal so amounts
	 * keep their exact decimal scale.
	 */
	public BigDecimal getCurrentGT();

	/**
	 * Returned as a BigDecimal, like getCurrentGT().
	 */
	public BigDecimal getInitialEternalGT();

	/**
	 * The starting coupon number, given as initCouponNbr to setFiscalPrinterData.
	 * getCurrentCouponNumber() returns the current one.
	 */
	public long getInitialCouponNumber();

	/**
	 * Loads the fiscal printer state with no arguments, while setFiscalPrinterData receives the
	 * same kind of data from the caller.
	 */
	public void synchronizeFromFiscalPrinter();

	/**
	 * Sets the current coupon number and grand total for this register.
	 * 
	 * @param currentCoupon the current coupon number.
	 * @param currentGT the current grand total.
	 */
	public void setFiscalPrinterData(int fid, long currentCoupon, long initCouponNbr, BigDecimal currentGT);

	/**
	 * Sets the fiscal tax information for this register.
	 * 
	 * @param taxInformation the tax information for this register.
	 */
	public void setFiscalTaxInformation(List taxInformation);

	/**
	 * Sets the associated fiscal printer Id for this register
	 * 
	 * @param fid the fiscal printer id to associate to this register
	 */
    public void setFiscalPrinterId(int fid);

	/**
     * Issue a fiscal login.
     */
	public void doFiscalLogin();

	/**
     * Returns all registered cash flows in the register.
     * 
     * @return an array with all cash flows to be the registered in the register. 
     */
    public ICashFlow[] getAllCashFlows();

    /**
     * Returns the cash flow associated to the informed register number, or <code>null</code>
     * if the register number is in invalid range.
     * 
     * @param registerNumber the register number to get the cash flow to return.
     * 
     * @return the cash flow associated to the informed register number.
     */
    public ICashFlow getCashFlow(int registerNumber);

	/**
     * Returns all registered product mix in the register.
     * 
     * @return an array with all product mix to be the registered in the register. 
     */
    public IProductMix[] getAllProductMix();

    /**
     * Returns the product mix associated to the informed register number, or <code>null</code>
     * if the register number is in invalid range.
     * 
     * @param productMixNumber the register number to get the product mix to return.
     * 
     * @return the product mix associated to the informed register number.
     */
    public IProductMix getProductMix(int productMixNumber);

    /**
     * Returns all registered PosSpeedOfService  in the register.
     * 
     * @return an array with all PosSpeedOfService to be the registered in the 
     * 			register. 
     */
    public PosSpeedOfService[] getAllSoS();

    /**
     * Returns the PosSpeedOfService associated to the informed register 
     * number, or <code>null</code> if the register number is in invalid range.
     * 
     * @param SoSNumber the register number to get the PosSpeedOfService 
     * 			to return.
     * 
     * @return the PosSpeedOfService associated to the informed register number.
     */
    public PosSpeedOfService getSoS(int SoSNumber);

    /**
     * Calculates the expected cash in the drawer
     * @return the expected cash in the drawer
     */
    public BigDecimal getExpectedCash();

    /**
     * Returns the tax accounting object for this register.
     */
    public TaxAccounting getTaxAccounting();
    
    /**
     * Takes another register as the source or target of the totals. Its concrete class can differ
     * from this one.
     */
    public void copyTotals( IRegister register );

	public void resetForeverData();

	boolean isRps();

	void setRps(boolean rps);
}
