package com.selsavia.arch.exception;

/*
   UTIL  100XX
   MESSAGING 101XX
   COMPRESSION 102XX
   DRAWER 103XX
   TELOG 104XX
   CUSTOMER DISPLAY 105XX
   BEGIN SALE 106XX
   STORE ORDER 107XX
   QUERY ORDER 108XX
   CONFIG REPOSITORY 109XX
   OBJECT FACTORY 110XX
   MODULE MANAGER 111XX
   XML 112XX
   POINT CARD 113XX
   UI LOADER 114XX
   WFL LOADING 115XX
   TRANSACTION ITEM 116XX
   TENDER LOCAL CURRENCY 117XX
   PRODUCT MIX 118XX
   BUSINESS OBJECT RESPOSITORY. 119XX
   PARAMETER ASSERTION 120XX
   DAO EXCEPTIONS 121XX
   CHANNEL EXCEPTION 122XX
   PRODUCT EXCEPITON 123XX
   SCRIPT EXCEPTION 124XX
   WASTE SLIP MESSAGE FAILURE 125XX
   REPORT FAILURE  127XX
   MAGNETIC CARD 128XX
   WRAPPER 12900
   JPOS 13000
   BUFFER ENGINE 13100
   EFT EXCEPTIONS 132XX
*/
/**
 * This interface holds the rollup of the exception keys. A Key is a 5 digit
 * number where the 3 first represents a exception/event group and the other 2
 * are the group ID.
 * 
 */
public interface EventKeyException {
	/*
	 * 10000 - EVENT_KEY GROUP - UTIL
	 */
	public static final String UTIL_FILE_NOT_FOUND = "10000"; // The specified file cannot be found.
	public static final String UTIL_METHOD_NOT_IMPLEMENTED = "10001"; // The method is not implemented in the current version.
	public static final String UTIL_INVALID_NUMBER = "10002"; // Invalid number.
	public static final String UTIL_REBUILD_ERROR = "10003"; // Error rebuilding object for java serialization.
	public static final String UTIL_ACCESS_OBJECT_ERROR = "10004"; // Error while trying to access a object.
	public static final String UTIL_CLONING_ERROR = "10005"; // Error while trying to cloning a object.
	public static final String UTIL_CREATE_FILE_ERROR = "10006"; // Error while creating file.
	public static final String UTIL_FILE_ERROR = "10007"; // Error accessing a file.

	/*
	 * 101xx - EVENT_KEY GROUP - MESSAGING
	 */
	public static final String MESSAGING_MEMBER_NOT_FOUND = "10100";
	public static final String MESSAGING_DAEMON_NOT_FOUND = "10101";
	public static final String MESSAGING_INVALID_GROUP_NAME = "10102"; // The group name is invalid.
	public static final String MESSAGING_INVALID_HOST_NAME = "10103"; // The host name is invalid. 
	public static final String MESSAGING_INVALID_COMMAND_MESSAGE = "10104"; // The Command Message is invalid.
	public static final String MESSAGING_INVALID_COMMAND_PARAMETER = "10105"; // The Command parameter is invalid.
	public static final String MESSAGING_DUPLICATED_CLIENT_NAME = "10106";
	public static final String MESSAGING_CHANNEL_LIMIT = "10107";
	public static final String MESSAGING_INVALID_MESSAGE = "10108"; // The message received is invalid.
	public static final String MESSAGING_MEMBER_NOT_CONFIGURED = "10109"; // The member was not configured.
	public static final String MESSAGING_INVALID_NETWORK_ADAPTOR_IP = "10110"; // One or more Network Adaptor IP is invalid.
	public static final String MESSAGING_INVALID_UDP_MESSAGE_HEADER = "10111"; // The message header does not appear to ba valid.
	public static final String MESSAGING_INVALID_PARAMETERS = "10112"; // The request have invalid parameters.
	public static final String MESSAGING_CMD_ALREADY_REGISTRED = "10113"; // The command (cmd id) was already registers # Cmd ID #1
	public static final String MESSAGING_INVALID_SENDER_ID = "10114"; // The Sender ID is null or invalid.
	public static final String MESSAGING_INVALID_DESTINATION_ID = "10115"; // The Destination ID is null or invalid.
	public static final String MESSAGING_DESTINATION_ID_IS_NOT_A_NODE = "10116"; // The destination id is not a base.node.
	public static final String MESSAGING_INVALID_CMD_ID = "10117"; // The Command ID is null or invalid.
	public static final String MESSAGING_INVALID_PARAM_AT_POSITION = "10118"; // The parameter at index #1, from command ID id:#2 is invalid.
	public static final String MESSAGING_COMM_MESSAGE_AT_NULL_STATE = "10119"; // The CommMessage is at a NULL state. (NPE)
	public static final String MESSAGING_LOCAL_RESOURCE_NOT_FOUND= "10120"; // The local reource was not found.
	public static final String MESSAGING_DESTINATION_GROUP_NOT_FOUND = "10121"; // Could not found the destination:#0
	public static final String MESSAGING_PARAMETERS_AT_NULL_STATE = "10122"; // The parameters at CommMessage is null!
	public static final String MESSAGING_PAYLOAD_AT_NULL_STATE = "10123"; // The payload at CommMessage is null!
	public static final String MESSAGING_CLASS_METHOD_NOT_FOUND = "10124"; // The specified Class:#0 with method:#1 could not be found.
	public static final String MESSAGING_INVALID_CALL_BACK_METHOD_TYPE = "10125"; // The callback method is invalid.
	public static final String MESSAGING_CALL_BACK_METHOD_NOT_PUBLIC = "10126"; // The callback method does not have the public modifier.
	public static final String MESSAGING_USED_SERVICES_NOT_CONFIGURED = "10127"; // Communication services was not configured for any BaseNode object.
	public static final String MESSAGING_INVALID_BIND_ADDRESS = "10128"; // The specified bind address is invalid.
	public static final String MESSAGING_TODO = "10199";

