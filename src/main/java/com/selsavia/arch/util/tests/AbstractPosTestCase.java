package com.selsavia.arch.util.tests;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.ICashFlow;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.IProductMix;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.CommandLineRequest;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.PathFinder;
import com.selsavia.arch.product.ProductRepository;
import com.selsavia.arch.util.eventrecorder.TransactionEventRecorder;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.eventlog.TlogOperator;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;
import com.selsavia.pos.workflowcmd.PosChangeQuantityMode;
import com.selsavia.pos.workflowcmd.PosDayOpen;
import com.selsavia.pos.workflowcmd.PosDoBackFromTotal;
import com.selsavia.pos.workflowcmd.PosDoChoice;
import com.selsavia.pos.workflowcmd.PosDoEndOfSale;
import com.selsavia.pos.workflowcmd.PosDoGrill;
import com.selsavia.pos.workflowcmd.PosDoGrillEnd;
import com.selsavia.pos.workflowcmd.PosDoGrillStart;
import com.selsavia.pos.workflowcmd.PosDoQuantum;
import com.selsavia.pos.workflowcmd.PosDoSale;
import com.selsavia.pos.workflowcmd.PosDoTender;
import com.selsavia.pos.workflowcmd.PosDoTotal;
import com.selsavia.pos.workflowcmd.PosEndOfDay;
import com.selsavia.pos.workflowcmd.PosGetAuthorization;
import com.selsavia.pos.workflowcmd.PosSaveSelectedItem;
import com.selsavia.pos.workflowcmd.PosSizeSelection;
import com.selsavia.pos.workflowcmd.PrintingHelper;
import com.selsavia.pos.workflowcmd.TELogHandler;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Base for POS JUnit tests. setUp clears the TLOG path, starts or restarts the Loader, and waits
 * for services and the store DB. The helpers drive business objects with string arguments.
 */
public abstract class AbstractPosTestCase extends TestCase {
    // ---------------------------
    // -- BO declaration section
    // ---------------------------
    private IBusinessObject boDoTender = new PosDoTender();
    private IBusinessObject boChangeQuantityMode = new PosChangeQuantityMode();
    private IBusinessObject boDoQuantum = new PosDoQuantum();
    private IBusinessObject boDoSale = new PosDoSale();
    private IBusinessObject boDoTotal = new PosDoTotal();
    private IBusinessObject boDoBackFromTotal = new PosDoBackFromTotal();
    private IBusinessObject boDoEndOfSale = new PosDoEndOfSale();
    private IBusinessObject boGetAuthorization = new PosGetAuthorization();
    private TestBoDayOpen boDayOpen = new TestBoDayOpen();

    private IBusinessObject boDayClose = new PosEndOfDay();
    private boolean isLoggedIn = false;

    /**
     * The work dir is created at construction, so the test cannot be built if /tmp/np6 cannot be
     * made.
     */
    public AbstractPosTestCase(String testName) throws Exception {
        super(testName);
        createDir();
    }

    /**
     * Logs out only when the last persistOperation was a login.
     */
    protected void tearDown() throws Exception {
        if (isLoggedIn) {
            doLogout();
        }

        super.tearDown();
    }

    // ---------------------------
    // -- Constant declaration section
    // ----------------------------

    // Name of the UI controller driver class
    public static final String SWING_DRIVER = (AbstractPosTestCase.uiControllerClass == null ? (AbstractPosTestCase.uiControllerClass = classForName("com.selsavia.pos.presentation.controller.UIController")) : AbstractPosTestCase.uiControllerClass).getName();
    public static final int MAIN_SCREEN = 1;

    public static final String TENDER_TYPE_LOCAL_CURRENCY = "CASH";
    public static final String TENDER_TYPE_DOLLAR = "DOLLAR";
    public static final String TENDER_TYPE_UK_POUND = "UKPOUND";
    public static final String TENDER_TYPE_MASTER_CARD = "MASTERCARD";
    public static final String TENDER_TYPE_VISA = "VISA";
    public static final String TENDER_TYPE_TICKET = "TICKET";
    public static final String TENDER_TYPE_SMART_CARD = "SMARTCARD";
    public static final String TENDER_TYPE_BOG = "BOG";
    public static final String TENDER_TYPE_BANK_CHECK = "BANKCHECK";
    public static final String TENDER_TYPE_BANK_CHECK_WITH_DATE = "BANKCHECKWITHDATE";
    public static final String TENDER_TYPE_VOUCHER = "VOUCHER";
    public static final String TENDER_TYPE_DEBIT_CARD = "DEBITCARD";
    public static final String TENDER_TYPE_GIFT_CERTIFICATE = "GIFTCERTIFICATE";
    public static final String TENDER_TYPE_OTHER = "OTHER";

