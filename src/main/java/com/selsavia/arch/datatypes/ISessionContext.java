/*
 * Declares a string-keyed store of objects for one transaction, with set(key, obj) and get(key),
 * plus the key names and some of the values that go under them. One piece of code stores a value
 * under a constant and another reads it back with the same constant, so each key string must stay
 * unchanged and distinct: two constants with the same string would share one slot. Values come in
 * mixed types (Integer objects, string flags such as "true"/"false" or "yes"/"no", plain ints, a
 * string array), so a reader must cast and compare using the type that was stored.
 */
package com.selsavia.arch.datatypes;

/**
 * This interface defines the properties made currently available for each transaction.  
 * The class that implements this interface should be a compound of the screen objects context, 
 * along of some static values that needs to be available during the transaction. All the objects
 * that are stored in the context will be accessible via the get method by all 
 * use case processors, widgets and exception handlers.
 *  
 * 	<br><br><b>Organization chart:</b><br>
 * 	<br>- <tt>KEY</tt>: used to identify objects that are stored into the context
 * 	<br>- <tt>KEY_VALUE</tt>: used to identify the values of objects that are already stored in the context 
 * 	<br>- <tt>METHODS</tt>: used to get and set objects
 * </p>
 */
public interface ISessionContext {

	/**
	 * Storing under a key that is already in use is how later steps replace a value. The contract
	 * gives no rule for null keys or values, so callers should not rely on any particular
	 * behaviour there.
	 */
	public void set(String key, Object obj);
	/**
	 * Returns Object, so the caller casts to whatever type was stored under the key; a wrong cast
	 * fails with ClassCastException at run time, not at compile time.
	 */
	public Object get(String key);

	// KEYS
	public final static String OPEN_CLOSE_DAY_ERROR_MSG_BY_JS = "OpenCloseDayErrorMsgByJS";
	public final static String KEY_TABLET_OPERATION_MODE = "TabletOperationMode";
	/**
	 * Constants without a KEY_ prefix, such as this one, are context keys just the same; the
	 * prefix does not separate keys from values in this interface.
	 */
	public final static String OTHER_ICON_STATUS = "otherIconStatus";
	public final static String POS_UPDATE_STATUS = "updateFailure";
	public final static String KEY_SALE_START_TYPE = "saleStartType";
	// KEY_VALUE
	public final static Integer SALE_START_TYPE_NORMAL = new Integer(0);
	/**
	 * Both values are built with new Integer, so each is a distinct instance. Compare with equals:
	 * == against an autoboxed 1 from elsewhere is false even though the numbers match.
	 */
	public final static Integer SALE_START_TYPE_RECALLED = new Integer(1);
	
	// KEY_CASHFLOW_TYPE
	public static final String KEY_CASHFLOW_TYPE = "cashFlowType";
	// KEY_CASHFLOW_TYPE
	public static final String KEY_CASHFLOW_TYPE_END_OF_DAY = "cashFlowTypeEndOfDay";
	/**
	 * Plain strings, so a stored cash flow type is matched with equals against these constants,
	 * not by identity.
	 */
	public static final String KEY_CASHFLOW_TYPE_LOGOUT = "cashFlowTypeLogout";
	
	
	public final static String KEY_SKIMS = "skims";

	public final static String KEY_SCREEN_STACK = "screenStack";
	public final static String KEY_BASE_SCREEN_ID = "baseScreenId";
	public final static String KEY_SALE_TYPE = "transactionSaleType";

	/**
	 * Values 0, 1 and 2 with no gap, built with new Integer like the sale start types, so the same
	 * equals rule applies.
	 */
	public final static Integer SALE_TYPE_EAT_IN = new Integer(0);
	public final static Integer SALE_TYPE_TAKE_OUT = new Integer(1);
	public final static Integer SALE_TYPE_OTHER = new Integer(2);
	
