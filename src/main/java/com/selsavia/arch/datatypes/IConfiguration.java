/*
 * Holds configuration constants only: bit flags that choose which databases to load, the file
 * names those databases use, and section and key names with their allowed values for settings.
 * Implementers and callers share them through the interface.
 */
package com.selsavia.arch.datatypes;

public interface IConfiguration 
{
	/**
	 * Each LOAD flag is a separate bit, so flags combine with bitwise OR; for example
	 * LOAD_STORE_DB | LOAD_POS_DB is 0x0005, and a test ANDs the combined value with the flag.
	 */
	static final int LOAD_STORE_DB = 0x0001;

	static final int LOAD_PRODUCT_DB = 0x0002;

	static final int LOAD_POS_DB = 0x0004;

	static final int LOAD_SCREEN_DB = 0x0008;

	static final int LOAD_WORKFLOW_DB = 0x0010;

	static final int LOAD_COLOR_DB = 0x0020;

	static final int LOAD_I18N = 0x0040;

	/**
	 * The OR of the seven flags above, 0x01 through 0x40, which sums to 0x7F; a new flag must be
	 * added here as well to stay included.
	 */
	static final int LOAD_ALL_DB = 0x007F;

	/**
	 * No bits set, so ANDing it with any flag gives zero.
	 */
	static final int LOAD_NONE_DB = 0x0000;
	
	/**
	 * Unlike the other file names, this one has no .xml extension.
	 */
	static final String COLORS_PERSISTENT_FILE_NAME = "color-db";

	static final String STORE_PERSISTENT_FILE_NAME = "store-db.xml";

	static final String STORE_TRANSIENT_FILE_NAME = "store-adj.xml";

	static final String POS_PERSISTENT_FILE_NAME = "pos-db.xml";

	static final String POS_TRANSIENT_FILE_NAME = "pos-adj.xml";

	static final String POS_PRODUCT_FILE_NAME = "product-db.xml";

	static final String POS_NAMES_FILE_NAME = "names-db.xml";
	
	static final String POS_SCREEN_FILE_NAME = "screen.xml";
	
	static final String POS_WORKFLOW_FILE_NAME = "workflow.xml";

	static final String HOT_SCREEN_FILE_NAME = "screenHot.xml";
	
	// Section [Report]
	static final String KEY_REPORT_SECTION = "Report";

	/**
	 * Key in the Report section; the constants that follow give off and on as its values.
	 */
	static final String KEY_RECEIPT_MANDATORY_PRINT = "receiptMandatoryPrint";

	static final String RECEIPT_MANDATORY_PRINT_OFF = "off";

	static final String REPORT_MANDATORY_PRINT_ON = "on";

	static final String KEY_RECEIPT_AUTOMATIC_PRINT = "receiptAutomaticPrint";

	static final String RECEIPT_AUTOMATIC_PRINT_ON = "on";

	static final String RECEIPT_AUTOMATIC_PRINT_OFF = "off";

	static final String KEY_REPORT_DESTINATION = "reportDestination";

	static final String REPORT_DESTINATION_FILE = "file";

	static final String REPORT_DESTINATION_PRINTER = "printer";

	static final String REPORT_DESTINATION_SCREEN = "screen";

	static final String REPORT_DESTINATION_BACKROOM = "backroom";

	// Section [Receipt]
	static final String KEY_RECEIPT_PRINT_ON_END = "printOnEnd";
	
	// Section [BankCheck]
	static final String KEY_BANK_CHECK_SECTION = "BankCheck";

	static final String BANK_CHECK_DEFAULT = "defaultBankID";

	static final String BANK_CHECK_PRINT_BEFORE_END = "printBankCheckBeforeEnd";

	// Section [UserInterface]
	static final String SECTION_USER_INTERFACE = "UserInterface";

	// Section [InactiveProducts]
	static final String SECTION_INACTIVE_PRODUCTS = "InactiveProducts";
	
	// Section [Grill]
	static final String SECTION_GRILL = "Grill";

	// Section [NPScripts]
	static final String SECTION_NPS = "NPScripts";

	static final String SECTION_WORKFLOWS_DEPRECATED = "Workflows";
	
	// Section [OperationMode]
	static final String SECTION_OPERATION_MODE = "OperationMode";

	// Section [Persistence]
	static final String SECTION_PERSISTENCE = "Persistence";
}