    /**
     * Sent as text to the change-quantity BO; doSale uses DECREASE for negative quantities.
     */
    public static final int CHANGE_MODE_NONE = -1;
    public static final int CHANGE_MODE_INCREASE = 1;
    public static final int CHANGE_MODE_DECREASE = 2;

    // ---------------------------
    // Hard coded Constants !!!
    /**
     * The hamburguer product code
     */
    public static final String HAMBURGUER = "2501";
    public static final String BIG_MAC = "2531";
    public static final String BUN = "9612";
    public static final String PATTY = "9579";
    public static final String LETTUCE = "9572";
    public static final String CHEESE = "9571";

    public static final String VALUE_MEAL_SML_BIG_MAC = "2532";
    public static final String SMALL_DRINK_CHOICE = "100001";

    public static final String SUNDAE_CHOCOLATE = "5501";

    public static final String VALUE_MEAL_NUGGETS = "2705";
    public static final String NUGGETS = "2701";

    public static final String SMALL_DIET_COKE = "1012";

    public static final String MEDIUM_COKE = "1003";

    public static final String ICE = "9621";

    // ---------------------------
    // Others
    /**
     * Number of try while waiting for something
     */
    private static final int MAX_TRY = 25;

    protected static final int HAMBURGUER_QTD_COMP_CHANGEABLE = 20;

    /**
     * The workDir to be used by the tests
     */
    public static final String WORK_DIR_ROOT = File.separatorChar + "tmp";
    /**
     * On Unix this is "/tmp/np6". The root uses the platform separator and the child a forward
     * slash.
     */
    public static final String WORK_DIR = WORK_DIR_ROOT + "/np6";

    /**
     * Command Line parameter so that the loader can be invoked with the given
     * store.
     */
    public static final CommandLineRequest COMMAND_LINE_REQUEST = new CommandLineRequest(new String[]{
            "-storedbpath" + PathFinder.getResourceLocation() + (PathFinder.isDevelopmentEnvironment() ? "test" + File.separator : "")});

    /**
     * controls the first test occurrence so that the LOADER is initialized just
     * the first time
     */
    private static boolean firstLoad = true;

    // ---------------------------
    // -- TLOG section
    // ---------------------------
    private TransactionEventRecorder recorder = null;

    // ---------------------------
    // -- Aux
    // ---------------------------
    /**
     * Logs a message into the log of the current test
     * 
     * @param message
     */
    protected void log(String message) {
        // Appends to a file named after the running test, e.g. "testSale.tmp", relative to the
        // working directory.
        FileHelper.append(getName() + ".tmp", message);
    }

    /**
     * The TLOG path is cleared before the Loader starts, so the recorder never sees a previous
     * test's log.
     */
    protected void setUp() throws Exception {
        super.setUp();

        // Clears the Tlog to facilitate the test process
        clearTlog();

        // firstLoad is static, so Loader.main runs once per JVM across all subclasses. Every later
        // test only restarts it.
        if (firstLoad) {
            Loader.setTestVersion(true);
            Loader.main(new String[]{"-storedbpath"
                    + PathFinder.getResourceLocation() + (PathFinder.isDevelopmentEnvironment() ? "test" + File.separator : "")});

            // Initialize the first load flag
            firstLoad = false;
        } else {
            Loader.reStart();
        }

        // Waits for the complete load of all the services
        for (int cont = 0; !Loader.hasLoadedAllServices() && cont >= 0;) {
            // After MAX_TRY tries handleTry returns -1 and the loop ends. setUp carries on without
            // failing even if loading never finished.
            cont = handleTry(cont, "While waiting for the services to be loaded !");
        }
    
        // Runs whether or not the wait above timed out.
        Loader.logServicesWithoutStatus();
        
        // Waits for the loading of store DB
        for (int cont = 0; !StoreDB.getInstance().isLoaded() && cont >= 0;) {
            // Same bounded wait as for services. A timeout only prints a message.
            cont = handleTry(cont, "While waiting for store DB to be loaded !");
        }

        // Sets the fiscal mode to true, this way, we can test the receipts.
        final PrintingHelper ph = PrintingHelper.getInstance();
        ph.setFiscalMode(true);
        ph.getInfo(true);

        // Always starts setting the product repository to a non-rebuild state
        ProductRepository.getInstance().setRebuildState(false);
    }

    /**
     * Verifies if MAX_TRY has been exceeded. If not, increment cont and returns
     * it increased. If the limit has been exceeded: Logs a message to the
     * screen An sets cont to -1 to break the loop above.
     * 
     * @param cont
     * @param msgOnError
     * @throws Exception
     * @return int
     */
    private int handleTry(int cont, String msgOnError) throws Exception {
        // The counter is incremented before the check, so the 26th call returns -1. Each wait
        // allows at most 25 sleeps of 100 ms, about 2.5 s.
        if (++cont > MAX_TRY) {
            System.out.println("Exceeded the limit of tries '" + MAX_TRY + "' - " + msgOnError);
            return -1; //break the loop at calling code
        } else {
            ThreadHandler.sleep(getClass(), 100);
        }
        return cont;
    }