	public final static String KEY_SHOW_GRILL_SCREEN = "showGrillScreen";
	/**
	 * The grill flag is stored as the strings "yes" and "no", not a Boolean, so any other stored
	 * value, or none, matches neither constant and needs its own branch.
	 */
	public final static String SHOW_GRILL_SCREEN_YES = "yes";
	public final static String SHOW_GRILL_SCREEN_NO = "no";
	
	public static final String KEY_STORE_GRILL_VIEW = "storeGrillView";
	public final static String DO_NOT_CHANGE_QUANTITY = "doNotChangeChantity";
	public static final String BOG_VALUE = "BOGValue";
	
	public final static String KEY_ENABLE_MULTIORDER="multiorder";
	/**
	 * These flags are the strings "true" and "false", not Boolean objects;
	 * Boolean.TRUE.equals("true") is false, so compare against these constants with equals.
	 */
	public final static String ENABLE_MULTIORDER_NO="false";
	public final static String ENABLE_MULTIORDER_YES="true";
	
	public final static String KEY_AVM_ENABLED="avm";
	public final static String ENABLE_AVM_TRUE="true";
	public final static String ENABLE_AVM_FALSE="false";
	

	public final static String KEY_PRODUCT_DIMENSION = "dimension";
	public final static String KEY_DIMENSION_KEYS = "dimensionKeys";
	/**
	 * Indexed by dimension number. Slot 0 is null, so index 1 gives "DIMENSION_1" and 3 is the
	 * last valid index; index 0 yields null and 4 throws ArrayIndexOutOfBoundsException.
	 */
	public final static String[] DEFAULT_DIMENSION_KEYS = new String[]{null, "DIMENSION_1", "DIMENSION_2", "DIMENSION_3"};
	public static final String KEY_EFT_TRANSACTION = "eftTransaction";
	public static final String KEY_EFT_TRANSACTION_BUFFER = "eftTransactionBuffer";
	public final static String KEY_EFT_TENDER_TYPE = "eftTenderType";

	public static final String KEY_REPORT_PRINTER_SELECTED = "reportPrinterSelected";
	public static final String REPORT_PRINTER_DEFAULT = "RPR";

	public static final String KEY_VIEW_SHOW_MODE = "viewShowMode";
	public static final String VIEW_SHOW_MODE_DEFAULT = "default";
	public static final String VIEW_SHOW_MODE_DECOMPOSED = "decomposed";
	public static final String VIEW_SHOW_MODE_CHRONOLOGICAL = "chronological";

	/**
	 * These key strings mix case styles ("TenderValue", "calculatorDate", "TOTAL_VALUE"), so
	 * always use the constant rather than retyping the string, or the lookup silently misses.
	 */
	public static final String TENDERED_AMOUNT = "TenderValue";
	public static final String CALCULATOR_DATE = "calculatorDate";
	public static final String SELECTED_BUTTON_VALUE = "SelectedButtonValue";
	public static final String KEY_KEYPAD_PRESSED_BUTTONS = "pressedCalculatorButtons";
	public static final String KEY_KEYPAD_NUMBER_FORMAT = "numberFormat";
	public static final String KEY_KEYPAD_TOTAL_VALUE = "TOTAL_VALUE";
	public static final String KEY_KEYPAD_TOTAL_PREFIX = "TOTAL_PREFIX";
	public static final String KEY_KEYPAD_INITIAL_VALUE = "INITIAL_VALUE";

	/**
	 * These two are int values, not key strings. Passed to set they are autoboxed to Integer, so a
	 * reader must cast the result of get to Integer before unboxing.
	 */
	public static final int KEYPAD_DECIMAL_FORMAT = 0;
	public static final int KEYPAD_INTEGER_FORMAT = 1;

	public static final String WRAPPER_CURRENT_VALUE = "wrapperValue";
	public static final String WRAPPER_NEW_VALUE = "wrapperNewValue";
	public static final String WRAPPER_CLASS = "wrapperClass";
	public static final String WRAPPER_OBJECT = "wrapperObject";