	/*
	 * 102xx - EVENTS KEY GROUP - Compression
	 */
	public static final String COMPRESSION_ERROR = "10200"; // Error while Compressing.
	public static final String COMPRESSION_EXTRACTING_ERROR = "10201"; // Error while extracting to the target path
	public static final String COMPRESSION_EXTRACTING_NO_SOURCE = "10202"; // Error extracting, source direcotry is null.
	public static final String COMPRESSION_GZIP_NOT_SUPPORTED = "10203"; // GZipp compress is not supported.
	public static final String COMPRESSION_FILE_NOT_FOUND = "10204"; // Compression file not found.
	public static final String COMPRESSION_INVALID_FILE = "10205"; // The file is invalid and could not be read.
	public static final String COMPRESSION_IO_ERROR = "10206"; // I/O error accessing ZIP file.

	/*
	 * 103xx - EVENT_KEY GROUP - DRAWER DEVICE
	 */
	public static final String DRAWER_INITIALIZATION_ERROR = "10300"; // Could not initialize the Drawer Device.
	public static final String DRAWER_VERIFICATION_ERROR = "10301"; // Trouble accessing the drawer device.
	public static final String DRAWER_OPEN_ERROR = "10302"; // Error opening the drawer
	public static final String DRAWER_CLOSE_ERROR = "10303"; // Error closing the drawer.
	public static final String DRAWER_INVALID_OPERATION_MODE = "10304"; // Invalid Operation mode for the drawer, #0.
	public static final String DRAWER_NOT_SERIAL = "10305"; // The drawer do not have serial MARK.
	public static final String JPOS_PORT_ALREADY_USED = "10306"; // The requested port is already being used.
	

	/*
	 * 104xx - EVENT_KEY GROUP - TELOG
	 */
	public static final String TELOG_PERSISTENCE_INSERT_EVENT_ERROR = "10400"; // Error saving event.
	public static final String TELOG_PERSISTENCE_FILE_NOT_FOUND = "10401"; // File not found. The File cannot be found.
	public static final String TELOG_PERSISTENCE_ERROR = "10402";
	public static final String TELOG_CLOSING_ERROR = "10403";
	public static final String TELOG_PARSING_LINE = "10404";
	public static final String TELOG_OP_MODE_NOT_CONFIGURED = "10405";
	public static final String TELOG_CAN_NOT_CREATE_PATH = "10406";
	public static final String TELOG_OFFSET_ERROR = "10407";
	public static final String TELOG_IMPLEMENTATION_NOT_FOUND = "10408";
	public static final String TELOG_MULT_LINE_NOT_ALLOWED = "10409"; // Multiple line not allowed!
	public static final String TELOG_INTEGRITY_ERROR = "10410"; // Error instantiating the TELOG integrity crypography track.
	public static final String TELOG_FILE_MODE_INVALID = "10411"; // The tellog file mode specified is invalid:\n\t#0.\n\tPlease check the TELOG configuration parameters.
	public static final String TELOG_RECORDER_INVALID = "10412"; // The tellog recorder type specified is invalid:\n\t#0.\n\tPlease check the TELOG configuration parameters.