    /**
     * Verifies if the workDir exists, if not, tries to create it calling
     * File.mkdir() This will default to /tmp/np6
     * 
     * @throws Exception
     */
    private void createDir() throws Exception {
        // The root is made first because mkdir creates only one level. The root's result is
        // ignored since it may already exist. Only a failure on WORK_DIR itself throws.
        if (!new File(WORK_DIR).exists()) {
            new File(WORK_DIR_ROOT).mkdir();
            if (!new File(WORK_DIR).mkdir()) {
                throw new Exception();
            }
        }
    }

    protected void doLogout() {
        // Logs out the cash flow's current operator with currency type "0" and a zero float.
        // persistOperation then marks the test as logged out.
        persistOperation(getCashFlow().getCurrentOperator().getId() + "", getCashFlow().getCurrentOperator().getName(), "0",
                BigDecimal.valueOf(0), false);
    }

    // ---------------------------
    // -- Logger section
    // ---------------------------

    /**
     * Deletes the work dir and creates an empty file in its place
     * 
     * @throws IOException
     */
    protected final void clearTlog() throws IOException {
        // Afterwards WORK_DIR is an empty plain file, not a directory. setUp fails here if
        // FileHelper.delete reports false.
        File f = new File(WORK_DIR);
        assertTrue(FileHelper.delete(f));
        f.createNewFile();
    }

    /**
     * Initializes the EventLogger in order to log the NPS's events, using the
     * work dir as path and the "Unique" operation mode.
     */
    protected final void initializeTlog() throws RecoverableException {
        // ---------------------------
        // -- Create the params
        // ---------------------------
        Parameter pParam = new Parameter();
        // Keys are the parameter names the recorder reads. The second Parameter has only a value
        // set and is stored under "operationMode".
        Map pParams = new HashMap();

        pParam.setName("path");
        pParam.setValue(WORK_DIR);
        pParams.put("path", pParam);

        pParam = new Parameter();
        pParam.setValue("Unique");
        pParams.put("operationMode", pParam);

        // ---------------------------
        // -- Initialize the recorder
        // ---------------------------
        recorder = new TransactionEventRecorder();
        recorder.onInitialize(pParams);
    }

    /**
     * Finalizes the EventLogger, if it was initialized.
     */
    protected final void finalizeTlog() throws RecoverableException {
        // Does nothing when initializeTlog was never called.
        if (recorder == null) {
            return;
        }

        recorder.onFinalize();
    }

    // ---------------------------
    // -- Test elements section
    // ---------------------------
    /**
     * Performs the login for operator "1" (Anonymous), using the local
     * currency.
     */
    protected void doLogin() {
        persistOperation("1", "Anonymous", TENDER_TYPE_LOCAL_CURRENCY, new BigDecimal(0), true);
    }

    /**
     * Performs the login for the operator in the given params
     */
    protected void doLogin(String operatorId, String operatorName, String currencyType, BigDecimal initialFloat) {
        persistOperation(operatorId, operatorName, currencyType, initialFloat, true);
    }

    /**
     * Persists the operation (login or logout) root for the given operator
     * 
     * @param operatorId
     * @param operatorName
     * @param currencyType
     * @param initialFloat
     * @param login
     */
    protected void persistOperation(String operatorId, String operatorName, String currencyType, BigDecimal initialFloat,
            boolean login) {
        String authorizerId = null;
        // ---------------------------
        TlogOperator tlog = (TlogOperator) TELogHandler.create(203);
        // A login writes operation 2 and a logout writes 1.
        tlog.setOperation(login ? 2 : 1);

        tlog.setCurrencyType(currencyType);
        tlog.setOperatorId(operatorId);
        tlog.setOperatorName(operatorName);
        tlog.setInitialFloat(initialFloat);

        // Applied to the register of the current session.
        BusinessObjectHelper.handleOperatorIO(SessionFinder.getInstance().getCurrent().getRegister(), tlog);

        // Indicates the current logged in state
        this.isLoggedIn = login;
    }

    protected boolean dayOpen() throws Exception {
        getUiHandler().addResponseValue("1");
        getUiHandler().addResponseValue("1");
        boGetAuthorization.execute(new String[]{"manager"});
        return boDayOpen.executeBeginOfDay(getRegister().getManager().getId());
    }

    protected boolean dayClose() throws Exception {
        getUiHandler().addResponseValue("1");
        boGetAuthorization.execute(new String[]{"manager"});
        return boDayClose.execute(new String[]{"caixaSurpresa.nps", "false"});
    }