	public static final String KEY_SCREEN_MAIN = "ScreenMain";
	public static final String KEY_SCREEN_TENDER = "ScreenTender";
	public static final String KEY_NO_PRINTING = "NoPrinting";
	public static final String KEY_TENDER_ID = "TenderID";
	public static final String KEY_TYPED_MANAGER_ID = "TypedManagerID";

	public static final String SELECT_AN_ITEM = "SelectItem";
	public static final String SELECT_A_PRODUCT = "SelectProduct";
	public static final String KEY_WAY_SELECTED_REGISTERS = "WaySelectedRegisters";

	public static final String KEY_PRINTS_BANK_CHECK = "PrintsBankCheck";
	public static final String KEY_BANK_ID = "BankID";
	public static final String KEY_BANK_CHECK_AMOUNT = "BankCheckAmount";

	//Key to define the current selected report type from SelectDevice screen on ReportSelection screen. 
	public static final String REPORT_TYPE_CURRENT_SELECTED = "ReportTypeCurrentSelected";

	//Key to identify real POD type
	
	public static final String REPORT_POD = "ReportPod";
	
	public static final String KEY_RECALLED_VIEW="RecalledView";

	/**
	 * 0x7FFFFF equals 2^23 − 1, so the 23 low bits are set. As a boxed Long, compare it with
	 * equals or longValue(), not ==.
	 */
	public static final Long ALL_POD_TYPES_NUM = new Long(0x7FFFFF); //All the pod values ORed.

	//Key to choose working mode.
	public static final String KEY_WORKING_MODE = "workingMode";
	//KEY_VALUE
	public static final String WORKING_MODE_ORDER_TAKER = "orderTaker"; 
	/**
	 * The same three names and strings are also declared in IStoreType.
	 */
	public static final String WORKING_MODE_CASHIER = "cashier"; 
	public static final String WORKING_MODE_BOTH = "both"; 


	public final static String KEY_TANDEM_MODE="TandemMode";
	public final static String TANDEM_MODE_ON="true";
	public final static String TANDEM_MODE_OFF="false";
	public final static String KEY_CURRENT_TENDER_ID="currentTenderId";
	/**
	 * Defines the Tender Value that is passed to the tender screen. 
	 */
	public final static String TENDER_NATIVE = "1";


	public final static String KEY_POD="POD";

	public final static String SKIM_RECEIPT_FILE="skimReceiptFile";

	public static final String NETWORK_AUTHORIZED_NOW="NetworkAuthorizedNow";
	public static final String REMOTE_CASH_FLOW_HOLDER="REMOTE_CASH_FLOW_HOLDER";


	public static final String HIDE_REPORT_SENT_DIALOG = "hideReportSentDialog";
	
	public static final String CURRENT_SALE_PANEL_POSITION = "currentSalePanelPosition";

	public static final String REPORT_START = "reportStart";
	public static final String ANONYMOUS_USER = "anonymousUser";
	
	
	public static final String IGNORE_MULTI_ORDER_CONFIRMATION = "ignoreMultiOrderConfirmation";
	
	//Used to save the day open status when operation is ready.
	public static final String KEY_POS_DAY_OPEN_OPERATION_STATUS = "PosDayOpenOperationStatus";
	public static final String KEY_POS_DAY_CLOSE_OPERATION_STATUS = "PosDayCloseOperationStatus";
	public static final String KEY_POS_IS_REMOTE_MODE = "IsRemoteMode";
	public static final String KEY_IGNORE_REDUCTION_VALIDATIONS = "ignoreReductionValidations";
	public static final String KEY_FORCE_MANAGER_MSG = "forceManagerMsg";
	public static final String KEY_IGNORE_MANAGER_AUTHORIZATION = "ignoreManagerAuthorization";
	public static final String KEY_LAST_SALE_QUANTITY = "lastSaleQuantity";

	public static final String KEY_REPRINT_RECEIPT = "reprintReceipt";
	public static final String KEY_RECEIPT_FORCE_NEXT_PRINT = "receiptForceNextPrint";
	/**
	 * Receipt force values are "on" and "off", unlike the "true"/"false" flags elsewhere, so the
	 * two kinds of flag values cannot be used in place of each other.
	 */
	public static final String RECEIPT_FORCE_NEXT_PRINT_ON = "on";
	public static final String RECEIPT_FORCE_NEXT_PRINT_OFF = "off";
	
