/*
 * Keeps the state of one point-of-sale register. This covers the current transaction, a history of
 * at most 20 finished transactions, stored transaction views, keyed-in quantity, operators,
 * business-day dates and a numeric status code. Each pod has its own cash-flow, product-mix and
 * speed-of-service account, held in arrays indexed by podId. Begin-of-day, changePOD and
 * foreverBOLinsertion pick the pod through setPod and create accounts for it. Login, logout and
 * addConsolidatedSale then feed the accounts of the current pod. Coupon numbers and grand totals
 * live in one RegisterTotals object, which is handed to each Cash and refreshed from
 * fiscal-printer data. update needs podId to be a valid index whose three accounts have been
 * created.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.datatypes.ICashFlow;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.IProductMix;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.product.ProductRepository;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.view.TransactionViewParser;
import com.selsavia.pos.core.accounting.Cash;
import com.selsavia.pos.core.accounting.ProductMix;
import com.selsavia.pos.core.accounting.RegisterTotals;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.crew.CrewMember;
import com.selsavia.pos.core.eventlog.TlogConsolidatedSale;
import com.selsavia.pos.core.eventlog.TlogLongText;
import com.selsavia.pos.core.eventlog.TlogOperator;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogTransaction;
import com.selsavia.pos.core.eventlog.listeners.TlogListenersManager;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;
import com.selsavia.pos.workflowcmd.PrintingHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class Register implements IRegister {

    private final static Log LOG = LogFactory.getLog(Register.class);
    private final TaxAccounting taxAcc;
    /**
     * The three account arrays share one size and are indexed by podId. A slot stays null until
     * executeBeginOfDay or changePOD creates its cash flow, product mix and speed of service
     * together. clear empties all three together.
     */
    private final IProductMix[] productMix = new IProductMix[IStoreType.POINT.length];
    private final String posId;
    private ICashFlow[] cashFlows = new ICashFlow[IStoreType.POINT.length];
    private PosSpeedOfService[] speedOfService = new PosSpeedOfService[IStoreType.POINT.length];
    /**
     * Construction and clear set 0, begin-of-day and logout set 1, end-of-day sets 5 and
     * checkBlockTime sets 3 or 4. Login copies the request's operation code.
     */
    private int posStatus = 0;
    private String businessDay = null;
    private Date openedDate = null;
    private Date businessDate = null;
    private Date closedDate = null;
    /**
     * -1 means no pod is selected yet; the account getters then hand out new objects that are not
     * stored in the arrays.
     */
    private int podId = -1;
    private String workingMode;
    private CrewMember operator = null;
    private CrewMember lastLoggedOperator = null;
    private CrewMember manager;
    private RegisterTotals totals = null;
    private String wayStationName;
    private int networkStatus;
    private boolean rps = false;
    /**
     * Reset to 0 by every beginTransaction; nothing else in this class changes it.
     */
    private int nextTransactionKind = 0;

    //current and history
    private Transaction currentTransaction;
    /**
     * Oldest entry first, trimmed to the newest 20. Resetting replaces the list, so a list fetched
     * earlier from getTransactionHistory keeps its old contents.
     */
    private LinkedList transactionHistory = new LinkedList();
    private ArrayList storedTransactionViews = new ArrayList();
    /**
     * -1 means no quantity has been keyed in; addQuantityDigit treats it as 0.
     */
    private int quantity = -1;
    private int runtimeChangeMode = -1;

    private static final int MAX_QUANTITY_DIGITS = 3;
    private final TlogListenersManager tlogListener = new TlogListenersManager(this);

    /**
     * Register
     * 
     * @param taxAcc
     * @param posId
     */
    public Register(final TaxAccounting taxAcc, final String posId) {
        super();
        this.taxAcc = taxAcc;
        this.posId = posId;
        // Totals start at zero grand total and coupon 0 until foreverBOLinsertion replaces them or
        // fiscal data and copyTotals update them.
        this.totals = new RegisterTotals(SystemHelper.ZERO, 0L);
    }

    public void setOperator(CrewMember cm) {
        this.operator = cm;
    }

    public int getPosStatus() {
        return posStatus;
    }

    public int getPodId() {
        return this.podId;
    }

    private void setPosStatus(int newPosStatusCode) {
        this.posStatus = newPosStatusCode;
    }

    public void endTransaction() {
        // Does nothing when no transaction is open; otherwise the transaction moves into history
        // and the slot is emptied.
        if (currentTransaction != null) {
            transactionHistory.add(this.currentTransaction);
            trimTransactionHistory();
            resetCurrentTransaction();
        }
    }

    public void resetCurrentTransaction() {
        currentTransaction = null;
    }

    public Transaction getCurrentTransaction() {
        return currentTransaction;
    }

    public Transaction beginTransaction(TlogTransaction request) {
        // Reads the operator's id and name, so an operator must be logged in, or operator.getId()
        // throws NullPointerException.
        beginTransaction(new Transaction(request, operator.getId(), operator.getName(), taxAcc));
        return currentTransaction;
    }

    public void beginTransaction(Transaction currentTransaction) {
        this.currentTransaction = currentTransaction;
        this.nextTransactionKind = 0;
    }

    public String transactionMemoryStore() {
        if (transactionHistory.size() == 0)
            return null;

        // Only the newest history entry can be stored. The check below compares it with the most
        // recently stored view only, so the same order is not stored twice in a row.
        Transaction transactionToStore = (Transaction) transactionHistory.getLast();
        if (storedTransactionViews.size() > 0) {
            IView alreadyStoredView = (IView) storedTransactionViews.get(storedTransactionViews.size() - 1);
            if (alreadyStoredView.getOrderKey().equals(transactionToStore.getOrderKey()))
                return null;
        }

        this.storedTransactionViews.add(transactionToStore.createConsolidatedView());
        return transactionToStore.getOrderKey();
    }

    public boolean transactionMemoryRecall(int returningViewIndex) {
        // Returns false and removes nothing when the index is at or past the number of stored
        // views.
        if (storedTransactionViews.size() > returningViewIndex) {
            storedTransactionViews.remove(returningViewIndex);
            return true;
        }

        return false;
    }

    public ArrayList getStoredTransactionViews() {
        return this.storedTransactionViews;
    }

    private void setPod(int podId, String name) {
        this.podId = podId;
        // The pod name goes into the session and the id to the transaction log helper, so both
        // follow every pod change.
        SessionContext.getInstance().set(strings[13], name);
        TransactionTelogHelper.setPodNumber(podId);
    }

    public String getPosId() {
        return this.posId;
    }

    public long getPosIdNumber() throws NumberFormatException {
        return ServiceKey.getIdNumber(posId);
    }

    public LinkedList getTransactionHistory() {
        return transactionHistory;
    }

    public void addQuantityDigit(int qtyDigit) {
        int currentQuantity = this.quantity == -1 ? 0 : quantity;

        // Digits are appended until the value has three digits. Keying 1, 2, 3 gives 1, 12, 123; a
        // fourth digit 4 is ignored because "123" already has length 3.
        if (Integer.toString(currentQuantity).length() < MAX_QUANTITY_DIGITS)
            currentQuantity = currentQuantity * 10 + qtyDigit;
        this.quantity = currentQuantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getQuantityAbs() {
        // Returns 1 when no quantity was entered, since the -1 marker is made positive.
        return Math.abs(quantity);
    }

    public void resetQuantity() {

        // When the session flag reads as "true" (Boolean.valueOf ignores case), only the flag is
        // overwritten and the quantity is kept for one more use. Otherwise the quantity and the UI
        // indicator return to -1.
        if (Boolean.valueOf((String) SessionContext.getInstance().get(strings[6])).booleanValue())
            SessionContext.getInstance().set(strings[6], strings[7]);
        else {
            this.quantity = -1;
            UiConnector.getInstance().setQuantityIndicator(-1);
        }
    }

    public int getRuntimeChangeMode() {
        return runtimeChangeMode;
    }

    public void setRuntimeChangeMode(int runtimeChangeMode) {
        this.runtimeChangeMode = runtimeChangeMode;
    }

    /**
     * @return Returns the operator.
     */
    public CrewMember getOperator() {
        return operator;
    }

    public CrewMember getLastLoggedOperator() {
        return lastLoggedOperator;
    }

    public void foreverBOLinsertion(TlogLongText requestLongText) {

        // Tokens are consumed in a fixed order: initial grand total, coupon, business day, closed
        // date, then an optional status that defaults to 0.
        String businessPeriodData = requestLongText.getTlogTextData().trim();
        StringTokenizer st = new StringTokenizer(businessPeriodData, "");
        BigDecimal initialNativeGt = getInitialGT(st.nextToken());
        long initialCoupon = 0;
        int posStatus = 0;
        if (!isFiscalMode()) {
            initialCoupon = Long.parseLong(st.nextToken());
        } else {
            // In fiscal mode the coupon token is still consumed so the later tokens stay aligned,
            // and the initial coupon stays 0.
            st.nextToken();
        }
        // business day
        setBusinessDay(st.nextToken());
        // closedDate
        setClosedDate(DateWrapper.createDate(st.nextToken()));
        if (st.hasMoreTokens()) {
            posStatus = Integer.parseInt(st.nextToken());
        }
        setPosStatus(posStatus);

        // This local posId shadows the field; it holds the pod id taken from the log record's pos
        // type.
        int posId = (int) requestLongText.getTlogPosType();
        setPod(posId, StoreType.getPodName(posId));

        // Replaces the totals object; Cash objects created after this point receive the new one.
        this.totals = new RegisterTotals(initialNativeGt, initialCoupon);
    }

    protected BigDecimal getInitialGT(String string) {
        // Throws NumberFormatException when the token is not a decimal number.
        return new BigDecimal(string);
    }

    public boolean executeBeginOfDay(TlogText request) {
        String businessDay = request.getTlogText2(); // business day

        // resetta i vari account del pos (cash, prodmix, sos,...)
        for (int i = 0; i < cashFlows.length; i++) {
            // A cash flow and product mix are always created and emptied together, so a non-null
            // cash flow means the same slot has a product mix to close. Speed of service is only
            // dropped, not closed.
            if (cashFlows[i] != null) {
                cashFlows[i].close();
                productMix[i].close();

                this.cashFlows[i] = null;
                this.productMix[i] = null;
                this.speedOfService[i] = null;
            }
        }

        this.closedDate = null;
        setPosStatus(1);

        int posId = (int) request.getTlogPosType(); // posId

        setPod(posId, StoreType.getPodName(posId));
        this.businessDay = businessDay;
        this.businessDate = DateWrapper.createDate(businessDay, strings[3]);

        openedDate = request.getDateTimeParsed();

        // The current coupon number and grand total left from the previous day become the initial
        // values of the new day.
        long cnn = totals.getCurrentCouponNumber();
        BigDecimal cgt = totals.getCurrentGT();

        totals.updateInitialCouponNumber(cnn);
        totals.updateInitialGT(cgt);

        // crea gli account del nuovo giorno
        this.cashFlows[podId] = new Cash(this, totals);
        this.productMix[podId] = createProductMix();
        this.speedOfService[podId] = new PosSpeedOfService(this);
        return true;
    }

    public void login(TlogOperator request) {
        CrewMember op = CrewMember.createOperator(request);

        // Working mode and status are set before the operator check below, so they also take
        // effect when the login is rejected.
        SessionContext.getInstance().set(strings[12], request.getWorkingMode());
        setWorkingMode(request.getWorkingMode());

        setPosStatus(request.getOperation());

        if (this.operator == null) {
            this.operator = op;
            // Cash login comes first, then the native initial float, then a foreign float only
            // when a non-empty foreign currency id is given.
            getCashFlow().login(op, request.getInitialGT(), request.getTlogRcp());
            getCashFlow().addInitialFloat(request.getCurrencyType(), request.getInitialFloatNative(),
                                          request.getInitialFloatNativeAsForeign());
            if (request.getForeignCurrencyId() != null && request.getForeignCurrencyId().length() > 0)
                getCashFlow().addInitialFloat(request.getForeignCurrencyId(), request.getInitialFloatForeign(),
                                              request.getInitialFloatForeignAsNative());

            getProductMix().login(op);
        } else {
            // A second login throws either way; the message differs between the same operator and
            // a different one.
            if (this.operator.equals(op))
                throw new RuntimeException(strings[9] + op.getName() +
                        strings[10]);
            throw new RuntimeException(strings[9] + this.operator.getName() +
                    strings[11]);
        }
    }

    public void logout(TlogOperator request) {
        // Throws RuntimeException when nobody is logged in.
        checkOperatorLoggedIn();

        Date operationTime = DateWrapper.createDate(request.getDate(),
                                                    request.getTime());

        this.operator.setLogoutTime(operationTime);

        getProductMix().logout();
        getCashFlow().logout();
        getSoS().operatorLoggedOff();

        // History is dropped and the operator becomes lastLoggedOperator.
        // synchronizeFromFiscalPrinter uses that field to decide whether to overwrite the current
        // coupon.
        resetTransactionHistory();
        setPosStatus(1);

        this.lastLoggedOperator = this.operator;
        this.operator = null;
        SessionContext.getInstance().remove(strings[12]);

        // Working mode is reset on the register obtained from BusinessObjectHelper rather than on
        // this field directly.
        BusinessObjectHelper.getRegister().setWorkingMode(null);
    }

    /**
     * @throws RuntimeException
     */
    private void checkOperatorLoggedIn() {
        if (operator == null)
            throw new RuntimeException(strings[16]);
    }

    public boolean executeEndOfDay(String date, String time) {
        // Accounts are not closed here; the next executeBeginOfDay closes and replaces them.
        setPosStatus(5);
        this.closedDate = DateWrapper.createDate(date, time);

        // flush product repository
        ProductRepository.getInstance().resetAll();

        // clean transaction history
        resetTransactionHistory();

        return true;
    }

    public boolean changePOD(TlogText request) {
        String text1 = request.getTlogText1();
        // The pod id is looked up from the pod name in text1, and the name itself is stored in the
        // session.
        setPod(StoreType.getPodId(text1), text1);

        // SE il cambio pod è di tipo floating significa che il podType nuovo (primario o secondario) non era
        // inserito nella lista contenuta in Register (inizializzata al boot)
        // pertanto la inserisco adesso
        if (cashFlows[podId] == null) {
            this.cashFlows[podId] = new Cash(this, totals);
            this.productMix[podId] = createProductMix();
            this.speedOfService[podId] = new PosSpeedOfService(this);
        }

        return true;
    }

    public String getBusinessDay() {
        return businessDay;
    }

    public String getWayStationName() {
        return wayStationName;
    }

    public void setWayStationName(String wayStationName) {
        this.wayStationName = wayStationName;
    }

    private void resetTransactionHistory() {
        transactionHistory = new LinkedList();
    }

    public void resetAll() {
        // Unlike clear, also detaches every log listener.
        this.clear();
        this.tlogListener.deattachAll();
    }

    public void clear() {
        // clear keeps podId, totals, working mode, quantity and the dates other than the business
        // day. With podId still set and slots emptied, the getters log a warning and return
        // temporary accounts.
        this.posStatus = 0;
        resetCurrentTransaction();
        storedTransactionViews = new ArrayList();
        resetTransactionHistory();
        runtimeChangeMode = -1;
        businessDay = null;
        businessDate = null;
        manager = null;
        operator = null;
        wayStationName = null;
        lastLoggedOperator = null;

        for (int i = 0; i < cashFlows.length; i++) {
            this.cashFlows[i] = null;
            productMix[i] = null;
            speedOfService[i] = null;
        }
    }

    public ITransaction getLastTransaction() {
        // Returns the newest history entry, or null when the history is empty.
        if (transactionHistory.isEmpty())
            return null;
        return (ITransaction) transactionHistory.getLast();
    }

    public String nextNonAccountingOrderKey(String officialKey, long transactionId) {
        // The key is built by ServiceKey from the official key and transaction id; this method
        // only logs and returns it.
        String nonAccountingKey = ServiceKey.getRef().getNonAccountingKey(officialKey, transactionId);
        LOG.info(strings[2] + nonAccountingKey + strings[0]);
        return nonAccountingKey;
    }

    public long nextNonAccountingNumber() {
        // The number comes from the totals, which own the non-accounting counter.
        long nonAccountingNumber = totals.createNextNonAccountingNumber();
        LOG.info(strings[1] + nonAccountingNumber + strings[0]);
        return nonAccountingNumber;
    }

    public CrewMember getManager() {
        return manager;
    }

    public void setManager(CrewMember manager) {
        this.manager = manager;
    }

    /**
	 * @param workingMode
	 * @return
	 */
	public boolean isAtWorkingMode(String workingMode) {
		// False when either the current or the requested working mode is null.
		return (getWorkingMode() != null && workingMode != null && getWorkingMode().equals(workingMode));
	}
	
    public boolean isFiscalMode() {
    	// One working mode always counts as non-fiscal. Otherwise the answer comes from a
    	// case-insensitive match of a PosDB parameter.
    	if (isAtWorkingMode(strings[20]))
    		return false;
    	return PosDB.getInstance().getParameter(strings[19], strings[17], strings[21]).equalsIgnoreCase(strings[18]);
    }

    public ITransaction getTransaction(String orderKey) {
        // Linear search from oldest to newest; the first matching order key wins, and null is
        // returned when none match.
        for (int i = 0; i < transactionHistory.size(); i++) {
            ITransaction ord = (ITransaction) transactionHistory.get(i);
            if (ord.getOrderKey().equals(orderKey))
                return ord;
        }
        return null;
    }

    public Date getClosedDate() {
        return closedDate;
    }

    private void setClosedDate(Date closedDate) {
        this.closedDate = closedDate;
    }

    private void setBusinessDay(String businessDay) {
        this.businessDay = businessDay;
    }

    public void checkBlockTime(boolean hideIcon) {
        final Date curDate = new Date();

        // 256 is used when there is no transaction or the icon is hidden. Otherwise the sale
        // status has the mask bits cleared first; 0x8040, for example, becomes 64.
        int saleStatus = 256;
        final int posStatus = getPosStatus();
        // mask off the flag bits before comparing the sale status
        if (getCurrentTransaction() != null && !hideIcon)
            saleStatus = getCurrentTransaction().getSaleStatus() & ~0x7f8600;

        // A masked status below 128, such as that 64, or simulator static mode ends the check
        // without changing status.
        if (saleStatus < 128 ||
                SimulatorHelper.getInstance().getStaticMode().isEnabled())
            return;

        // The block applies only with the masked status exactly 256 and a status other than 0, 3,
        // 4 or 5.
        if (saleStatus == 256 && posStatus != 0 && posStatus != 4 && posStatus != 3 &&
                posStatus != 5) {
            // The business day is taken from the field if set, else from the closed date, else
            // from today.
            final String businessDay = getBusinessDay() != null ? getBusinessDay() : getClosedDate() != null
                    ? DateWrapper.formatDate(strings[14], getClosedDate())
                    : DateWrapper.formatDate(strings[14], new Date());
            final Date businessDate = DateWrapper.createDate(businessDay);

            final Date blockDate = computeBlockTime(businessDate);

            if (curDate.getTime() >= blockDate.getTime()) {
                int status = 4;
                // Status 3 is excluded above, so only status 2 maps to 3 here; every other
                // eligible status becomes 4.
                if (posStatus == 2 || posStatus == 3)
                    status = 3;
                setPosStatus(status);
                UiConnector.getInstance().showIcon(status);
            }
        }
    }

    private Date computeBlockTime(Date businessDate) {
        // The block time is on the day after the business date: business day D gives D+1 at
        // 04:00:00.000 when no store limit is read.
        Date tomorrow = DateWrapper.getTomorrow(businessDate);

        int hour = 4;
        int min = 0;
        try {
            // Any exception while reading or parsing the store's block time logs a warning and
            // keeps the defaults. If the hour parses but the minute fails, the parsed hour stays
            // with minute 0.
            String time = StoreDB.getInstance().getStoreProfile().getBusinessLimits().getBlockTime();
            int index = time.indexOf("");
            hour = Integer.parseInt(time.substring(0, index));
            min = Integer.parseInt(time.substring(index + 1));
        } catch (Exception e) {
            LOG.warn(strings[22]);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tomorrow);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        // Seconds and milliseconds are zeroed so the block starts exactly at the configured
        // minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public ICashFlow getCashFlow() {
        // The Cash returned for no pod or an empty slot is not stored, so whatever is recorded on
        // it is not kept by this register.
        if (podId == -1)
            return new Cash(this, totals);
        else if (cashFlows[podId] == null) {
            LOG.warn(strings[15]);
            return new Cash(this, totals);
        } else
            return cashFlows[podId];
    }

    public IProductMix getProductMix() {
        if (podId == -1)
            return createProductMix();
        else if (productMix[podId] == null) {
            LOG.warn(strings[8]);
            return createProductMix();
        } else
            return productMix[podId];
    }

    private IProductMix createProductMix() {
        return new ProductMix(this);
    }

    public void setNetworkStatus(int status) {
        this.networkStatus = status;
    }

    public int getNetworkStatus() {
        return this.networkStatus;
    }

    public int getBoothNumber() {
        // the session value takes precedence over the database parameter
        String temp = (String) SessionContext.getInstance().get(strings[5]);
        // A session value overrides the database parameter; either one must parse as an integer,
        // or NumberFormatException is thrown.
        if (temp != null)
            return Integer.parseInt(temp);

        PosDB posDB = PosDB.getInstance();
        return Integer.parseInt(posDB.getParameter(strings[4], strings[5], ""));
    }

    public int getNextTransactionKind() {
        return nextTransactionKind;
    }

    /**
     * @param workingMode
     */
    public void setWorkingMode(String workingMode) {
        this.workingMode = workingMode;
    }

    public String getWorkingMode() {
        return workingMode;
    }

    public boolean canUpdateAccounting(final IOrderSummary summary) {
        // Status 64 blocks updates. On an order taker only kind 2 may update; a null summary gets
        // kind -99, so on an order taker it yields false and elsewhere true.
        boolean result = (summary == null || summary.getSaleStatus() != 64);

        int kind = summary != null ? summary.getKind() : -99;
        boolean deliveryModeTrain = (SystemHelper.isOrderTaker() && kind != 2);

        result = result && !deliveryModeTrain;
        return result;
    }

    public PosSpeedOfService getSoS() {
        // Unlike the cash-flow and product-mix getters, a selected pod with an empty slot returns
        // null here.
        if (podId == -1)
            return new PosSpeedOfService(this);

        return speedOfService[podId];
    }

    public TlogListenersManager getTlogListener() {
        return tlogListener;
    }

    private void trimTransactionHistory() {
        // Drops the oldest entries until 20 remain, so history always holds the newest sales.
        while (transactionHistory.size() > 20)
            transactionHistory.removeFirst();
    }

    public ITransaction addConsolidatedSale(TlogConsolidatedSale tlogSale) throws RecoverableException {
        // Type 234 only records the order number as the initial coupon; the order is not added to
        // history and no account is updated.
        ITransaction order = getTransaction(tlogSale);
        if (tlogSale.getType() == 234) {
            totals.updateInitialCouponNumber(order.getOrderNumber());
            resetCurrentTransaction();
            return order;
        }
        transactionHistory.add(order);
        trimTransactionHistory();
        resetCurrentTransaction();

        // Kind 9 is in history but only moves the non-accounting counter; the accounts are not
        // updated.
        if (order.getKind() == 9) {
            totals.updateCurrentNonAccountingNumber(order.getOrderNumber());
            return order;
        }
        //IF this is the first valid sale after reset, save this transaction number as the first
        if (getInitialCouponNumber() <= 0)
            totals.updateInitialCouponNumber(order.getOrderNumber());
        update(order);
        return order;
    }

    /**
     * @throws RecoverableException
     */
    protected ITransaction getTransaction(TlogConsolidatedSale tlogSale) throws RecoverableException {
        return TransactionViewParser.parseToTransaction(tlogSale.getSaleView());
    }

    public void update(final IOrderSummary order) {
        // All three accounts must exist at podId; a pod of -1 or an empty slot makes this throw.
        cashFlows[podId].update(order);
        productMix[podId].update(order);
        speedOfService[podId].update(order);
    }

    public long createNextCouponNumber() {
        // Asks PrintingHelper, not this register's isFiscalMode, whether the printer's coupon
        // number is used instead of a local increment.
        if (PrintingHelper.getInstance().isFiscalMode())
            return totals.updateCurrentCoupon(PrintingHelper.getInstance().getCurrentCouponNumber());
        else
            return totals.incrementCurrentCoupon();
    }

    public long getCurrentCouponNumber() {
        return totals.getCurrentCouponNumber();
    }

    public Date getOpenedDate() {
        return openedDate;
    }

    public Date getBusinessDate() {
        return businessDate;
    }

    public BigDecimal getCurrentGT() {
        return totals.getCurrentGT();
    }

    public void resetForeverData() {
        // Rolls the current grand total and coupon back to the day's initial values.
        totals.updateCurrentGT(totals.getInitalGT());
        totals.updateCurrentCoupon(totals.getInitialCouponNumber());
    }

    public BigDecimal getInitialEternalGT() {
        return totals.getInitalGT();
    }

    public long getInitialCouponNumber() {
        return totals.getInitialCouponNumber();
    }

    public void synchronizeFromFiscalPrinter() {
        // The reduction number is always copied. The grand total is copied only when the current
        // one is zero, and the initial coupon only when it is zero.
        totals.updateCurrentReductionNumber(PrintingHelper.getInstance().getCurrentReductionNumber());

        if (totals.getCurrentGT().signum() == 0)
            totals.updateCurrentGT(PrintingHelper.getInstance().getCurrentGrandTotal());
        if (totals.getInitialCouponNumber() == 0) {
            totals.updateInitialCouponNumber(PrintingHelper.getInstance().getCurrentCouponNumber());
        } else if (operator == null && lastLoggedOperator == null)
            totals.updateCurrentCoupon(PrintingHelper.getInstance().getCurrentCouponNumber());
        
        ICashFlow cashFlow = getCashFlow();
        // Lets the current pod's cash flow, or the temporary one from getCashFlow, pick up the new
        // figures.
        if (cashFlow != null)
            cashFlow.refreshCurrentOperator();
    }

    /**
     * @param printerId
     * @param currentCoupon
     * @param redNum
     * @param currentGT
     */
    public void setFiscalPrinterData(int printerId, long currentCoupon, long redNum, BigDecimal currentGT) {
        // Unlike synchronizeFromFiscalPrinter, every value is overwritten unconditionally.
        setFiscalPrinterId(printerId);
        totals.updateCurrentCoupon(currentCoupon);
        totals.updateCurrentReductionNumber(redNum);
        totals.updateCurrentGT(currentGT);

        ICashFlow cashFlow = getCashFlow();
        if (cashFlow != null)
            cashFlow.refreshCurrentOperator();
    }

    public void setFiscalTaxInformation(List taxes) {
        totals.setFiscalTaxInformation(taxes);
    }

    public void setFiscalPrinterId(int printerId) {
        totals.setFiscalPrinterId(printerId);
    }

    public void doFiscalLogin() {
        ICashFlow cashFlow = getCashFlow();
        if (cashFlow != null)
            cashFlow.doFiscalLogin(PrintingHelper.getInstance().getCurrentCouponNumber(), PrintingHelper.getInstance().getCurrentGrandTotal());
    }

    public ICashFlow[] getAllCashFlows() {
        LinkedList list = new LinkedList();
        // Stored accounts come back in pod-index order. With none stored, one temporary account
        // from getCashFlow is added, so the array is never empty. getAllProductMix and getAllSoS
        // work the same way.
        for (int i = 0; i < cashFlows.length; i++)
            if (cashFlows[i] != null)
                list.add(cashFlows[i]);
        if (list.size() == 0)
            list.add(getCashFlow());

        return (ICashFlow[]) list.toArray(new ICashFlow[list.size()]);
    }

    public IProductMix[] getAllProductMix() {
        LinkedList list = new LinkedList();
        for (int i = 0; i < productMix.length; i++)
            if (productMix[i] != null)
                list.add(productMix[i]);
        if (list.size() == 0)
            list.add(getProductMix());

        return (IProductMix[]) list.toArray(new IProductMix[list.size()]);
    }

    public PosSpeedOfService[] getAllSoS() {
        LinkedList list = new LinkedList();
        for (int i = 0; i < speedOfService.length; i++)
            if (speedOfService[i] != null)
                list.add(speedOfService[i]);
        if (list.size() == 0)
            list.add(getSoS());

        return (PosSpeedOfService[]) list.toArray(new PosSpeedOfService[list.size()]);
    }

    public BigDecimal getExpectedCash() {
        BigDecimal expectedCash = SystemHelper.ZERO;
        // Sums only stored cash flows and gives zero when none exist, unlike getAllCashFlows,
        // which adds a temporary one.
        for (int i = 0; i < cashFlows.length; i++)
            if (cashFlows[i] != null)
                expectedCash = expectedCash.add(cashFlows[i].getExpectedCash());

        return expectedCash;
    }

    public IProductMix getProductMix(int index) {
        // Out-of-range indexes give null instead of throwing; the two index getters below do the
        // same.
        return index < 0 || index > productMix.length - 1 ? null : productMix[index];
    }

    public ICashFlow getCashFlow(int index) {
        return index < 0 || index > cashFlows.length - 1 ? null : cashFlows[index];
    }

    public PosSpeedOfService getSoS(int index) {
        return index < 0 || index > speedOfService.length - 1 ? null : speedOfService[index];
    }

    public TaxAccounting getTaxAccounting() {
        return taxAcc;
    }

    public void copyTotals(IRegister posDM) {
        // Casts to Register, so any other IRegister implementation throws ClassCastException.
        RegisterTotals totals = ((Register) posDM).totals;

        // The other register's current coupon and grand total become both the initial and the
        // current values here.
        this.totals.updateInitialCouponNumber(totals.getCurrentCouponNumber());
        this.totals.updateCurrentCoupon(totals.getCurrentCouponNumber());
        this.totals.updateInitialGT(totals.getCurrentGT());
        this.totals.updateCurrentGT(totals.getCurrentGT());
    }

    public boolean isRps() {
        return rps;
    }

    /**
     * @param rps
     */
    public void setRps(boolean rps) {
        this.rps = rps;
    }

    /**
     * Built once at class load by running each literal through toChars and then dec; methods refer
     * to the entries by index.
     */
    private static String[] strings = { dec(toChars("")),
            dec(toChars("")),
            dec(toChars("")),
            dec(toChars("")), dec(toChars("")), dec(toChars("")),
            dec(toChars("")), dec(toChars("")),
            dec(toChars("")),
            dec(toChars("")),
            dec(toChars("")),
            dec(toChars("")),
            dec(toChars("")), dec(toChars("")), dec(toChars("")),
            dec(toChars("")),
            dec(toChars("")),
            dec(toChars("")), dec(toChars("")), dec(toChars("")),
            dec(toChars("")), dec(toChars("")),
            dec(toChars("")) };

    // single-character strings get an extra XOR on their only character
    private static char[] toChars(String encoded) {
        char[] encodedC = encoded.toCharArray();
        // The extra XOR is applied before dec's key, and the array is changed in place.
        if (encodedC.length == 1)
            encodedC[0] ^= 0xd;
        return encodedC;
    }

    // XOR each character with a rotating five-value key
    private static String dec(char[] mutable) {
        int len = mutable.length;
        char[] data = mutable;
        char[] key = { 'k', '`', ':', 'r', '\r' };

        // Key position is i modulo 5, so character 5 uses the same key value as character 0.
        // intern makes equal results share one String instance.
        for (int i = 0; i < len; i++)
            data[i] ^= key[i % key.length];
        return new String(data).intern();
    }
}