	/*
	 * 105xx - EVENT_KEY GROUP - CUSTOMER DISPLAY
	 */
	public static final String CUSTOMER_DISPLAY_STARTUP_ERROR = "10500";
	public static final String CUSTOMER_DISPLAY_STOP_ERROR = "10501";
	public static final String CUSTOMER_DISPLAY_ENTERING_TEXT_ERROR = "10502";
	public static final String CUSTOMER_DISPLAY_BLANK_MESSAGE_ERROR = "10503";
	public static final String CUSTOMER_DISPLAY_CLEAR_MESSAGE_ERROR = "10504";
	public static final String CUSTOMER_DISPLAY_SCROLL_TEXT_ERROR = "10505";
	public static final String CUSTOMER_DISPLAY_EXECUTION_ERROR = "10506";
	public static final String CUSTOMER_DISPLAY_TEXT_ERROR = "10507";
	

	/*
	 * 106xx - EVENT_KEY GROUP - BEGIN SALE
	 */
	public static final String BEGIN_SALE_ERROR = "10600";

	/*
	 * 107xx - EVENT_KEY GROUP - STORE ORDER
	 */
	public static final String STORE_ORDER_ERROR = "10700";

	/*
	 * 108xx - EVENT_KEY GROUP - QUERY ORDER
	 */
	public static final String QUERY_ORDER_ERROR = "10800";

	/*
	 * 109xx - EVENT_KEY GROUP - CONFIG REPOSITORY
	 */
	public static final String CONFIG_REPOSITORY_XML_PARSER_ERROR = "10900";
	public static final String CONFIG_MISSING_SECTION_NAME = "10901";
	public static final String CONFIG_TAX_MODE_INVALID = "10902";
	public static final String CONFIG_TAX_BASIS_INVALID = "10903";

	/*
	 * 110xx - EVENT_KEY GROUP - OBJECT FACTORY
	 */
	public static final String OBJECT_FACTORY_REFLACTION_EXCEPTION = "11000";
	public static final String OBJECT_FACTORY_CAST_EXCEPTION = "11001";
	public static final String OBJECT_FACTORY_TYPE_NOT_FOUND = "11002";

	/*
	 * 111xx - EVENT_KEY GROUP - MODULE MANAGER
	 */
	public static final String MODULE_MANAGER_INITIALIZATION_EXCEPTION = "11101";
	public static final String MODULE_MANAGER_FINALIZATION_EXCEPTION = "11102";
	public static final String MODULE_MANAGER_UNEXPECTED_EXCEPTION = "11103";
	public static final String MODULE_MANAGER_CALLER_NOT_FOUND = "11104";

	/*
	 * 112xx - EVENT_KEY GROUP - XML
	 */
	public static final String XML_FILE_NOT_FOUND = "11200"; // The XML file could not be found.
	public static final String XML_IO_ERROR = "11201"; // IO Error, while accessing a XML resource.
	public static final String XML_PARSER_ERROR = "11202"; // Error parsing the XML.
	public static final String XML_PARSER_CONFIRATION_ERROR = "11203"; // Error configuring the XML parser.
	public static final String XML_SAVING_ERROR = "11204"; // Error saving the XML stream to a file.
	public static final String XML_STREAM_GENERATION_ERROR = "11205"; // Error while generation the XML: #0
	public static final String XML_TAG_NOT_FOUND = "11206"; // The specified tag:\n\t#0\n\tCould not be found at the root section:\n\t#1\n\tAre you sure you are with the right file loaded?
	public static final String XML_METHOD_NOT_FOUND = "11207"; // Method:#0 could not be found for class #1.
	public static final String XML_INVALID_DATA_TYPE = "11208"; // XML Data type is invalid: #0
	public static final String XML_PRODUCTION_ORDER_TO_IVIEW_ERROR = "11209"; // An error occurs getting an ProductionOrder from ViewParser stream data.
	public static final String XML_FILE_NOT_SET = "11210"; // The XML file was not set.
	public static final String XML_REDUNDANT_TAG = "11211"; // Redundant tag:#0
	public static final String XML_REDUNDANT_KEY = "11212"; // Redundant key
	public static final String XML_UPDATE_SYNTAX_ERROR = "11213"; // Syntax error updating XML
	public static final String XML_AUTHORIZATION_NOT_FOUND = "11214"; // Could not find authorization parameters: #0.