	public static final String KEY_DAY_CLOSE_BUSINESS_DAY = "dayCloseBusinessDay";
	public static final String SELECTED_PRODUCT_WITH_SIZE  = "selectedProductWithSize";
	public static final String KEY_WAY_CLOSED_POS_IDS = "wayClosedPosIds";
	public static final String KEY_ALLOWED_PREVIEW_OPERATIONS = "allowedPrintPreviewOperations";
	public static final String KEY_VIEW="view";
	
	
	public static final String DAYLIGHT_SAVINGS_ENABLED = "daylightSavingsEnabled";
	public static final String TURN_OFF_VOID_AUTHORIZATION = "turnOffVoidAuthorization";
	public static final String SAVE_POS_REPORT = "savePosReport";
	public static final String DAY_CLOSE_EXPORT = "dayCloseExport";
	public static final String WAY_SW_OPENCLOSE_DAY_MGR_ID = "openCloseDayMgrId";
	public static final String WAY_SW_OPENCLOSE_DAY_POS_ID = "openCloseDayPosId";
	public static final String WAY_SW_OPENCLOSE_DAY_BUSINESS_DAY = "openCloseDayBusinessDay";

	public static final String SKIM_OPERATIONS = "skimOperations";
	public static final String VOUCHER_TENDER_TYPE = "voucherTenderType";
	public static final String AUTOMATIC_DRAWER_COUNT_COINS = "automaticDrawerCountCoins";
	
	public final static String FORCED_UPDATE = "forcedUpdate";
	public static final String KEY_POS_UID = "posUID";
	public static final String KEY_RPS_UID = "rpsUID";
	/**
	 * "tandemEnable" and KEY_TANDEM_MODE's "TandemMode" are different keys, so setting one leaves
	 * the other untouched, even though both hold "true"/"false" strings.
	 */
	public static final String KEY_TANDEM_ENABLE = "tandemEnable";
	public static final String TANDEM_ENABLE = "true";
	public static final String TANDEM_DISABLE = "false";
	public static final String EXT_AUTH = "EXT_AUTH";
	public static final String EXT_AUTH_AMOUNT = "EXT_AUTH_AMOUNT";
	
	public static final String KEY_WKF_REQUEST_SESSION_ID = "wkfReqSessionId";
    public static final String KEY_BOOTH_NUMBER = "booth";
    
    public static final String KEY_TIMESTAMP_CASHDRAWER = "timestampCashDrawer";
    public static final String KEY_SALE_IN_PROGRESS_REBUILD_ERROR = "saleInProgressRebuildError";
    
    public static final String FOE_ORDER = "FOERecalledOrder";
    public static final String PREVIOUS_COD_ROUTING="PreviousCODRouting";
    public static final String COD_ROUTING="CODRouting";
    public static final String DEFAULT_COD_ROUTING="DefaultCODRouting";
    /**
     * These values contain a space ("COD 1"), so matching needs the exact string, space included.
     */
    public static final String SERVICE_COD_1="COD 1";
    public static final String SERVICE_COD_2="COD 2";
    public static final String DEDICATED_COD="dedicatedCOD";
    public static final String ACTIVATED_COD="activatedCOD";
    public static final String POS_LOCKING_COD="POSLockingCOD";
    public static final String TEMP_COD_ROUTING="tempCODRouting";
    
    public static final String KEY_CURRENT_ORDER_KEY = "CURRENT_ORDER_KEY";
    public static final String KEY_CURRENT_ORDER_PICTURE = "CURRENT_ORDER_PICTURE";
    public static final String PICTURE_0 = "PICTURE_0";
    public static final String PICTURE_1 = "PICTURE_1";
    public static final String PICTURE_2 = "PICTURE_2";
    public static final String PICTURE_3 = "PICTURE_3";
    
    public static final String REQUEST_POD = "requestPod";

}