    /**
     * A negative qtd first switches to decrease mode, then sends the absolute value; for -2,
     * DECREASE is set and quantum "2" is sent. This method never resets the mode afterwards.
     */
    protected boolean doSale(String itemCode, int qtd) throws Exception {
        if (qtd < 0) {
            boChangeQuantityMode.execute(new String[]{String.valueOf(CHANGE_MODE_DECREASE)});
        }

        boDoQuantum.execute(new String[]{Integer.toString(Math.abs(qtd))});

        return boDoSale.execute(new String[]{itemCode});
    }

    protected boolean doSale(String itemCode) throws Exception {
        return boDoSale.execute(new String[]{itemCode});
    }

    /**
     * Executes the doTotal BO
     * 
     * @throws Exception
     * @return boolean
     */
    protected boolean doTotal() throws Exception {
        return boDoTotal.execute(new String[]{});
    }

    /**
     * Executes the doBackFromTotal BO
     * 
     * @throws Exception
     * @return boolean
     */
    protected boolean doBackFromTotal() throws Exception {
        return boDoBackFromTotal.execute(new String[]{});
    }

    /**
     * Executes the doTender BO
     * 
     * @param amountGiven
     *            Tender amount to be passed. Passing null will send BO a -1
     * @return boolean
     * 
     * @throws Exception
     */
    protected boolean doTender(String tenderType, String amountGiven) throws Exception {
        return boDoTender.execute(new String[]{tenderType, amountGiven == null ? "-1" : amountGiven});
    }

    /**
     * Executes the doEndOfSale BO
     * 
     * @return boolean
     * 
     * @throws Exception
     */
    protected boolean doEndOfSale() throws Exception {
        return boDoEndOfSale.execute(new String[]{});
    }

    protected final TestsUiHandler getUiHandler() {
        return null;
    }

    protected final Transaction getCurrentTransaction() {
        return SessionFinder.getInstance().getCurrent().getRegister().getCurrentTransaction();
    }

    protected final IOrderSummary getLastTransaction() {
        return SessionFinder.getInstance().getCurrent().getRegister().getLastTransaction();
    }

    /**
     * The steps short-circuit. The end step runs only after select, start and grill all return
     * true; otherwise the result is false.
     */
    protected final boolean doGrill(String itemCode, String grillAction, int cookQty) throws RecoverableException {

        if (new PosSaveSelectedItem().execute(new String[]{itemCode})
                && new PosDoGrillStart().execute(new String[]{})
                && new PosDoGrill().execute(new String[]{Integer.toString(cookQty) + "", grillAction})) {

            return new PosDoGrillEnd().execute(new String[]{"1"});
        } else {
            return false;
        }
    }

    public ICashFlow getCashFlow() {
        return getRegister().getCashFlow();
    }

    public IProductMix getProductMix() {
        return getRegister().getProductMix();
    }

    public IRegister getRegister() {
        return SessionFinder.getInstance().getCurrent().getRegister();
    }

    /**
     * Choices the given <code>itemCode</code> in the given <code>qty</code>
     * 
     * @param itemCode
     * @param qty
     * @throws Exception
     * @return boolean
     */
    public boolean doChoice(String itemCode, int qty) throws Exception {
        // The quantum is set before the choice. A negative qty is passed unchanged, unlike doSale.
        new PosDoQuantum().execute(new String[]{Integer.toString(qty)});
        return new PosDoChoice().execute(new String[]{itemCode});
    }

    /**
     * Selects the given size.
     * 
     * @param size
     * @throws RecoverableException
     */
    public void selectSize(int size) throws RecoverableException {
        new PosSizeSelection().execute(new String[]{String.valueOf(size)});
    }

    /**
     * Gets the service registered in the store DB for the given key.
     * 
     * @param servicePurpose
     *            The key of the service.
     * @return The service details.
     */
    public Service getService(String servicePurpose) {
        return (Service) StoreDB.getInstance().getServices().getService().get(servicePurpose);
    }

    public void changeUserInterface(String pmodeName) {
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void authorizeManager() throws RecoverableException {
        boGetAuthorization.execute(new String[]{"manager"});
    }

    private static final class TestBoDayOpen extends PosDayOpen {

        public boolean executeBeginOfDay(long managerId) throws RecoverableException {

            // Executes the daily operations
            return super.executeBeginOfDay(managerId);
        }
    }

    /**
     * Filled the first time SWING_DRIVER is initialised and reused afterwards.
     */
    static Class uiControllerClass;

    /**
     * Rethrows as NoClassDefFoundError, an unchecked Error. A missing class therefore fails the
     * static initialiser of SWING_DRIVER, not a caller.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