	/*
	 * 113xx - EVENT_KEY GROUP - POINT CARD
	 */
	public static final String POINT_CARD_OPEN_EXCEPTION = "11300"; // Point Card could not be open
	public static final String POINT_CARD_CLOSE_EXCEPTION = "11301"; // Point Card could not be closed
	public static final String POINT_CARD_NOT_READ = "11302"; // Point Card data could not be read

	/*
	 * 114xx - EVENT_KEY GROUP - UI Loading Exception
	 */
	public static final String UI_LOADING_ERROR = "11400"; // Couldn't instantiate the #0 UI
	public static final String UI_NOT_FOUND = "11401"; // An error occurs finding the #0 UI
	public static final String UI_UPDATE_ERROR = "11402"; // An error occurs updating the UI with the new data
	public static final String UI_NO_SUBSCRIBED = "11403"; // The UI is not subscribed
	public static final String UI_NOT_ALIVE = "11404"; // The UI is not Alive anymore
	public static final String UI_CONFIGURATION_NOT_FOUND = "11405"; // The UI configuration was not found. Check the parameter file.
	public static final String UI_IMAGES_PATH_NOT_FOUND = "11406"; // Could not continue loading the UI, not images directory found!
	public static final String UI_MISSING_ADAPTOR_CONSTRUCTOR = "11407"; // The UI Adaptor:#0 was constructed with a missing UI Reference.
	public static final String UI_SALE_UPDATE_ERROR = "11408"; // Error updating sale!

	/*
	 * 115xx - EVENT_KEY GROUP - WFL Loading Exception
	 */
	public static final String WFL_LOADING_ERROR = "11500";

	/*
	 * 116xx - EVENT_KEY GROUP - TRANSACTION ITEM
	 */
	public static final String TRANSACTION_ITEM_EXCEPTION = "11600";
	public static final String TRANSACTION_ITEM_NOT_FOUND = "11601"; // Trasaction item not found
	public static final String TRANSACTION_INVALID_ENTRY_FOR_TAX_TYPE = "11602"; // Invalid entry for tax type:#1
	public static final String TRANSACTION_LAST_REGISTRY_CORRUPTED = "11603"; // Last registry corrupted!
	public static final String TRANSACTION_POS_ID_ERROR = "11604"; // Error reading PosID
	public static final String TRANSACTION_CANT_TOTALIZE = "11605"; // Could no totalize, canceling sale:\n[#0]: #1
	public static final String TRANSACTION_AUTO_CHOICE = "11606"; // [Auto Choice Error] Terminal ID:#0
	public static final String TRANSACTION_CHOICE_AVM = "11607"; // [Auto Choice Error] Terminal ID:#0 #1
	public static final String TRANSACTION_INVALID_GRILL_QTY = "11608"; // Invalid grill item quantity!
	public static final String TRANSACTION_AVM_INVALID_PRODUCT = "11609"; // Invalid DOM Product#0 (Exception: #1)

	/*
	 * 117xx - EVENT_KEY GROUP - TENDER LOCAL CURRENCY
	 */
	public static final String TENDER_LOCAL_CURRENCY_NOT_FOUND = "11700";
	public static final String TENDER_LOCAL_CURRENCY_NOT_FIRST = "11701"; // The local currency was configured, but not set as first.

	/*
	 * 118xx - EVENT_KEY GROUP - PRODUCT MIX
	 */
	public static final String PRODUC_MIX_UNEXPECTED_KIND_OF_SALE = "11800";

	/*
	 * 119xx - EVENT_KEY GROUP - BUSINESS OBJECT RESPOSITORY.
	 */
	public static final String BUSINESS_OBJECT_RESPOSITORY_OPEN_ERROR = "11900"; // Unable to open the Business Object Repository

	/*
	 * 120xx - EVENT_KEY GROUP - PARAMETER ASSERTION
	 */
	public static final String PARAMETER_ASSERTION_WRONG_NUMBER_OF_PARAMETERS = "12000";
	public static final String PARAMETER_ASSERTION_UNABLE_TO_PARSE_PARAMETER = "12001";
	public static final String PARAMETER_ASSERTION_NULL_STATE = "12002";

	/*
	 * 121xx - EVENT_KEY GROUP - DAO EXCEPTIONS
	 */
	public static final String DAO_NO_DATA_FOUND = "12100"; // No data was found.\n\t#0
	public static final String DAO_ACCESS_ERROR = "12101"; // Error accessing the #0 data store.
	public static final String DAO_TYPE_NOT_FOUND = "12102"; // The specified types could not be found.\n\t#0
	public static final String DAO_DELETE_ERROR = "12103"; // An error occurs deleting the #0 data store.
	public static final String DAO_INSERTING_DATA = "12104"; // An error occurs inserting data into #0
	public static final String DAO_BEGIN_TRANS = "12105"; // Error opening transaction
	public static final String DAO_ROLLBACK_TRANS = "12106"; // Error rolling back transaction
	public static final String DAO_COMMIT_TRANS = "12107"; // Error commiting transaction

	/*
	 * 122xx - EVENT_KEY GROUP - Channel Exception
	 */
	public static final String CHANNEL_SIZE_REACHED = "12200"; // Channel Size Reached
	public static final String CHANNEL_WRONG_CLASS = "12201"; // Operation computed on wrong class
	
	/*
	 * 123xx - EVENT_KEY GROUP - Product Exception
	 */
	public static final String PRODUCT_NOT_FOUND = "12300"; // Error loading product file
	public static final String PRODUCT_LANGUAGE_ERROR = "12301"; // Error preparing product information for language
	public static final String INVALID_PRODUCT_SIZE = "12302"; // Invalid product size

	/*
	 * 124xx - EVENT_KEY GROUP - SCRIPT Exception
	 */
	public static final String SCRIPT_EXECUTION_FAILURE = "12400"; // Error executing the script for plu.
	public static final String SCRIPT_COMPILATION_FAILURE = "12401"; // Error compying scripts.
	public static final String SCRIPT_COMMAND_NOT_FOUND = "12402"; // The specified command #0 could not be found. 
	public static final String SCRIPT_COMMAND_RETURNED_WRONGLY = "12403"; // An error occurs returing the command #0 .
	public static final String SCRIPT_CLASS_ACCESS_DENIED = "12404"; // The value #0 could not add to the result.
	public static final String SCRIPT_FUNCTION_NOT_FOUND = "12405"; // The script function #0 could not be found for #1.

	/*
	 * 125xx - EVENT_KEY GROUP - WASTE SLIP MESSAGE FAILURE
	 */
	public static final String WASTE_SLIP_MESSAGE_FAILURE = "12500";

	/*
	 * 127xx - EVENT_KEY GROUP - REPORT FAILURE Exception
	 */
	public static final String REPORT_SAVE_FAIL = "12700"; // Error saving report

	/*
	 * 128xx - EVENT_KEY GROUP - MAGNETIC CARD
	 */
	public static final String MAGNETIC_CARD_INITIALIZE_ERROR = "12800";
	public static final String MAGNETIC_CARD_STOP_ERROR = "12801";
	public static final String MAGNETIC_CARD_NOT_SERIAL = "12802";
	public static final String MAGNETIC_CARD_INPUT_STREAM_ERROR = "12803";

	/*
	 * 129xx - EVENT_KEY GROUP - WRAPPER
	 */
	public static final String WRAPPER_TENDER_TYPE_NOT_FOUND = "12900";
	public static final String WRAPPER_DATE_TRANSFORM_FAILURE = "12901";
	public static final String WRAPPER_DAY_INVALID = "12902";
	public static final String WRAPPER_MONTH_INVALID = "12903";
	public static final String WRAPPER_YEAR_INVALID = "12904";
	public static final String WRAPPER_TIME_TRANSFORM_FAILURE = "12905";

	/*
	 * 130xx - EVENT_KEY GROUP - JPOS
	 */
	public static final String JPOS_DEVICE_ALREADY_REGISTERED = "13000";
	public static final String JPOS_ENTRY_ERROR = "13001"; // Error creating the JPOS entry.
	public static final String JPOS_SERVICE_FAILURE = "13002";
	public static final String JPOS_DEVICE_NOT_CONNECTED = "13003";
	public static final String JPOS_CUT_PAPER_ERROR = "13004"; // Error while trying to execute a cut paper operation.
	public static final String JPOS_PORT_INVALID = "13005"; // The specified port is invalid.
	public static final String JPOS_PORT_MISSING = "13006"; // The Port was not specified.
	public static final String JPOS_VIRTUAL_CUSTOMER_DISPLAY_ERROR = "13007"; // Error while trying to process the virtual customer device.
	public static final String JPOS_MARQUEE_NOT_SUPPORTED = "13008"; // The Marquee operation is not supported by device #0.
	public static final String JPOS_ADAPTOR_ERROR = "13009"; // Error initializing the adaptor class #0
	public static final String JPOS_PORT_NOT_SERIAL = "13010"; // The Port is not a serial.

	/*
	 * 131xx - EVENT_KEY GROUP - BUFFER ENGINE
	 */
	public static final String BUFFER_ENGINE_NOT_ACTIVE = "13100";

	/*
	 * 132xx - EVENT_KEY GROUP - EFT DRIVER EXCEPTIONS
	 */
	public static final String EFT_DRIVER_LIBRARY_NOT_FOUND = "13200";
	public static final String EFT_DRIVER_NOT_INITIALIZED = "13201";
	public static final String EFT_DRIVER_INVALID_OPERATION = "13202";
	public static final String EFT_DRIVER_INITIALIZATION_ERROR = "13203";
	public static final String EFT_CONTROL_FILE_ERROR = "13204"; // Error reading EFT Control file

	/*
	 * 133xx - EVENT_KEY GROUP - WAY FILE SERVER
	 */
	public static final String WAY_FILE_SERVER_CONNECTION_ERROR = "13301";

	/*
	 * 134xx - EVENT_KEY GROUP - NPSView Parser
	 */
	public static final String NPS_VIEW_PARSER_ERROR = "13400";

	/*
	 * 135xx - PRODUCT STATUS / DISTRIBUTION
	 */
	public static final String INVALID_PRODUCT_STATUS = "13500";
	public static final String INVALID_PRODUCT_DISTRIBUTION = "13501";

	/*
	 * 136xx CREW
	 */
	public static final String INVALID_CREW_MEMBER = "13600";
	
	/*
	 * 137xx FAILOVER
	 */
	public static final String FAILOVER_ANOTHER_PRIMARY_WORKING = "13700"; //Another server is already working in primary mode
	public static final String FAILOVER_WORKING_AS_PRIMARY = "13701"; //Working as primary node 
	
	/*
	 * 138xx - EVENT_KEY GROUP - PRINTER
	 */
	public static final String PRINTER_FAILURE = "13800";
	public static final String PRINTER_NO_SERVICE = "13801";
	public static final String PRINTER_SERVICE_NOT_FOUND = "13802";
	public static final String PRINTER_SERVICE_NOT_SUPPORTED = "13803";
	
	/*
	 * 139xx WAY
	 */
	public static final String WAY_NOT_FOUND = "13900";

	/*
	 * 140xx
	 */
	public static final String DATA_REQUEST_FAILURE = "14000";
	
	/*
	 * 141xx - EVENT_KEY GROUP - PERSISTENCE MANAGER
	 */
	public static final String PERSISTENCE_SEGMENT_SAVE_ERROR = "14100";
	public static final String PERSISTENCE_SEGMENT_GET_ERROR = "14101";

	public static final String PERSISTENCE_ROUTED_SEQNO_ERROR = "14102";

	public static final String PERSISTENCE_BLOCK_SAVE_ERROR = "14103";
	public static final String PERSISTENCE_BLOCK_GET_ERROR = "14104";
	
	public static final String PERSISTENCE_NOT_STARTED = "14105";

	/*
	 * 142xx - EVENT_KEY GROUP - CONFIGURATION VALIDATIONS
	 */
	public static final String MISSING_REQUIRED_PARAMETER = "14200";
	public static final String MISSING_REQUIRED_SECTION_PARAMETER = "14201";
	public static final String INVALID_PARAMETER_VALUE = "14202";
	public static final String INVALID_SECTION_PARAMETER_VALUE = "14203";

	/*
	 * 143xx - EVENT_KEY GROUP - IMAGE DEVICE EXCEPTIONS
	 */
	public static final String IMAGE_CAPTURE_ERROR = "14300";
	public static final String FAILURE_ON_CONNECTION = "14301";

	/*
	 * 144xx - EVENT_KEY GROUP - COD EXCEPTIONS
	 */
	public static final String COD_ERROR = "14400";
	
	/*
	 * 145xx - EVENT_KEY GROUP - SR EXCEPTIONS
	 */
	public static final String SR_ERROR = "14500";

	/*
	 * 126xx - NATIVE DRIVERS ERROR CODES
	 */
	public static final String NATIVE_DRIVER_LINK_ERROR = "12599";
	public static final String NATIVE_DRIVER_FAILURE = "12600"; // Base error code for all ND goes here...

	/*
	 * Fiscal Printer Specific Error Codes 1/3
	 */
	public static final String FP_OPEN_FAILURE = "12601";
	public static final String FP_CLOSE_FAILURE = "12602";
	public static final String FP_GET_DATE_FAILURE = "12603";
	public static final String FP_SET_DATE_FAILURE = "12604";
	public static final String FP_RESET_FAILURE = "12605";
	public static final String FP_BEGIN_FISCAL_DOC_FAILURE = "12606";
	public static final String FP_END_FISCAL_DOC_FAILURE = "12607";
	public static final String FP_PRINT_FISCAL_DOC_FAILURE = "12608";
	public static final String FP_BEGIN_NON_FISCAL_DOC_FAILURE = "12609";
	public static final String FP_END_NON_FISCAL_DOC_FAILURE = "12610";
	public static final String FP_PRINT_NON_FISCAL_DOC_FAILURE = "12611";
	public static final String FP_PRINT_LINE_FAILURE = "12612";
	public static final String FP_ACCESS_VAT_FAILURE = "12613";
	public static final String FP_PRINT_REPORT_FAILURE = "12614";
	public static final String FP_END_OF_DAY_FAILURE = "12615";
	public static final String FP_MEMORY_REPORT_FAILURE = "12616";
	public static final String FP_DIRECT_IO_FAILURE = "12617";

	/*
	 * Fiscal Printer Specific Error Codes 2/3
	 */
	public static final String FP_PRINT_BANK_CHECK_FAILURE = "12618";
	public static final String FP_UNKNOWN_COMMAND_FAILURE = "12619";
	public static final String FP_BEGIN_RECEIPT_FAILURE = "12620";
	public static final String FP_END_RECEIPT_FAILURE = "12621";
	public static final String FP_PRINT_RECEIPT_DOC_FAILURE = "12622";
	public static final String FP_CASH_IN_FAILURE = "12623";
	public static final String FP_CASH_OUT_FAILURE = "12624";
	public static final String FP_STATUS_READ_FAILURE = "12625";
	public static final String FP_INITIALIZE_FAILURE = "12626";

	public static final String FP_PRINT_BEGIN_OF_DAY_FAILURE = "12627";
	public static final String FP_PRINT_END_OF_DAY_FAILURE = "12628";
	public static final String FP_PRINT_OPERATOR_SHIFT_FAILURE = "12629";
	public static final String FP_BUSINESS_DAY_IS_OPENED = "12630";
	public static final String FP_BUSINESS_DAY_IS_CLOSED = "12631";
	public static final String FP_DEVICE_NOT_CONNECTED = "12632";

	public static final String FP_SPECIAL_OPERATION_FAILURE = "12633";
	public static final String FP_CASHDRAWER_STATUS_FAILURE = "12634";
	public static final String FP_CASHDRAWER_OPEN_FAILURE = "12635";
	
	/*
	 * Fiscal Printer Specific Error Codes
	 */
	public static final String FP_REQUEST_FAILURE = "12636"; 
}
