/*
 * Declares the keys of the operator-facing texts as String constants, one per prompt, error,
 * label, button caption or progress message, grouped by feature under short section comments.
 * There are no methods and no state: code reads a field, and the field's value, not its Java name,
 * is what a repository entry must carry. Most values repeat their constant name, but many differ:
 * resource keys gain a RES_ prefix, some words are reordered or shortened, three values end in an
 * underscore, and two constants share one value. SHORT_SALE_TYPE is the only non-String member and
 * fixes the order of three keys.
 */
package com.selsavia.arch.i18n;

/**
 * List of messages UI uses to interact with operator. These keys are mapped in text messages repository to
 * an actual text in current I18N language. Some controllers make use of some text mapped by these keys.
 */
public interface TextMessageKey
{
    /**
     * Interface fields are implicitly public, static and final, so the written modifiers change
     * nothing and each key is readable wherever the interface is visible. Each String here is set
     * from a literal, which makes it a compile-time constant that javac copies into every class
     * that reads it; after a value changes, callers must be recompiled or they keep looking up the
     * old key.
     */
    static final String ANONYMOUS_OPERATOR_NAME = "ANONYMOUS_OPERATOR_NAME";

    /**
     * Its value matches the constant name character for character, which is the usual pattern
     * here; where a later comment notes a mismatch, the repository entry follows the value, not
     * the name.
     */
    static final String ONE_DAY_OPERATOR_NAME = "ONE_DAY_OPERATOR_NAME";

    // Dynamic menu
    static final String SELECT_AN_ITEM     = "SELECT_AN_ITEM";
    /**
     * SELECT_A_PRODUCT and SELECT_AN_ITEM above are separate keys, so the two prompts can be
     * worded differently in each language even though their names are close.
     */
    static final String SELECT_A_PRODUCT    = "SELECT_A_PRODUCT";
    static final String CANNOT_RETRIEVE_DATA = "CANNOT_RETRIEVE_DATA";
    static final String MULTI_ORDER_ASK   = "MULTI_ORDER_ASK";

    /* Build */
    static final String GRILL_LIMIT_REACHED        = "GRILL_LIMIT_REACHED";
    /**
     * GRILL_NO_ITEMS and GRILL_LIMIT_REACHED share the GRILL_ prefix with GRILL_PRINTER_FAILED and
     * GRILL_TEXT_MODIFIER further down, which sit under other section comments; the grouping
     * exists only in comments and has no effect on lookup.
     */
    static final String GRILL_NO_ITEMS             = "GRILL_NO_ITEMS";
    static final String REQUIRED_INGREDIENT_INVALID = "REQUIRED_INGREDIENT_INVALID";
    static final String GRILL_INGREDIENT_ERROR      = "GRILL_INGREDIENT_ERROR";

    /* Skim */
    static final String ENTER_SKIM_AMOUNT         = "ENTER_SKIM_AMOUNT";
    /**
     * ENTER_SKIM_AMOUNT, ENTER_PETTY_CASH_AMOUNT and ENTER_TENDERED_AMOUNT are three distinct
     * prompts, none derived from another, so a new amount prompt needs its own constant and its
     * own repository entry.
     */
    static final String ENTER_PETTY_CASH_AMOUNT   = "ENTER_PETTY_CASH_AMOUNT";
    static final String ENTER_TENDERED_AMOUNT     = "ENTER_TENDERED_AMOUNT";
    static final String RUNNING_SKIM              = "RUNNING_SKIM";
    static final String RUNNING_FULL_SKIM         = "RUNNING_FULL_SKIM";
    static final String SKIM_IS_GREATER_THAN_THE_PRODUCED   = "SKIM_IS_GREATER_THAN_THE_PRODUCED";
    /**
     * SKIM_NO_ENOUGH_AMOUNT and PETTY_NO_ENOUGH_AMOUNT form a pair, as do SKIM_NEGATIVE and
     * PETTY_NEGATIVE below; each side has its own entry, so text added for one is not reused by
     * the other.
     */
    static final String SKIM_NO_ENOUGH_AMOUNT     = "SKIM_NO_ENOUGH_AMOUNT";
    static final String PETTY_NO_ENOUGH_AMOUNT    = "PETTY_NO_ENOUGH_AMOUNT";
    static final String SKIM_LIMIT                = "SKIM_LIMIT";
    /**
     * The value reverses the name: the entry is CONFIRM_SKIM, not SKIM_CONFIRMATION, so searching
     * the repository for the constant name finds nothing. PETTY_CASH_CONFIRMATION below follows
     * the same pattern with CONFIRM_PETTY_CASH.
     */
    static final String SKIM_CONFIRMATION         = "CONFIRM_SKIM";
    static final String PETTY_CASH_CONFIRMATION   = "CONFIRM_PETTY_CASH";
    /**
     * WS_OFF_LINE has no petty-cash wording in its name, yet its value is PETTY_CASH_WS_OFF_LINE;
     * the repository entry uses that longer form.
     */
    static final String WS_OFF_LINE               = "PETTY_CASH_WS_OFF_LINE";
    static final String PETTY_CASH_EXCEEDS_SW_LIMIT = "PETTY_CASH_EXCEEDS_SW_LIMIT";
    /**
     * CONFIRM_FULL_SKIM uses the CONFIRM_ order in both name and value, unlike SKIM_CONFIRMATION
     * above, whose name and value disagree; the two are separate entries.
     */
    static final String CONFIRM_FULL_SKIM         = "CONFIRM_FULL_SKIM";
    static final String SKIM_NEGATIVE             = "SKIM_NEGATIVE";
    static final String PETTY_NEGATIVE            = "PETTY_NEGATIVE";
    static final String SKIM_CHOOSE               = "SKIM_CHOOSE";

    /* --> Auto Choices and AVM */
    static final String INVALID_CHANGE_MODE       = "INVALID_CHANGE_MODE";
    static final String AVM_NOT_APPLIED           = "AVM_NOT_APPLIED";
    static final String AVM_IN_NAVY               = "AVM_IN_NAVY";
    static final String AUTO_CHOICE_NOT_APPLIED   = "AUTO_CHOICE_NOT_APPLIED";

    /* --> Cash drawer */
    static final String CASH_DRAWER_MUST_BE_CLOSED    = "DRAWER_MUST_BE_CLOSED";
    /**
     * The cash drawer keys drop both the CASH_ prefix and the verb endings of their names:
     * CASH_DRAWER_MUST_BE_CLOSED maps to DRAWER_MUST_BE_CLOSED, this one to DRAWER_OPEN and the
     * one below to DRAWER_CLOSE. RES_DRAWER_OPEN and RES_DRAWER_CLOSED further down are different
     * entries.
     */
    static final String CASH_DRAWER_OPENED            = "DRAWER_OPEN";
    static final String CASH_DRAWER_CLOSED            = "DRAWER_CLOSE";

    /* --> Catalogs (product filtering) */
    static final String QUANTITY_NOT_ALLOWED       = "PROD_QTD_NOT_ALLOW";

    /* --> Scanning */
    static final String HIGH_AMOUNT_SALE_LIMIT_REACHED  = "HIGH_AMOUNT_SALE_LIMIT";
    /**
     * Both sale-limit keys drop the _REACHED of their names, so this one is looked up as
     * HIGH_QUANTITY_SALE_LIMIT; QUANTITY_NOT_ALLOWED above is also shortened, to
     * PROD_QTD_NOT_ALLOW.
     */
    static final String HIGH_QUANTITY_SALE_LIMIT_REACHED  = "HIGH_QUANTITY_SALE_LIMIT";
    /**
     * INVALID_AMOUNT is a general key; amount errors with their own keys, such as
     * INVALID_BANK_CHECK_AMOUNT and INVALID_DISCOUNT_AMOUNT, do not share its entry.
     */
    static final String INVALID_AMOUNT             = "INVALID_AMOUNT";
    static final String INVALID_SCREEN_ID          = "INVALID_SCREEN_ID";
    static final String INVALID_TENDER_CONFIG    	= "INVALID_TENDER_CONFIG";

    /**
     * The tender limit key also loses _REACHED and ends at _LIMIT; HIGH_AMOUNT_TENDER_LIMIT_STATUS
     * below begins with this exact value but is a separate entry.
     */
    static final String HIGH_AMOUNT_TENDER_LIMIT_REACHED = "HIGH_AMOUNT_TENDER_LIMIT";
    static final String HIGH_AMOUNT_TENDER_LIMIT_STATUS = "HIGH_AMOUNT_TENDER_LIMIT_STATUS";

    static final String PRODUCT_NOT_FOUND         = "PRODUCT_NOT_FOUND";
    /**
     * PRODUCT_NOT_FOUND_IN_REBUILD extends PRODUCT_NOT_FOUND as a separate literal, so the two can
     * show different text; PROD_ORDER_NOT_FOUND further down is a third, unrelated key.
     */
    static final String PRODUCT_NOT_FOUND_IN_REBUILD = "PRODUCT_NOT_FOUND_IN_REBUILD";
    static final String PRODUCT_NOT_SELECTED       = "PRODUCT_NOT_SELECTED";
    static final String INVALID_PRODUCT_SIZE       = "INVALID_PRODUCT_SIZE";
    /**
     * The name and value spell SALEABLE with an E, while PRODUCT_NOT_SALABLE below spells SALABLE
     * without it; each repository entry must use the spelling of its own value.
     */
    static final String PRODUCT_LIST_ARENT_SALEABLE
                                                    = "PRODUCT_LIST_ARENT_SALEABLE";
    static final String PRODUCT_NOT_SALABLE        = "PRODUCT_NOT_SALABLE";
    static final String INCOMPATIBLE_SETS          = "INCOMPATIBLE_SETS";
    /**
     * ORDER_STORED has no RES_ prefix and is separate from LINE_ORDER_STORED, whose value is
     * RES_LINE_ORDER_STORED.
     */
    static final String ORDER_STORED				= "ORDER_STORED";
	static final String JAVASCRIPT_ERROR 			= "JAVASCRIPT_ERROR";

    /* --> Scripts */
    static final String VALID_WHEN_NO_SALE         = "VALID_WHEN_NO_SALE";
    /**
     * VALID_WHEN_SALE and VALID_WHEN_NO_SALE name opposite conditions and have separate entries.
     */
    static final String VALID_WHEN_SALE            = "VALID_WHEN_SALE";
    static final String INVALID_OPERATOR           = "INVALID_OPERATOR";
    static final String INVALID_OPERATOR_LENGTH    = "INVALID_OPERATOR_LENGTH";
    static final String SALE_IN_PROGRESS           = "SALE_IN_PROGRESS";
    /**
     * POS_STATUS_CLOSED and POS_STATUS_NOT_CLOSED are distinct keys, as are POS_STATUS_OPENED and
     * POS_STATUS_IS_OPEN below; the pairs differ only slightly in name, so check the value before
     * using one in place of the other.
     */
    static final String POS_STATUS_CLOSED          = "POS_STATUS_CLOSED";
    static final String POS_STATUS_NOT_CLOSED      = "POS_STATUS_NOT_CLOSED";
    static final String POS_PAUSED                 = "POS_PAUSED";
    static final String POS_STATUS_OPENED          = "POS_STATUS_OPENED";
    static final String POS_STATUS_IS_OPEN         = "POS_STATUS_IS_OPEN";

    /* --> Day close */
    static final String DAY_CLOSE_RUNNING              = "DAY_CLOSE_RUNNING";
    static final String DAY_CLOSE_CONFIRMATION         = "DAY_CLOSE_CONFIRMATION";
    /**
     * The value spells SUCCESSFULY with one L, as do DAY_OPEN_SUCCESSFULY_PERFORMED,
     * CHANGE_BASE_SCREEN_SUCCESSFULY and OPEN_CD_SUCCESSFULY, while LOGIN_SUCCESSFULLY_PERFORMED
     * uses two. The repository must match each value exactly, so changing a spelling here alone
     * would stop the lookup from matching.
     */
    static final String DAY_CLOSE_SUCCESSFULY_PERFORMED = "DAY_CLOSE_SUCCESSFULY_PERFORMED";
    static final String DAY_CLOSE_ON_FISCAL_MODE_WARNING = "DAY_CLOSE_ON_FISCAL_MODE_WARNING";

    /* --> Day open */
    static final String DAY_OPEN_RUNNING               = "DAY_OPEN_RUNNING";
    /**
     * DAY_OPEN_STATUS_NOT_CLOSED and DAY_OPEN_STATUS_NOT_OPEN are separate from
     * POS_STATUS_NOT_CLOSED in the scripts block, despite the shared NOT_CLOSED ending.
     */
    static final String DAY_OPEN_STATUS_NOT_CLOSED     = "DAY_OPEN_STATUS_NOT_CLOSED";
    static final String DAY_OPEN_STATUS_NOT_OPEN       = "DAY_OPEN_STATUS_NOT_OPEN";
    /**
     * DAY_ALREADY_CLOSED and DAY_ALREADY_CLOSED_BEFORE below are two full literals; the longer one
     * is not built from the shorter by adding a suffix.
     */
    static final String DAY_ALREADY_CLOSED             = "DAY_ALREADY_CLOSED";
    static final String DAY_OPEN_CANT_BE_INFERIOR_TO   = "DAY_OPEN_CANT_BE_INFERIOR_TO";
    static final String DAY_OPEN_SUCCESSFULY_PERFORMED = "DAY_OPEN_SUCCESSFULY_PERFORMED";
    static final String DAY_ALREADY_CLOSED_BEFORE      = "DAY_ALREADY_CLOSED_BEFORE";
    /**
     * Both FUTURE_DAY_OPEN_ keys put FUTURE before DAY_OPEN, so a search for keys that start with
     * DAY_OPEN_ misses them.
     */
    static final String FUTURE_DAY_OPEN_LIMIT_EXCEEDED= "FUTURE_DAY_OPEN_LIMIT_EXCEEDED";
    static final String FUTURE_DAY_OPEN_CONFIRM       = "FUTURE_DAY_OPEN_CONFIRM";
    /**
     * BUSINESS_DAY_NOT_FOUND is a separate entry from RES_BUSINESS_DAY further down, which carries
     * the RES_ prefix.
     */
    static final String BUSINESS_DAY_NOT_FOUND		  = "BUSINESS_DAY_NOT_FOUND";

    /* --> Login */
    static final String POS_STATUS_NON_INITIALIZED    = "POS_STATUS_NON_INITIALIZED";
    static final String CASHIER_IS_LOGGED             = "CASHIER_IS_LOGGED";
    /**
     * CURRENT_TRANSACTION_INPROGRESS and CURRENT_TRANSACTION_NOT_INPROGRESS write INPROGRESS as
     * one word, while SALE_IN_PROGRESS in the scripts block splits it; the repository needs the
     * spelling of the value.
     */
    static final String CURRENT_TRANSACTION_INPROGRESS = "CURRENT_TRANSACTION_INPROGRESS";
    static final String THERE_IS_NO_PREVIOUS_TRANSACTION = "THERE_IS_NO_PREVIOUS_TRANSACTION";
    static final String CURRENT_TRANSACTION_NOT_INPROGRESS= "CURRENT_TRANSACTION_NOT_INPROGRESS";
    /**
     * ONTOTAL is one word here, whereas NOT_IN_ON_TOTAL_STATE below splits it into ON_TOTAL; the
     * two are separate entries.
     */
    static final String CURRENT_TRANSACTION_NOT_ONTOTAL = "CURRENT_TRANSACTION_NOT_ONTOTAL";
    static final String CURRENT_TRANSACTION_CHOICE_MISSING = "CURRENT_TRANSACTION_CHOICE_MISSING";
    /**
     * CURRENT_TRANSACTION_DRINK_CHOICE_MISSING extends CURRENT_TRANSACTION_CHOICE_MISSING but is
     * its own literal and its own entry.
     */
    static final String CURRENT_TRANSACTION_DRINK_CHOICE_MISSING = "CURRENT_TRANSACTION_DRINK_CHOICE_MISSING";
    static final String NOT_IN_SALE_MODE = "NOT_IN_SALE_MODE";
    /**
     * DAY_NOT_OPENED_SALE and OPERATOR_NOT_LOGGED_SALE have counterparts without the _SALE ending,
     * DAY_NOT_OPENED and OPERATOR_NOT_LOGGED; every member of each pair is a separate entry.
     */
    static final String DAY_NOT_OPENED_SALE			  = "DAY_NOT_OPENED_SALE";
    static final String OPERATOR_NOT_LOGGED_SALE      = "OPERATOR_NOT_LOGGED_SALE";
    static final String POS_NOT_READY = "POS_NOT_READY";
    static final String NOT_IN_ON_TOTAL_STATE = "NOT_IN_ON_TOTAL_STATE";
    /**
     * The operator and manager prompts add _ID to their values, so ENTER_OPERATOR is looked up as
     * ENTER_OPERATOR_ID and ENTER_MANAGER as ENTER_MANAGER_ID.
     */
    static final String ENTER_OPERATOR             = "ENTER_OPERATOR_ID";
    static final String ENTER_MANAGER              = "ENTER_MANAGER_ID";
    static final String ENTER_INITIAL_FLOAT        = "ENTER_INITIAL_FLOAT";
    static final String ENTER_DATE		           = "ENTER_DATE";
    static final String LOGIN_CONFIRMATION   	   = "LOGIN_CONFIRMATION";
    /**
     * LOGIN_CONFIRMATION_FOREIGN_MODE and LOGIN_OT_CONFIRMATION vary LOGIN_CONFIRMATION, each as a
     * separate literal with its own entry; OT appears in a different position in each name.
     */
    static final String LOGIN_CONFIRMATION_FOREIGN_MODE   = "LOGIN_CONFIRMATION_FOREIGN_MODE";
    static final String LOGIN_OT_CONFIRMATION = "LOGIN_OT_CONFIRMATION";
    /**
     * Spelled SUCCESSFULLY with two Ls, unlike the day open and day close success keys, which use
     * one.
     */
    static final String LOGIN_SUCCESSFULLY_PERFORMED = "LOGIN_SUCCESSFULLY_PERFORMED";
    static final String OPERATOR_LOGGED                = "OPERATOR_LOGGED";
    /**
     * The name describes a login attempt, but the value is the short DAY_NOT_OPENED, a different
     * entry from DAY_NOT_OPENED_SALE.
     */
    static final String DO_LOGIN_WHEN_DAY_NOT_OPENED = "DAY_NOT_OPENED";
    static final String LOGOUT_MESSAGE                 = "LOGOUT_MESSAGE";
    static final String LOGOUT_DISPLAY_MESSAGE         = "LOGOUT_DISPLAY_MESSAGE";
    static final String LOGOUT_CONFIRMATION            = "LOGOUT_CONFIRMATION";
    static final String OPERATOR_NOT_LOGGED            = "OPERATOR_NOT_LOGGED";
    static final String INVALID_BOG                    = "INVALID_BOG";
    /**
     * INITIAL_FLOAT_ZERO and INVALID_INITIAL_FLOAT_VALUE are separate entries, so a zero float and
     * any other rejected float can get different text.
     */
    static final String INITIAL_FLOAT_ZERO             = "INITIAL_FLOAT_ZERO";
    static final String INVALID_INITIAL_FLOAT_VALUE    = "INVALID_INITIAL_FLOAT_VALUE";

    /**
     * The value adds _SERVICE_ID to the name, making the entry CHOOSE_SECONDARY_SERVICE_ID;
     * CHOOSE_SERVICE further down is a different key.
     */
    static final String CHOOSE_SECONDARY      = "CHOOSE_SECONDARY_SERVICE_ID";

    // Failover / PST / PRIMARY PROMOTION
    static final String FAILOVER_DAY_OPEN_WARNING = "FAILOVER_DAY_OPEN_WARNING";
    /**
     * The four status keys do not repeat their names: this one resolves to
     * FAILOVER_STATUS_PST_IS_PRIMARY, FAILOVER_STATUS_FAILOVER_IS_FAILOVER to
     * FAILOVER_STATUS_PST_IS_PST, FAILOVER_STATUS_PRIMARY_IS_PRIMARY to
     * FAILOVER_STATUS_QUE_IS_PRIMARY and FAILOVER_STATUS_PRIMARY_IS_READY to
     * FAILOVER_STATUS_QUE_IS_READY. Search the repository by these values, not by the names.
     */
    static final String FAILOVER_STATUS_FAILOVER_IS_PRIMARY = "FAILOVER_STATUS_PST_IS_PRIMARY";
    static final String FAILOVER_STATUS_FAILOVER_IS_FAILOVER = "FAILOVER_STATUS_PST_IS_PST";
    static final String FAILOVER_STATUS_PRIMARY_IS_PRIMARY = "FAILOVER_STATUS_QUE_IS_PRIMARY";
    static final String FAILOVER_STATUS_PRIMARY_IS_READY = "FAILOVER_STATUS_QUE_IS_READY";
    /**
     * FAILOVER_POS_IS_OFFLINE writes OFFLINE as one word; WS_OFF_LINE in the skim block splits it,
     * and RES_OFFLINE further down is yet another entry.
     */
    static final String FAILOVER_POS_IS_OFFLINE = "FAILOVER_POS_IS_OFFLINE";
    static final String FAILOVER_PST_COMMUNICATION_ERROR = "FAILOVER_PST_COMMUNICATION_ERROR";
    static final String FAILOVER_DO_YOU_WANNA_SWITCH_TO_PST = "FAILOVER_DO_YOU_WANNA_SWITCH_TO_PST";
    static final String FAILOVER_NO_PRODUCTIONS_AVAILABLE = "FAILOVER_NO_PRODUCTIONS_AVAILABLE";
    static final String FAILOVER_ABNORMAL_SITUATION = "FAILOVER_ABNORMAL_SITUATION";
    static final String FAILOVER_CANT_SWITCH_TO_PRIMARY = "FAILOVER_CANT_SWITCH_TO_PRIMARY";
    static final String FAILOVER_SWITCH_UNNECESSARY = "FAILOVER_SWITCH_UNNECESSARY";
    /**
     * FAILOVER_SUCCEEDED_PROMOTION and PRIMARY_SUCCEEDED_PROMOTION below are separate entries, and
     * only the failover side has a FAILED counterpart in this block.
     */
    static final String FAILOVER_SUCCEEDED_PROMOTION = "FAILOVER_SUCCEEDED_PROMOTION";
    static final String FAILOVER_FAILED_PROMOTION = "FAILOVER_FAILED_PROMOTION";
    static final String PRIMARY_SUCCEEDED_PROMOTION = "PRIMARY_SUCCEEDED_PROMOTION";
    static final String PRODUCTION_PROMOTING = "PRODUCTION_PROMOTING";

    /**
     * SUCCESS and FAILURE add _ID to their values; they are distinct from RES_SUCCESS and from
     * UPDATE_SUCCESS and UPDATE_FAILURE further down.
     */
    static final String SUCCESS       = "SUCCESS_ID";
    static final String FAILURE       = "FAILURE_ID";


    /* Operation */
    static final String SCREEN_ALREADY_AT_THIS_RESOLUTION = "SCREEN_ALREADY_AT_THIS_RESOLUTION";

    /* Resource Constants */
    static final String FRAME_TITLE    = "RES_FRAME_TITLE";
    /**
     * From the resource constants onward, many short constant names map to values with a RES_
     * prefix: DIALOG_TITLE is looked up as RES_DIALOG_TITLE, and FRAME_TITLE as RES_FRAME_TITLE.
     * The bare constant name is never the key for these.
     */
    static final String DIALOG_TITLE   = "RES_DIALOG_TITLE";
    static final String NOT_AVAILABLE  = "RES_NOT_AVAILABLE";
    static final String PRINT_PREVIEW  = "RES_PRINT_PREVIEW";
    /**
     * The three ORDER_LIST_ keys follow the same RES_ORDER_LIST_ pattern, with separate entries
     * for add, remove and extra.
     */
    static final String ORDER_LIST_ADD  = "RES_ORDER_LIST_ADD";
    static final String ORDER_LIST_REMOVE  = "RES_ORDER_LIST_REMOVE";
    static final String ORDER_LIST_EXTRA  = "RES_ORDER_LIST_EXTRA";

    // Buttons
    static final String CLOSE          = "RES_CLOSE";
    /**
     * RESTART resolves to RES_RESTART, a separate entry from SHUT_DOWN_RESTART in the shut-down
     * block.
     */
    static final String RESTART          = "RES_RESTART";
    /**
     * Each constant named BUTTON_ has the value RES_BUTTON_ plus the rest of its name, e.g.
     * BUTTON_CANCEL gives RES_BUTTON_CANCEL; CLOSE and RESTART above lack the BUTTON_ part in both
     * name and value.
     */
    static final String BUTTON_CANCEL  = "RES_BUTTON_CANCEL";
    static final String BUTTON_SAVE    = "RES_BUTTON_SAVE";
    static final String BUTTON_PRINT   = "RES_BUTTON_PRINT";
    static final String BUTTON_BACKROOM = "RES_BUTTON_BACKROOM";
    static final String BUTTON_IGNORE  = "RES_BUTTON_IGNORE";
    static final String BUTTON_OK      = "RES_BUTTON_OK";
    static final String BUTTON_YES     = "RES_BUTTON_YES";
    static final String BUTTON_NO      = "RES_BUTTON_NO";
    static final String BUTTON_DONE    = "RES_BUTTON_DONE";

    // Buttons digits
    static final String BUTTON_ZERO    = "RES_BUTTON_ZERO";
    /**
     * The digit captions are spelled as words, from BUTTON_ZERO to BUTTON_NINE, and no array or
     * index here ties them to the numbers 0 to 9; in this interface only SHORT_SALE_TYPE gives
     * keys a position.
     */
    static final String BUTTON_ONE     = "RES_BUTTON_ONE";
    static final String BUTTON_TWO     = "RES_BUTTON_TWO";
    static final String BUTTON_THREE   = "RES_BUTTON_THREE";
    static final String BUTTON_FOUR    = "RES_BUTTON_FOUR";
    static final String BUTTON_FIVE    = "RES_BUTTON_FIVE";
    static final String BUTTON_SIX     = "RES_BUTTON_SIX";
    static final String BUTTON_SEVEN   = "RES_BUTTON_SEVEN";
    static final String BUTTON_EIGHT   = "RES_BUTTON_EIGHT";
    static final String BUTTON_NINE    = "RES_BUTTON_NINE";

    // Buttons chars
    static final String BUTTON_A       = "RES_BUTTON_A";
    /**
     * The letter captions run from BUTTON_A to BUTTON_Z, 26 keys in alphabetical order, each
     * RES_BUTTON_ followed by the single letter; as with the digits, nothing here maps a char to
     * its key.
     */
    static final String BUTTON_B       = "RES_BUTTON_B";
    static final String BUTTON_C       = "RES_BUTTON_C";
    static final String BUTTON_D       = "RES_BUTTON_D";
    static final String BUTTON_E       = "RES_BUTTON_E";
    static final String BUTTON_F       = "RES_BUTTON_F";
    static final String BUTTON_G       = "RES_BUTTON_G";
    static final String BUTTON_H       = "RES_BUTTON_H";
    static final String BUTTON_I       = "RES_BUTTON_I";
    static final String BUTTON_J       = "RES_BUTTON_J";
    static final String BUTTON_K       = "RES_BUTTON_K";
    static final String BUTTON_L       = "RES_BUTTON_L";
    static final String BUTTON_M       = "RES_BUTTON_M";
    static final String BUTTON_N       = "RES_BUTTON_N";
    static final String BUTTON_O       = "RES_BUTTON_O";
    static final String BUTTON_P       = "RES_BUTTON_P";
    static final String BUTTON_Q       = "RES_BUTTON_Q";
    static final String BUTTON_R       = "RES_BUTTON_R";
    static final String BUTTON_S       = "RES_BUTTON_S";
    static final String BUTTON_T       = "RES_BUTTON_T";
    static final String BUTTON_U       = "RES_BUTTON_U";
    static final String BUTTON_V       = "RES_BUTTON_V";
    static final String BUTTON_W       = "RES_BUTTON_W";
    static final String BUTTON_X       = "RES_BUTTON_X";
    static final String BUTTON_Y       = "RES_BUTTON_Y";
    static final String BUTTON_Z       = "RES_BUTTON_Z";

    // Buttons special actions
    static final String BUTTON_BACKSPACE = "RES_BUTTON_BACKSPACE";
    /**
     * BUTTON_ENTER below is distinct from the ENTER_ prompt keys such as ENTER_OPERATOR, whose
     * values carry no RES_BUTTON_ prefix.
     */
    static final String BUTTON_CLEAR   = "RES_BUTTON_CLEAR";
    static final String BUTTON_ENTER  = "RES_BUTTON_ENTER";

    // Buttons page navigation
    static final String BUTTON_LEFT_PAGE  = "RES_BUTTON_LEFT_PAGE";
    /**
     * The page navigation captions, like BUTTON_REFRESH and BUTTON_SHOW_ORDER, keep the
     * RES_BUTTON_ pattern of the keypad keys.
     */
    static final String BUTTON_RIGHT_PAGE = "RES_BUTTON_RIGHT_PAGE";
    static final String BUTTON_REFRESH    = "RES_BUTTON_REFRESH";
    static final String BUTTON_SHOW_ORDER = "RES_BUTTON_SHOW_ORDER";

    // Data
    static final String BUILD          = "RES_BUILD";
    /**
     * BUILD, AMOUNT and TAX add RES_ to short names; AMOUNT here is a separate entry from
     * INVALID_AMOUNT and from the ENTER_..._AMOUNT prompts.
     */
    static final String AMOUNT         = "RES_AMOUNT";
    static final String TAX            = "RES_TAX";
    /**
     * NOT_DEFINED, looked up as RES_NOT_DEFINED, and NOT_AVAILABLE in the resource block, looked
     * up as RES_NOT_AVAILABLE, are two different entries.
     */
    static final String NOT_DEFINED    = "RES_NOT_DEFINED";

    // Summary
    static final String SUBTOTAL      = "RES_SUBTOTAL";
    /**
     * TOTAL, TOTAL_IN and TOTAL_OUT are three entries, each value written out in full rather than
     * built from TOTAL.
     */
    static final String TOTAL         = "RES_TOTAL";
    static final String TOTAL_IN      = "RES_TOTAL_IN";
    static final String TOTAL_OUT     = "RES_TOTAL_OUT";
    static final String NUMBER        = "RES_NUMBER";
    /**
     * CHANGE maps to RES_CHANGE, separate from CHANGE_AMOUNT, CHANGE_VALUE_MESSAGE and
     * CHANGE_VALUE_CONFIRMATION in the tender block, which have no RES_ prefix.
     */
    static final String CHANGE        = "RES_CHANGE";
    static final String ORDER_ID       = "RES_ORDER_ID";
    static final String MAJOR_MINOR    = "RES_MAJOR_MINOR";

    /**
     * SALE_STATUS and SALE_STATUS_BY_ID differ in value by one character: RES_SALE_STATUS and
     * RES_SALE_STATUS_ with a trailing underscore.
     */
    static final String SALE_STATUS    = "RES_SALE_STATUS";
    /**
     * Unlike the keys around it, this value drops BY_ID from the name and ends in an underscore;
     * keep that underscore exact, since without it the string would equal the key of SALE_STATUS
     * above.
     */
    static final String SALE_STATUS_BY_ID    = "RES_SALE_STATUS_";

    // Sale types
    static final String SALE_TYPE_EAT_IN            = "RES_SALE_TYPE_EATIN";
    /**
     * The sale type values join EAT and IN, and TAKE and OUT, without an underscore, so
     * SALE_TYPE_EAT_IN is looked up as RES_SALE_TYPE_EATIN and SALE_TYPE_TAKE_OUT as
     * RES_SALE_TYPE_TAKEOUT.
     */
    static final String SALE_TYPE_TAKE_OUT          = "RES_SALE_TYPE_TAKEOUT";
    static final String SALE_TYPE_OTHERS            = "RES_SALE_TYPE_OTHERS";

    /* KVS */
    static final String KVS_ORDER_WAIT_STATE = "RES_KVS_ORDER_WAIT_STATE";
    /**
     * RES_KVS_SUMMARY_HEADER sits beside KVS_ORDER_WAIT_STATE, whose constant name lacks the RES_
     * its value has; most other KVS keys are in the KVS block further down.
     */
    static final String RES_KVS_SUMMARY_HEADER = "RES_KVS_SUMMARY_HEADER";

    // Sale types short names
    static final String SALE_TYPE_EAT_IN_SHORT      = "RES_SALE_TYPE_EATIN_SHORT";
    /**
     * The short forms append _SHORT to the full sale type values and keep the joined EATIN and
     * TAKEOUT spellings.
     */
    static final String SALE_TYPE_TAKE_OUT_SHORT     = "RES_SALE_TYPE_TAKEOUT_SHORT";
    static final String SALE_TYPE_OTHERS_SHORT        = "RES_SALE_TYPE_OTHERS_SHORT";

    /**
     * Holds the three short sale-type keys in declaration order, so index 0 gives
     * RES_SALE_TYPE_EATIN_SHORT, 1 gives RES_SALE_TYPE_TAKEOUT_SHORT and 2 gives
     * RES_SALE_TYPE_OTHERS_SHORT; inserting or reordering elements shifts every later index. An
     * array is not a compile-time constant, so this field is created when the interface is
     * initialised and read at run time rather than copied into callers.
     */
    static final String[] SHORT_SALE_TYPE = {SALE_TYPE_EAT_IN_SHORT,
                                            SALE_TYPE_TAKE_OUT_SHORT, SALE_TYPE_OTHERS_SHORT };

    /**
     * LINE_END_OF_SALE and LINE_END_OF_TRANSACTION are separate entries, and LINE_ORDER_VOIDED
     * below is distinct from the VOID_ and VOIDING_ keys in the generic processing block.
     */
    static final String LINE_END_OF_SALE       = "RES_LINE_END_OF_SALE";
    static final String LINE_END_OF_TRANSACTION  = "RES_LINE_END_OF_TRANSACTION";
    static final String LINE_ORDER_VOIDED       = "RES_LINE_ORDER_VOIDED";
    static final String LINE_ORDER_STORED		= "RES_LINE_ORDER_STORED";
    /**
     * TENDERED, KEEP, DUE and DUE_CUSTOMER_DISPLAY are four separate entries; DUE_CUSTOMER_DISPLAY
     * is a full literal, not DUE joined with a suffix.
     */
    static final String TENDERED              = "RES_TENDERED";
    static final String KEEP                  = "RES_KEEP";
    static final String DUE                   = "RES_DUE";
    static final String DUE_CUSTOMER_DISPLAY   = "RES_DUE_CUSTOMER_DISPLAY";
    /**
     * The calculator, element chooser and keyboard entry title keys use the RES_ prefix only in
     * their values; the two element chooser variants below carry RES_ in their constant names too.
     */
    static final String CALCULATOR_TITLE      = "RES_CALCULATOR_TITLE";
    static final String ELEMENT_CHOOSER_TITLE = "RES_ELEMENT_CHOOSER_TITLE";
    static final String KEYBOARD_ENTRY_TITLE  = "RES_KEYBOARD_ENTRY_TITLE";
    /**
     * The declaration spans two source lines but holds one literal, and the value matches the name
     * including the RES_ prefix.
     */
    static final String RES_ELEMENT_CHOOSER_TITLE_FOR_BASE_SCREEN
    	= "RES_ELEMENT_CHOOSER_TITLE_FOR_BASE_SCREEN";
    /**
     * The OPEN_CD in this key matches the OPEN_CD_ prefix of the result keys in the configuration
     * block, though each is a separate entry.
     */
    static final String RES_ELEMENT_CHOOSER_TITLE_FOR_OPEN_CD
    	= "RES_ELEMENT_CHOOSER_TITLE_FOR_OPEN_CD";
    static final String MORE_DETAILS    = "RES_MORE_DETAILS";


    /* --> Reports */
    static final String REPORT_PRINT_SUCCESS = "REPORT_PRINT_SUCCESS";
    /**
     * REPORT_PRINT_FAIL, REPORT_SAVE_FAIL and REPORT_GENERATION_FAIL are separate failure entries,
     * so each failure point can show its own text; REPORT_PRINTING and REPORT_FORMATTING sit with
     * the fiscal printer keys instead.
     */
    static final String REPORT_PRINT_FAIL = "REPORT_PRINT_FAIL";
    static final String REPORT_SAVE_FAIL = "REPORT_SAVE_FAIL";
    static final String REPORT_PRINT_RETRY = "REPORT_PRINT_RETRY";
    static final String REPORT_GENERATION_FAIL = "REPORT_GENERATION_FAIL";
    static final String REPORT_GENERATING = "REPORT_GENERATING";
    static final String REPORT_CANT_PRINT_MANDATORY_DATA = "REPORT_CANT_PRINT_MANDATORY_DATA";
    static final String REPORT_MISSING_CONFIGURATION = "REPORT_MISSING_CONFIGURATION";

    /* --> Promotions */
    static final String PROMO_INVALID_OPERATION = "PROMO_INVALID_OPERATION";
    static final String PROMO_INVALID_NUMBER = "PROMO_INVALID_NUMBER";
    /**
     * SHAREHOLDER_INVALID_NUMBER sits among the promotion keys but has no PROMO_ prefix;
     * SHAREHOLDER_SYMBOL_K and SHAREHOLDER_SYMBOL_K_CD further down share its SHAREHOLDER_ start.
     */
    static final String SHAREHOLDER_INVALID_NUMBER = "SHAREHOLDER_INVALID_NUMBER";
    static final String PROMO_INVALID_NEGATIVE = "PROMO_INVALID_NEGATIVE";

    /* --> Query Queue */
    static final String QUERY_QUEUE_INVALID_STATUS = "QUERY_QUEUE_INVALID_STATUS";

    /* --> Sale */
    static final String SALE_INVALID_OPERATION = "SALE_INVALID_OPERATION";
    /**
     * SALE_INVALID_PROMO and PROMO_INVALID_OPERATION are separate entries despite the shared
     * INVALID wording.
     */
    static final String SALE_INVALID_PROMO = "SALE_INVALID_PROMO";

    /* --> Connection */
    static final String PRODUCTION_CONNECTION_ERROR = "PRODUCTION_CONNECTION_ERROR";
    /**
     * PRODUCTION_CONNECTION_ERROR and SERVICE_CONNECTION_ERROR are separate, as is
     * ERROR_SENDING_TO_PRODUCTION further down.
     */
    static final String SERVICE_CONNECTION_ERROR = "SERVICE_CONNECTION_ERROR";

    /* --> Bank checks */
    static final String ENTER_BANK_ID = "ENTER_BANK_ID";
    /**
     * INVALID_BANK_ID follows the ENTER_BANK_ID prompt, and INVALID_BANK_CHECK_AMOUNT follows
     * ENTER_BANK_CHECK_AMOUNT below; each prompt and each error is a separate entry.
     */
    static final String INVALID_BANK_ID = "INVALID_BANK_ID";
    static final String ENTER_TENDER_VALUE = "ENTER_TENDER_VALUE";
    /**
     * ENTER_TENDER_VALUE_BEFORE extends ENTER_TENDER_VALUE as a separate literal.
     */
    static final String ENTER_TENDER_VALUE_BEFORE = "ENTER_TENDER_VALUE_BEFORE";
    static final String ENTER_BANK_CHECK_AMOUNT = "ENTER_BANK_CHECK_AMOUNT";
    static final String INVALID_BANK_CHECK_AMOUNT = "INVALID_BANK_CHECK_AMOUNT";
    static final String INVALID_TENDER_VALUE = "INVALID_TENDER_VALUE";
    /**
     * EMPTY_TENDER_VALUE and INVALID_TENDER_VALUE are separate entries, so empty input and
     * rejected input can be worded differently.
     */
    static final String EMPTY_TENDER_VALUE = "EMPTY_TENDER_VALUE";
    static final String PRINTING_BANK_CHECK_YES_NO =   "PRINTING_BANK_CHECK_YES_NO";
    /**
     * CHANGE_IS_NOT_PERMITTED and CHANGE_EXCEEDS_MAXIMUM_ALLOWED below share the CHANGE_ start but
     * are separate entries, as is CHANGER_NOT_VALID_FOR_THIS_TENDER further down.
     */
    static final String CHANGE_IS_NOT_PERMITTED = "CHANGE_IS_NOT_PERMITTED";
    static final String INSERT_BANK_CHECK = "INSERT_BANK_CHECK";
    static final String ACCEPT_BANK_CHECK_INFORMATION = "ACCEPT_BANK_CHECK_INFORMATION";
    static final String PRINTING_BANK_CHECK_CANCEL = "PRINTING_BANK_CHECK_CANCEL";
    static final String PRINTING_BANK_CHECK_MESSAGE = "PRINTING_BANK_CHECK_MESSAGE";
    static final String CHANGE_EXCEEDS_MAXIMUM_ALLOWED = "CHANGE_EXCEEDS_MAXIMUM_ALLOWED";
    /**
     * SWIPE_CARD and CARD_READER_NOT_PRESENT close the bank check block; the RW_ keys near the end
     * of the interface are a separate set.
     */
    static final String SWIPE_CARD = "SWIPE_CARD";
    static final String CARD_READER_NOT_PRESENT = "CARD_READER_NOT_PRESENT";


    /* Configuration */
    static final String MANAGER_LOGIN          = "MANAGER_LOGIN";
    /**
     * MANAGER_PASSWORD, PASSWORD_REQUIRED and PASSWORD_INVALID are separate from ENTER_MANAGER in
     * the login block, whose value is ENTER_MANAGER_ID.
     */
    static final String MANAGER_PASSWORD = "MANAGER_PASSWORD";
    static final String PASSWORD_REQUIRED = "PASSWORD_REQUIRED";
    static final String PASSWORD_INVALID = "PASSWORD_INVALID";
    static final String MANAGER_AUTHORIZATION = "MANAGER_AUTHORIZATION";

    /**
     * The four CHANGE_BASE_SCREEN_ keys are separate entries; the success key spells SUCCESSFULY
     * with one L, like OPEN_CD_SUCCESSFULY below.
     */
    static final String CHANGE_BASE_SCREEN_INVALID_NUMBER_OF_IDS = "CHANGE_BASE_SCREEN_INVALID_NUMBER_OF_IDS";
    static final String CHANGE_BASE_SCREEN_CANT_MAP_IDS_TO_NAMES = "CHANGE_BASE_SCREEN_CANT_MAP_IDS_TO_NAMES";
    static final String CHANGE_BASE_SCREEN_ID_NOT_A_NUMBER = "CHANGE_BASE_SCREEN_ID_NOT_A_NUMBER";
    static final String CHANGE_BASE_SCREEN_SUCCESSFULY = "CHANGE_BASE_SCREEN_SUCCESSFULY";
    static final String RUN_OS_COMMAND_ERROR = "RUN_OS_COMMAND_ERROR";
    /**
     * OPEN_CD_WAS_NOT_FOUND and OPEN_CD_COULD_NOT_BE_OPENED below are separate entries from this
     * success key.
     */
    static final String OPEN_CD_SUCCESSFULY = "OPEN_CD_SUCCESSFULY";
    static final String OPEN_CD_WAS_NOT_FOUND = "OPEN_CD_WAS_NOT_FOUND";
    static final String OPEN_CD_COULD_NOT_BE_OPENED = "OPEN_CD_COULD_NOT_BE_OPENED";
    /**
     * There are four reduction prompts, start and finish, each by number and by date; the three
     * INVALID_ keys that follow are separate entries.
     */
    static final String ENTER_START_REDUCTION_NUMBER = "ENTER_START_REDUCTION_NUMBER";
    static final String ENTER_FINISH_REDUCTION_NUMBER = "ENTER_FINISH_REDUCTION_NUMBER";
    static final String ENTER_START_REDUCTION_DATE = "ENTER_START_REDUCTION_DATE";
    static final String ENTER_FINISH_REDUCTION_DATE = "ENTER_FINISH_REDUCTION_DATE";
    static final String INVALID_REDUCTION_RANGE = "INVALID_REDUCTION_RANGE";
    static final String INVALID_START_REDUCTION_VALUE = "INVALID_START_REDUCTION_VALUE";
    static final String INVALID_FINISH_REDUCTION_VALUE = "INVALID_FINISH_REDUCTION_VALUE";

    /* Tender */
    static final String CHANGE_VALUE_MESSAGE = "CHANGE_VALUE_MESSAGE";
    /**
     * CHANGE_VALUE_MESSAGE, CHANGE_VALUE_CONFIRMATION and CHANGE_AMOUNT have no RES_ prefix,
     * unlike CHANGE in the summary block.
     */
    static final String CHANGE_VALUE_CONFIRMATION = "CHANGE_VALUE_CONFIRMATION";
    static final String EFT_PAYMENT_TYPE_UNDEFINED = "EFT_PAYMENT_TYPE_UNDEFINED";
    /**
     * EFT_CANCELED and EFT_PAYMENT_TYPE_UNDEFINED are separate entries; CANCELED is spelled with
     * one L in both name and value.
     */
    static final String EFT_CANCELED = "EFT_CANCELED";
    static final String CHANGE_AMOUNT = "CHANGE_AMOUNT";

    static final String CHECK_AUTHENTICATION = "CHECK_AUTHENTICATION";

    // Shut down
    static final String SHUT_DOWN_RESTART = "SHUT_DOWN_RESTART";
    /**
     * Each shut-down choice has its own key, and SHUT_DOWN_INVALID_TYPE_CODE below is separate
     * again; SHUT_DOWN_RESTART is distinct from RESTART, whose value is RES_RESTART.
     */
    static final String SHUT_DOWN_RETURN_OS_PROMPT = "SHUT_DOWN_RETURN_OS_PROMPT";
    static final String SHUT_DOWN_REBOOT_COMPUTER = "SHUT_DOWN_REBOOT_COMPUTER";
    static final String SHUT_DOWN_TURN_OFF_COMPUTER = "SHUT_DOWN_TURN_OFF_COMPUTER";
    static final String SHUT_DOWN_INVALID_TYPE_CODE = "SHUT_DOWN_INVALID_TYPE_CODE";

    static final String INVALID_PARAMETERS_LIST_CONTENTS = "INVALID_PARAMETERS_LIST_CONTENTS";

    // Crew buttons captions
    static final String RES_DOUBLE_CREW_BUTTON_SERVED_CAPTION = "RES_DOUBLE_CREW_BUTTON_SERVED_CAPTION";
    /**
     * The crew caption keys carry RES_ in both name and value; NEXT and PREVIOUS are separate
     * entries from SERVED and from the page navigation buttons.
     */
    static final String RES_DOUBLE_CREW_BUTTON_NEXT_CAPTION = "RES_DOUBLE_CREW_BUTTON_NEXT_CAPTION";
    static final String RES_DOUBLE_CREW_BUTTON_PREVIOUS_CAPTION = "RES_DOUBLE_CREW_BUTTON_PREVIOUS_CAPTION";

	// Grill...
    static final String GRILL_PRINTER_FAILED = "GRILL_PRINTER_FAILED";
    /**
     * RESIZING_IMAGES sits under the Grill comment beside GRILL_PRINTER_FAILED but has no GRILL_
     * prefix; SPLASH_IMAGES_LOADING is a separate key.
     */
    static final String RESIZING_IMAGES = "RESIZING_IMAGES";

	// Fiscal printer
	static final String POS_X_FP_DATETIME = "POS_X_FP_DATETIME";
    /**
     * These keys share POS_X_FP_ in name and value; the FISCAL_PRINTER_ keys below and the
     * RES_FP_ERROR_ keys further down are separate sets.
     */
    static final String POS_X_FP_RECOVER = "POS_X_FP_RECOVER";
    static final String POS_X_FP_SYNCHRONIZING = "POS_X_FP_SYNCHRONIZING";
    static final String POS_X_FP_LOCK = "POS_X_FP_LOCK";
    static final String POS_X_FP_DATE_INVALID = "POS_X_FP_DATE_INVALID";
    /**
     * POS_X_FP_SYNCHRONIZATION_FAILURE is separate from POS_X_FP_SYNCHRONIZING and from
     * SYNCHRONIZING_TO_WS below.
     */
    static final String POS_X_FP_SYNCHRONIZATION_FAILURE = "POS_X_FP_SYNCHRONIZATION_FAILURE";

    static final String FISCAL_PRINTER_PROCESSING_ITEMS = "FISCAL_PRINTER_PROCESSING_ITEMS";
    static final String FISCAL_PRINTER_ENDING_SALE = "FISCAL_PRINTER_ENDING_SALE";
    static final String FISCAL_PRINTER_CANCELING_COUPON = "FISCAL_PRINTER_CANCELING_COUPON";
    /**
     * REPORT_PRINTING and REPORT_FORMATTING carry the REPORT_ prefix but sit among the fiscal
     * printer keys; they are separate from the REPORT_PRINT_ keys in the reports block.
     */
    static final String REPORT_PRINTING = "REPORT_PRINTING";
    static final String REPORT_FORMATTING = "REPORT_FORMATTING";
    static final String FISCAL_PRINTER_FAILURE = "FISCAL_PRINTER_FAILURE";
    /**
     * FISCAL_PRINTER_FAILURE_RETRY_OPTION extends FISCAL_PRINTER_FAILURE as its own literal.
     */
    static final String FISCAL_PRINTER_FAILURE_RETRY_OPTION = "FISCAL_PRINTER_FAILURE_RETRY_OPTION";
    static final String FISCAL_PRINTER_NO_DETAIL = "FISCAL_PRINTER_NO_DETAIL";

    // Generic processing messages
    static final String SYNCHRONIZING_TO_WS = "SYNCHRONIZING_TO_WS";
    /**
     * COULDNT is one word in both name and value; NO_TELOG_FOR_DAY and
     * SPLASH_REBUILD_TELOG_INTEGRITY are other keys that mention TELOG.
     */
    static final String COULDNT_SYNC_TELOG_TO_WS = "COULDNT_SYNC_TELOG_TO_WS";
    static final String SAVING_DATA = "SAVING_DATA";
    static final String CANNOT_GENERATE_FILE = "CANNOT_GENERATE_FILE";
    /**
     * FILE_NOT_FOUND, FILE_GENERATED and FILE_ERROR are separate from CANNOT_GENERATE_FILE above
     * and OVERWRITE_FILE further down.
     */
    static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";
    static final String FILE_GENERATED = "FILE_GENERATED";
    static final String FILE_ERROR = "FILE_ERROR";
    static final String PRINTED_ON = "PRINTED_ON";
    static final String VOIDING_CURRENT_ORDER = "VOIDING_CURRENT_ORDER";
    static final String VOIDING_LAST_ORDER = "VOIDING_LAST_ORDER";
    static final String VOID_LAST_ORDER_ERROR = "VOID_LAST_ORDER_ERROR";
    /**
     * The value ends in DONE rather than the name's PERFORMED, so the entry is
     * VOID_LAST_ORDER_ALREADY_DONE.
     */
    static final String VOID_LAST_ORDER_ALREADY_PERFORMED = "VOID_LAST_ORDER_ALREADY_DONE";
    static final String VOID_LAST_ORDER_EMPLOYEE_MEAL = "VOID_LAST_ORDER_EMPLOYEE_MEAL";
    static final String VOID_INVALID_OPERATION = "VOID_INVALID_OPERATION";
    static final String VOID_CANT_VOID_LAST = "VOID_CANT_VOID_LAST";
    /**
     * VOID_LAST_SALE and VOID_SALE_NO_ORDER are separate from VOID_LAST_ORDER_ERROR and
     * VOID_CANT_VOID_LAST; the SALE and ORDER wordings are distinct entries.
     */
    static final String VOID_LAST_SALE = "VOID_LAST_SALE";
    static final String VOID_SALE_NO_ORDER = "VOID_SALE_NO_ORDER";

    /**
     * Both REPORT_NOT_ALLOWED_ keys are separate from OPERATOR_NOT_LOGGED and from the POS_STATUS_
     * keys.
     */
    static final String REPORT_NOT_ALLOWED_OPERATOR_NOT_LOGGED_IN = "REPORT_NOT_ALLOWED_OPERATOR_NOT_LOGGED_IN";
    static final String REPORT_NOT_ALLOWED_POS_NOT_OPEN = "REPORT_NOT_ALLOWED_POS_NOT_OPEN";

	// Receipt print
	static final String END_OF_DAY                 =  "RES_END_OF_DAY";
	/**
	 * END_OF_DAY and VOID_LINE gain the RES_ prefix in their values; VOID_LINE is distinct from
	 * the VOID_ operation keys above.
	 */
	static final String VOID_LINE                 =  "RES_VOID_LINE";

    // Reports constants
    static final String ENTER_START_REPORT_DATE =  "ENTER_START_REPORT_DATE";
    /**
     * ENTER_START_REPORT_DATE and ENTER_END_REPORT_DATE are separate from ENTER_REPORT_DATE and
     * ENTER_REPORT_TIME below.
     */
    static final String ENTER_END_REPORT_DATE  =  "ENTER_END_REPORT_DATE";
    /**
     * The value drops TIME, so INVALID_DATE_TIME_FORMAT is looked up as INVALID_DATE_FORMAT, while
     * INVALID_TIME_NUMBER_FORMAT below keeps TIME in its value.
     */
    static final String INVALID_DATE_TIME_FORMAT =  "INVALID_DATE_FORMAT";
    static final String INVALID_TIME_NUMBER_FORMAT =  "INVALID_TIME_NUMBER_FORMAT";
    static final String SELECT_VALID_POS = "SELECT_VALID_POS";
    static final String ENTER_REPORT_DATE = "ENTER_REPORT_DATE";
    static final String ENTER_REPORT_TIME = "ENTER_REPORT_TIME";
    /**
     * WAY_NOT_FOUND and UPDATE_WAY_NOT_FOUND in the update block are two entries.
     */
    static final String WAY_NOT_FOUND = "WAY_NOT_FOUND";
    static final String NO_DATA_FOR_GIVEN_DATE = "NO_DATA_FOR_GIVEN_DATE";

    /* Update and about */
    static final String RES_UPDATE						  = "RES_UPDATE";
    /**
     * RES_UPDATE and RES_ACTION are separate from the UPDATE_ keys, which carry no RES_ prefix.
     */
    static final String RES_ACTION 	 			          = "RES_ACTION";

    static final String RES_ABOUT_VERSION 		          = "RES_ABOUT_VERSION";
    static final String RES_ABOUT_VERSION_DETAILS		  = "RES_ABOUT_VERSION_DETAILS";
    /**
     * The name says VERSION_NUMBER but the value says BUILD_NUMBER, so this entry is
     * RES_ABOUT_BUILD_NUMBER, beside the separate RES_ABOUT_BUILD_DATE.
     */
    static final String RES_ABOUT_VERSION_NUMBER		  = "RES_ABOUT_BUILD_NUMBER";
    static final String RES_ABOUT_BUILD_DATE			  = "RES_ABOUT_BUILD_DATE";
    static final String RES_ABOUT_COMPILED_AT			  = "RES_ABOUT_COMPILED_AT";
    /**
     * The OS and JVM keys come in pairs of name or vendor and version, four separate entries.
     */
    static final String RES_ABOUT_OS_NAME				  = "RES_ABOUT_OS_NAME";
    static final String RES_ABOUT_OS_VERSION			  = "RES_ABOUT_OS_VERSION";
    static final String RES_ABOUT_JVM_VENDOR			  = "RES_ABOUT_JVM_VENDOR";
    static final String RES_ABOUT_JVM_VERSION			  = "RES_ABOUT_JVM_VERSION";

    /* MAX REDUCTION THRESHOLD */
    static final String MAX_REDUCTION_BEFORE_TOTAL        = "MAX_REDUCTION_BEFORE_TOTAL";
    /**
     * Before total there is a single reduction key, while after total there are two, one for
     * quantity and one for amount.
     */
    static final String MAX_REDUCTION_AFTER_TOTAL_QUANTITY= "MAX_REDUCTION_AFTER_TOTAL_QUANTITY";
    static final String MAX_REDUCTION_AFTER_TOTAL_AMOUNT  = "MAX_REDUCTION_AFTER_TOTAL_AMOUNT";

    /* FP ERROR LOG */
    static final String RES_FP_ERROR_HEADER = "RES_FP_ERROR_HEADER";
    /**
     * The five RES_FP_ERROR_ keys, from header to text, are separate entries.
     */
    static final String RES_FP_ERROR_LEVEL  = "RES_FP_ERROR_LEVEL";
    static final String RES_FP_ERROR_ID     = "RES_FP_ERROR_ID";
    static final String RES_FP_ERROR_STATE  = "RES_FP_ERROR_STATE";
    static final String RES_FP_ERROR_TEXT   = "RES_FP_ERROR_TEXT";

    /* SPLASH LOADING MESSAGES */
    static final String SPLASH_STOREDB_LOANDING = "SPLASH_STOREDB_LOANDING";
    /**
     * The database and configuration splash keys spell LOANDING in both name and value, and their
     * repository entries must use that spelling; SPLASH_RPS_LOADING, SPLASH_POS_LOADING,
     * SPLASH_IMAGES_LOADING and SPLASH_WAYSTATION_LOADING below use LOADING.
     */
    static final String SPLASH_NAMESDB_LOANDING = "SPLASH_NAMESDB_LOANDING";

    static final String SPLASH_PRODUCTSDB_LOANDING = "SPLASH_PRODUCTSDB_LOANDING";
    /**
     * There are MERGING keys for the products and store databases only; SPLASH_NAMESDB_LOANDING
     * has no merging counterpart.
     */
    static final String SPLASH_PRODUCTSDB_MERGING = "SPLASH_PRODUCTSDB_MERGING";
    static final String SPLASH_STOREDB_MERGING = "SPLASH_STOREDB_MERGING";

    /**
     * Sections and services get separate configuration splash keys;
     * SPLASH_I18N_REPOSITORY_LOANDING below also uses the LOANDING spelling.
     */
    static final String SPLASH_CONFIGURATION_SECTION_LOANDING = "SPLASH_CONFIGURATION_SECTION_LOANDING";
    static final String SPLASH_CONFIGURATION_SERVICES_LOANDING = "SPLASH_CONFIGURATION_SERVICES_LOANDING";
    static final String SPLASH_SCREENDB_LOANDING = "SPLASH_SCREENDB_LOANDING";
    static final String SPLASH_WORKFLOWDB_LOANDING = "SPLASH_WORKFLOWDB_LOANDING";
    static final String SPLASH_I18N_REPOSITORY_LOANDING = "SPLASH_I18N_REPOSITORY_LOANDING";


    /**
     * SPLASH_COULD_NOT_CREATE_SERVICE and SPLASH_COULD_NOT_INSTANTIATE_CLASS_SERVICE are separate
     * failure entries, as are SPLASH_COULD_NOT_INITIALIZE and SPLASH_NO_SERVICE_LOADED.
     */
    static final String SPLASH_COULD_NOT_CREATE_SERVICE = "SPLASH_COULD_NOT_CREATE_SERVICE";
    static final String SPLASH_COULD_NOT_INSTANTIATE_CLASS_SERVICE = "SPLASH_COULD_NOT_INSTANTIATE_CLASS_SERVICE";
    static final String SPLASH_COULD_NOT_INITIALIZE = "SPLASH_COULD_NOT_INITIALIZE";
    static final String SPLASH_NO_SERVICE_LOADED = "SPLASH_NO_SERVICE_LOADED";
    static final String SPLASH_ERROR_EXECUTING_SERVICE = "SPLASH_ERROR_EXECUTING_SERVICE";
    static final String SPLASH_UI_ERROR = "SPLASH_UI_ERROR";
    /**
     * The RPS and POS splash keys each run through LOADING, LOADED, STARTING and RUNNING, four
     * entries per side.
     */
    static final String SPLASH_RPS_LOADING = "SPLASH_RPS_LOADING";
    static final String SPLASH_RPS_LOADED = "SPLASH_RPS_LOADED";
    static final String SPLASH_RPS_STARTING = "SPLASH_RPS_STARTING";
    static final String SPLASH_RPS_RUNNING = "SPLASH_RPS_RUNNING";
    static final String SPLASH_POS_LOADING = "SPLASH_POS_LOADING";
    static final String SPLASH_POS_LOADED = "SPLASH_POS_LOADED";
    static final String SPLASH_POS_STARTING = "SPLASH_POS_STARTING";
    static final String SPLASH_POS_RUNNING = "SPLASH_POS_RUNNING";
    /**
     * SPLASH_VERIFYING_TENDER and SPLASH_TENDER_VERIFIED place TENDER at different points, so a
     * search must cover both orders.
     */
    static final String SPLASH_VERIFYING_TENDER = "SPLASH_VERIFYING_TENDER";
    static final String SPLASH_TENDER_VERIFIED = "SPLASH_TENDER_VERIFIED";
    /**
     * The rebuild splash keys are STARTING, TELOG_INTEGRITY, FINISHED, EMERGENCY and
     * REBUILDING_SALE; the last two come after the loading keys in the declaration but are the
     * same kind of literal.
     */
    static final String SPLASH_REBUILD_STARTING = "SPLASH_REBUILD_STARTING";
    static final String SPLASH_REBUILD_TELOG_INTEGRITY = "SPLASH_REBUILD_TELOG_INTEGRITY";
    static final String SPLASH_REBUILD_FINISHED = "SPLASH_REBUILD_FINISHED";
    static final String SPLASH_IMAGES_LOADING = "SPLASH_IMAGES_LOADING";
    /**
     * SPLASH_WAYSTATION_LOADING spells WAYSTATION as one word, while the other WAY keys use WAY_
     * as a separate prefix.
     */
    static final String SPLASH_WAYSTATION_LOADING = "SPLASH_WAYSTATION_LOADING";
    static final String SPLASH_REBUILD_EMERGENCY = "SPLASH_REBUILD_EMERGENCY";
    static final String SPLASH_REBUILDING_SALE = "SPLASH_REBUILDING_SALE";

    static final String WAY_UPDATING = "WAY_UPDATING";

    static final String BACKOFFICE_INTEGRATION_NO_CONTENT = "BACKOFFICE_INTEGRATION_NO_CONTENT";

    // System mode on / off line
    static final String RES_OFFLINE        = "RES_OFFLINE";
    /**
     * RES_ONLINE and RES_OFFLINE are separate from FAILOVER_POS_IS_OFFLINE.
     */
    static final String RES_ONLINE         = "RES_ONLINE";

    /**
     * RES_BUSINESS_DAY and RES_URGENT_MESSAGE keep the RES_ prefix, but the keys after them up to
     * WAY_NEW_FILES_WARNING do not.
     */
    static final String RES_BUSINESS_DAY   = "RES_BUSINESS_DAY";
    static final String RES_URGENT_MESSAGE = "RES_URGENT_MESSAGE";
    /**
     * The two COULD_NOT_CLOSE_REMOTELY_ keys differ only in FORCING against WITHOUT_FORCING and
     * are separate entries.
     */
    static final String COULD_NOT_CLOSE_REMOTELY_FORCING = "COULD_NOT_CLOSE_REMOTELY_FORCING";
    static final String COULD_NOT_CLOSE_REMOTELY_WITHOUT_FORCING = "COULD_NOT_CLOSE_REMOTELY_WITHOUT_FORCING";
    static final String SECURITY_DATA_UPDATE = "SECURITY_DATA_UPDATE";
    static final String ENTER_OTHER_RECEIPT_AMOUNT = "ENTER_OTHER_RECEIPT_AMOUNT";
	static final String WAY_NEW_FILES_WARNING = "WAY_NEW_FILES_WARNING";

	// Discounts
	static final String DISCOUNT_ALREADY_APPLIED = "DISCOUNT_ALREADY_APPLIED";
	/**
	 * DISCOUNT_VALUE_EMPTY, DISCOUNT_ENTER_VALUE and DISCOUNT_ENTER_RATE are separate entries, and
	 * DISCOUNT_INPUT_INVALID has its own key.
	 */
	static final String DISCOUNT_VALUE_EMPTY = "DISCOUNT_VALUE_EMPTY";
	static final String DISCOUNT_ENTER_VALUE = "DISCOUNT_ENTER_VALUE";
	static final String DISCOUNT_ENTER_RATE = "DISCOUNT_ENTER_RATE";
	static final String DISCOUNT_INPUT_INVALID = "DISCOUNT_INPUT_INVALID";
	/**
	 * DISCOUNT_INVALID_ID and INVALID_DISCOUNT_ID further down use the two word orders and are two
	 * different entries, each value matching its own name.
	 */
	static final String DISCOUNT_INVALID_ID = "DISCOUNT_INVALID_ID";
	/**
	 * The value reverses the name's word order to INVALID_DISCOUNT_AMOUNT, the same string that
	 * INVALID_DISCOUNT_AMOUNT declares further down; both constants therefore look up one entry
	 * and show one text.
	 */
	static final String DISCOUNT_INVALID_AMOUNT = "INVALID_DISCOUNT_AMOUNT";

	static final String CONFIGURATION_ERROR = "CONFIGURATION_ERROR";

	// Rejects
	static final String HEADER_REFUND = "HEADER_REFUND";
	/**
	 * Each reject type, refund, waste and skipcar, has a HEADER_ and a FOOTER_ key, six entries in
	 * all; REFUND_NO_SALE and REFUND_INVALID below are separate again.
	 */
	static final String HEADER_WASTE = "HEADER_WASTE";
	static final String HEADER_SKIPCAR = "HEADER_SKIPCAR";
	static final String FOOTER_WASTE = "FOOTER_WASTE";
	static final String FOOTER_REFUND = "FOOTER_REFUND";
	static final String FOOTER_SKIPCAR = "FOOTER_SKIPCAR";
	static final String REFUND_NO_SALE = "REFUND_NO_SALE";
	static final String REFUND_INVALID = "REFUND_INVALID";

	// KVS
    static final String RES_KVS_TIMES_AVG_TOTAL 		= "RES_KVS_TIMES_AVG_TOTAL";
    /**
     * The name reads HELD_AND_AVG but the value reads AVG_AND_HELD, so this entry is
     * RES_KVS_TIMES_AVG_AND_HELD_TOTAL.
     */
    static final String RES_KVS_TIMES_HELD_AND_AVG_TOTAL= "RES_KVS_TIMES_AVG_AND_HELD_TOTAL";
    static final String RES_KVS_TIMES_ORDERS 			= "RES_KVS_TIMES_ORDERS";
	/**
	 * These two constants are named RES_ but their values start with MSG_, so the entries are
	 * MSG_KVS_SIDE_ON and MSG_KVS_SIDE_OFF.
	 */
	static final String RES_KVS_SIDE_ON 				= "MSG_KVS_SIDE_ON";
	static final String RES_KVS_SIDE_OFF 				= "MSG_KVS_SIDE_OFF";
	/**
	 * RES_MULTI_ORDER_INDICATOR is separate from MULTI_ORDER_ASK in the dynamic menu block.
	 */
	static final String RES_MULTI_ORDER_INDICATOR 		= "RES_MULTI_ORDER_INDICATOR";
    static final String RES_KVS_RECALL_MODE 	= "RES_KVS_RECALL_MODE";

    /**
     * WAY_POS_DAY_OPEN and WAY_POS_DAY_CLOSE are separate from the WAY_SW_ result keys further
     * down, which put OPEN and CLOSE before DAY.
     */
    static final String WAY_POS_DAY_OPEN = "WAY_POS_DAY_OPEN";
    static final String WAY_POS_DAY_CLOSE = "WAY_POS_DAY_CLOSE";

    // Generic retrieval (Update/RFM/Way etc)
    static final String UPDATE_NOTHING 					= "UPDATE_NOTHING";
    /**
     * In this block every name starts with UPDATE_ except the two ROLLBACK_ keys and
     * RES_UPDATE_TYPE_BASE; UPDATE_NOTHING, UPDATE_SUCCESS and UPDATE_FAILURE are separate from
     * SUCCESS and FAILURE, whose values end in _ID.
     */
    static final String UPDATE_SUCCESS 					= "UPDATE_SUCCESS";
    static final String UPDATE_FAILURE 					= "UPDATE_FAILURE";
    /**
     * Four keys extend UPDATE_FAILURE: restart, backup and restore here, and
     * UPDATE_FAILURE_NOTIFICATION further down; each is a full literal, not built from
     * UPDATE_FAILURE.
     */
    static final String UPDATE_FAILURE_RESTART 			= "UPDATE_FAILURE_RESTART";
    static final String UPDATE_FAILURE_BACKUP 			= "UPDATE_FAILURE_BACKUP";
    static final String UPDATE_FAILURE_RESTORE 			= "UPDATE_FAILURE_RESTORE";
    static final String UPDATE_COMM_ERROR 			    = "UPDATE_COMM_ERROR";
    static final String UPDATE_NODE_OFFLINE 			= "UPDATE_NODE_OFFLINE";
    static final String UPDATE_NODE_HALTED 				= "UPDATE_NODE_HALTED";
    static final String UPDATE_BACKUP_RESTORED 			= "UPDATE_BACKUP_RESTORED";
    static final String UPDATE_WRONG_STORE_STATE 		= "UPDATE_WRONG_STORE_STATE";
    /**
     * UPDATE_CHECKING_AT_WAY, UPDATE_CHECKING_AT_RFM and UPDATE_CHECKING_NEW are separate entries,
     * and UPDATE_CHECKING_SERVICES further down is a fourth.
     */
    static final String UPDATE_CHECKING_AT_WAY 			= "UPDATE_CHECKING_AT_WAY";
    static final String UPDATE_CHECKING_AT_RFM 			= "UPDATE_CHECKING_AT_RFM";
    static final String UPDATE_CHECKING_NEW 			= "UPDATE_CHECKING_NEW";
    static final String UPDATE_PROCESSING_PKGS 			= "UPDATE_PROCESSING_PKGS";
    static final String UPDATE_SENDING_PKG 				= "UPDATE_SENDING_PKG";
    static final String UPDATE_NO_NEW_UPDATES 			= "UPDATE_NO_NEW_UPDATES";
    static final String UPDATE_WAY_NOT_FOUND 			= "UPDATE_WAY_NOT_FOUND";
    static final String UPDATE_REACHED_TIMEOUT 			= "UPDATE_REACHED_TIMEOUT";
    static final String UPDATE_AVAILABLE 			    = "UPDATE_AVAILABLE";
    static final String UPDATE_STARTUP_ERROR 			= "UPDATE_STARTUP_ERROR";
    static final String UPDATE_EXCEPTION_TRAP 			= "UPDATE_EXCEPTION_TRAP";
    static final String UPDATE_READY 					= "UPDATE_READY";
    static final String UPDATE_CONFIRMATION 			= "UPDATE_CONFIRMATION";
    static final String UPDATE_CHECKING_SERVICES 		= "UPDATE_CHECKING_SERVICES";
    static final String UPDATE_APPLYING 				= "UPDATE_APPLYING";
    static final String UPDATE_DAY_OPEN 				= "UPDATE_DAY_OPEN";
    /**
     * ROLLBACK_NODE_HALTED is separate from UPDATE_NODE_HALTED, though both end in NODE_HALTED.
     */
    static final String ROLLBACK_NOTHING_FOUND 			= "ROLLBACK_NOTHING_FOUND";
    static final String ROLLBACK_NODE_HALTED 			= "ROLLBACK_NODE_HALTED";
    /**
     * Unlike its name, the value drops BASE and ends in an underscore, RES_UPDATE_TYPE_; the
     * underscore is part of the string and must stay exact.
     */
    static final String RES_UPDATE_TYPE_BASE 			= "RES_UPDATE_TYPE_";
    static final String UPDATE_FAILURE_NOTIFICATION     = "UPDATE_FAILURE_NOTIFICATION";
    /**
     * UPDATE_24H_CONFIRMATION and UPDATE_24H_TEXT are separate from UPDATE_CONFIRMATION above.
     */
    static final String UPDATE_24H_CONFIRMATION         = "UPDATE_24H_CONFIRMATION";
    static final String UPDATE_24H_TEXT                 = "UPDATE_24H_TEXT";

    // Special promos
    static final String RES_PROMO_ITEM                  = "RES_PROMO_ITEM";

    // DigitalSignage
	static final String RES_DT_LOGIN_TITLE              = "RES_DT_LOGIN_TITLE";                
	/**
	 * MSG_DT_LOGIN_MESSAGE pairs with RES_DT_LOGIN_TITLE; one uses MSG_ and the other RES_, and
	 * both values match their names.
	 */
	static final String MSG_DT_LOGIN_MESSAGE            = "MSG_DT_LOGIN_MESSAGE";            
    
    // Exception Handling...
    static final String COMPILATION_ERROR_ON_SCRIPT_COMMANDS = "COMPILATION_ERROR_ON_SCRIPT_COMMANDS";
    
    /**
     * INVALID_DISCOUNT_ID is a separate entry from DISCOUNT_INVALID_ID in the discounts block.
     */
    static final String INVALID_DISCOUNT_ID = "INVALID_DISCOUNT_ID";
    /**
     * Same string as DISCOUNT_INVALID_AMOUNT in the discounts block, so both constants resolve to
     * one entry; a new value for either one would split them into two keys.
     */
    static final String INVALID_DISCOUNT_AMOUNT = "INVALID_DISCOUNT_AMOUNT";
    
    // Grill
    static final String GRILL_TEXT_MODIFIER = "GRILL_TEXT_MODIFIER";    
    /**
     * SELECT_PRINTER_TITLE sits under the Grill comment with GRILL_TEXT_MODIFIER but has no GRILL_
     * prefix.
     */
    static final String SELECT_PRINTER_TITLE = "SELECT_PRINTER_TITLE";
    
    /**
     * INPUT_POS_NUMBER and CONFIRM_POS_NUMBER are separate entries and share no prefix with the
     * ENTER_ prompts.
     */
    static final String INPUT_POS_NUMBER = "INPUT_POS_NUMBER";
    static final String CONFIRM_POS_NUMBER = "CONFIRM_POS_NUMBER";

    static final String QUEUE_PANEL_HEADER = "QUEUE_PANEL_HEADER";
    
    /**
     * INVALID_KVS and KVS_COMMAND_FAIL put KVS in different positions, so a search on the KVS_
     * prefix misses the first.
     */
    static final String INVALID_KVS = "INVALID_KVS";
    
    static final String KVS_COMMAND_FAIL = "KVS_COMMAND_FAIL";
    
    static final String CHOOSE_SERVICE = "CHOOSE_SERVICE";
    
    /**
     * ERROR_SENDING_TO_PRODUCTION_OT_WARNING extends ERROR_SENDING_TO_PRODUCTION as a separate
     * literal; SENDING_ORDER_TO_PRD further down writes PRD, not PRODUCTION.
     */
    static final String ERROR_SENDING_TO_PRODUCTION = "ERROR_SENDING_TO_PRODUCTION";
    
    static final String ERROR_SENDING_TO_PRODUCTION_OT_WARNING = "ERROR_SENDING_TO_PRODUCTION_OT_WARNING";
    
    static final String RES_MEMBER = "RES_MEMBER";
    
    static final String RES_RESPONSE = "RES_RESPONSE";

    // Workflow
    static final String WORKFLOW_ERROR = "WORKFLOW_ERROR";
    /**
     * The WORKFLOW_REQUEST_ keys split retry, timeout, not sent, error and too many into five
     * entries, apart from the general WORKFLOW_ERROR.
     */
    static final String WORKFLOW_REQUEST_RETRY = "WORKFLOW_REQUEST_RETRY";
    static final String WORKFLOW_REQUEST_TIMEOUT = "WORKFLOW_REQUEST_TIMEOUT";
    static final String WORKFLOW_REQUEST_NOT_SENT = "WORKFLOW_REQUEST_NOT_SENT";
    static final String WORKFLOW_REQUEST_ERROR = "WORKFLOW_REQUEST_ERROR";
    static final String WORKFLOW_REQUEST_TOO_MANY = "WORKFLOW_REQUEST_TOO_MANY";
    
    /**
     * CHOOSE_SIZE is separate from INVALID_PRODUCT_SIZE in the scanning block.
     */
    static final String CHOOSE_SIZE = "CHOOSE_SIZE";
    
    static final String REGISTRY_NEAR_EXPIRATION = "REGISTRY_NEAR_EXPIRATION";
    
    static final String UPDATING_CREW_MEMBERS = "UPDATING_CREW_MEMBERS";
    
    static final String OVERWRITE_FILE = "OVERWRITE_FILE";
    
    /**
     * NO_TELOG_FOR_DAY is separate from NO_DATA_FOR_GIVEN_DATE in the reports block.
     */
    static final String NO_TELOG_FOR_DAY = "NO_TELOG_FOR_DAY";

    static final String REQUEST_FROM = "REQUEST_FROM";
    static final String EXTRACT_INFO = "EXTRACT_INFO";

    /**
     * RES_RESULT and RES_SUCCESS are separate from SUCCESS, whose value is SUCCESS_ID.
     */
    static final String RES_RESULT = "RES_RESULT";
    static final String RES_SUCCESS = "RES_SUCCESS";
    /**
     * RES_DRAWER_OPEN and RES_DRAWER_CLOSED differ from the cash drawer values DRAWER_OPEN and
     * DRAWER_CLOSE, and CLOSED here is spelled differently from CLOSE there.
     */
    static final String RES_DRAWER_OPEN = "RES_DRAWER_OPEN";
    static final String RES_DRAWER_CLOSED = "RES_DRAWER_CLOSED";
    static final String TENDER_WARNING_PAID_LESS = "TENDER_WARNING_PAID_LESS";
    
    static final String INVALID_POD = "INVALID_POD";
    
    /**
     * MISSING_LIBRARY is separate from MISSING_HSQL_LIBRARY further down.
     */
    static final String MISSING_LIBRARY = "MISSING_LIBRARY";
    
    /**
     * OPERATION_REACHED_TIMEOUT is separate from UPDATE_REACHED_TIMEOUT and
     * WORKFLOW_REQUEST_TIMEOUT.
     */
    static final String OPERATION_REACHED_TIMEOUT = "OPERATION_REACHED_TIMEOUT";
    
    /**
     * INPUT_TIME_MSG and INPUT_DATE_MSG end in MSG, while the result keys below use SUCC and FAIL
     * as written; the UPDATE_SW_DATE_TIME_ keys form a second set beside UPDATE_DATE_TIME_.
     */
    static final String INPUT_TIME_MSG = "INPUT_TIME_MSG";
    static final String INPUT_DATE_MSG = "INPUT_DATE_MSG";
    static final String UPDATE_DATE_TIME_FAIL = "UPDATE_DATE_TIME_FAIL";
    static final String UPDATE_DATE_TIME_SUCC = "UPDATE_DATE_TIME_SUCC";
    static final String UPDATE_DATE_TIME_CONFIRM = "UPDATE_DATE_TIME_CONFIRM";
    /**
     * The UPDATE_SW_DATE_TIME_ pair has no CONFIRM key of its own, unlike UPDATE_DATE_TIME_, which
     * has UPDATE_DATE_TIME_CONFIRM.
     */
    static final String UPDATE_SW_DATE_TIME_FAIL = "UPDATE_SW_DATE_TIME_FAIL";
    static final String UPDATE_SW_DATE_TIME_SUCC = "UPDATE_SW_DATE_TIME_SUCC";
    /**
     * WAY_EXECUTING_ACTION and POS_EXECUTING_ACTION further down are separate entries.
     */
    static final String WAY_EXECUTING_ACTION = "WAY_EXECUTING_ACTION";

    static final String CANCEL_SPECIAL_OPERATION_YES_NO="CANCEL_SPECIAL_OPERATION_YES_NO";
    
    // WAY Messages
    static final String MANAGER_DISCOUNT = "MANAGER_DISCOUNT";
    /**
     * MANAGER_DISCOUNT and EMPLOYEE_DISCOUNT are separate from the DISCOUNT_ keys in the discounts
     * block.
     */
    static final String EMPLOYEE_DISCOUNT = "EMPLOYEE_DISCOUNT";
    static final String PAGE_TEST_PRINTING_ERROR = "PAGE_TEST_PRINTING_ERROR";
    /**
     * Each symbol key has a _CD twin, PROMO_SYMBOL_P with PROMO_SYMBOL_P_CD and
     * SHAREHOLDER_SYMBOL_K with SHAREHOLDER_SYMBOL_K_CD, four separate entries.
     */
    static final String PROMO_SYMBOL_P = "PROMO_SYMBOL_P";
    static final String SHAREHOLDER_SYMBOL_K = "SHAREHOLDER_SYMBOL_K";
    static final String PROMO_SYMBOL_P_CD = "PROMO_SYMBOL_P_CD";
    static final String SHAREHOLDER_SYMBOL_K_CD = "SHAREHOLDER_SYMBOL_K_CD";
    static final String WAY_REBUILD_ERROR = "WAY_REBUILD_ERROR";
    /**
     * ZERO_ORDER_NOT_ALLOWED is separate from QUANTITY_NOT_ALLOWED, whose value is
     * PROD_QTD_NOT_ALLOW.
     */
    static final String ZERO_ORDER_NOT_ALLOWED = "ZERO_ORDER_NOT_ALLOWED";
    static final String LOGIN_APPLY_UPDATE_PENDING = "LOGIN_APPLY_UPDATE_PENDING";
    /**
     * UNLOADED_CASH_CHANGER_ADAPTOR and ADAPTOR_CASH_CHANGER_DOESNT_REPLY put ADAPTOR at opposite
     * ends, so a search must cover both orders.
     */
    static final String UNLOADED_CASH_CHANGER_ADAPTOR = "UNLOADED_CASH_CHANGER_ADAPTOR";
    static final String ADAPTOR_CASH_CHANGER_DOESNT_REPLY = "ADAPTOR_CASH_CHANGER_DOESNT_REPLY";
    static final String SENDING_ORDER_TO_PRD = "SENDING_ORDER_TO_PRD";

    static final String PERFORMING_DRAWER_COUNT = "PERFORMING_DRAWER_COUNT";
    static final String WAITING_GLORY_RESPONSE = "WAITING_GLORY_RESPONSE";

    /**
     * RES_HELD_SALE_STATUS is separate from RES_SALE_STATUS and from RES_SALE_STATUS_, the value
     * of SALE_STATUS_BY_ID.
     */
    static final String RES_HELD_SALE_STATUS = "RES_HELD_SALE_STATUS";
    static final String RES_SERVICE_KVS_HEADER = "RES_SERVICE_KVS_HEADER";

	/**
	 * Like SALE_STATUS_BY_ID and RES_UPDATE_TYPE_BASE, this value ends in an underscore,
	 * RES_HEADER_KVS_HOT_, while the constant name does not; the underscore is part of the string
	 * and must stay.
	 */
	static final String RES_HEADER_KVS_HOT = "RES_HEADER_KVS_HOT_";

    static final String NETWORK_CABLE_WAS_DISCONNECTED = "NETWORK_CABLE_WAS_DISCONNECTED";

    /**
     * The two KVS_WARN_ keys are separate entries, one ending in UNREACHABLE and the other in
     * SIGNAL.
     */
    static final String KVS_WARN_PRD_UNREACHABLE = "KVS_WARN_PRD_UNREACHABLE";
    static final String KVS_WARN_WAITING_PRD_SIGNAL = "KVS_WARN_WAITING_PRD_SIGNAL";

    /**
     * The MFY_TURNOFF_ keys run from PERFORMING to CHOOSE_KVS, with RTM_SET_STATUS_FAILURE among
     * them under its own prefix.
     */
    static final String MFY_TURNOFF_SIDE_PERFORMING = "MFY_TURNOFF_SIDE_PERFORMING";
    static final String MFY_TURNOFF_SIDE_SUCCESS = "MFY_TURNOFF_SIDE_SUCCESS";
    /**
     * Spelled UNECESSARY with one N, as are PROD_CHOOSE_VOLUME_UNECESSARY and
     * REGISTER_INSERT_UNECESSARY, while FAILOVER_SWITCH_UNNECESSARY has two; each repository entry
     * must match its own value.
     */
    static final String MFY_TURNOFF_UNECESSARY = "MFY_TURNOFF_UNECESSARY";
    static final String MFY_TURNOFF_LAST_SIDE = "MFY_TURNOFF_LAST_SIDE";
    static final String MFY_TURNOFF_SIDE_FAILURE = "MFY_TURNOFF_SIDE_FAILURE";
    static final String RTM_SET_STATUS_FAILURE = "RTM_SET_STATUS_FAILURE";
    static final String MFY_TURNOFF_CHOOSE_KVS = "MFY_TURNOFF_CHOOSE_KVS";
    static final String INVALID_FAMILY_GROUP = "INVALID_FAMILY_GROUP";
    /**
     * PROD_CHOOSE_VOLUME and its three suffixed forms are four separate literals.
     */
    static final String PROD_CHOOSE_VOLUME_SUCCESS = "PROD_CHOOSE_VOLUME_SUCCESS";
    static final String PROD_CHOOSE_VOLUME_FAILURE = "PROD_CHOOSE_VOLUME_FAILURE";
    static final String PROD_CHOOSE_VOLUME_UNECESSARY = "PROD_CHOOSE_VOLUME_UNECESSARY";
    static final String PROD_CHOOSE_VOLUME = "PROD_CHOOSE_VOLUME";
    
    static final String CANT_REACH_GIVEN_SERVICE_ID = "CANT_REACH_GIVEN_SERVICE_ID";
    /**
     * NO_DATA_FOUND is separate from NO_DATA_FOR_GIVEN_DATE in the reports block.
     */
    static final String NO_DATA_FOUND = "NO_DATA_FOUND";
    static final String MISSING_ITEM = "MISSING_ITEM";

    // WAY Action Results
    static final String WAY_SW_OPEN_DAY_SUCCEEDED = "WAY_SW_OPEN_DAY_SUCCEEDED";
    /**
     * The WAY_SW_ results pair OPEN_DAY and CLOSE_DAY with SUCCEEDED and FAILED, four entries;
     * POS_SW_LOCK_SCREEN_ACCESS_DENIED below shares only the _SW_ part.
     */
    static final String WAY_SW_CLOSE_DAY_SUCCEEDED = "WAY_SW_CLOSE_DAY_SUCCEEDED";
    static final String WAY_SW_OPEN_DAY_FAILED = "WAY_SW_OPEN_DAY_FAILED";
    static final String WAY_SW_CLOSE_DAY_FAILED = "WAY_SW_CLOSE_DAY_FAILED";
    static final String POS_SW_LOCK_SCREEN_ACCESS_DENIED = "POS_SW_LOCK_SCREEN_ACCESS_DENIED";

    // POS Action Messages ...
    static final String POS_EXECUTING_ACTION = "POS_EXECUTING_ACTION";
    
    static final String OPENING_PRODUCTION_DB = "OPENING_PRODUCTION_DB";
    
    // Register Insert messages
    static final String  PLEASE_WAIT = "PLEASE_WAIT";
    /**
     * Every key from REGISTER_INSERT_VERIFYING_POS_ENABLED to REGISTER_INSERT_FAIL_DEFPOSDATA
     * carries the REGISTER_INSERT_ prefix in name and value; PLEASE_WAIT sits under the same
     * comment without it.
     */
    static final String REGISTER_INSERT_VERIFYING_POS_ENABLED = "REGISTER_INSERT_VERIFYING_POS_ENABLED";
    static final String REGISTER_INSERT_DISABLED = "REGISTER_INSERT_DISABLED";
    static final String REGISTER_INSERT_NO_STO = "REGISTER_INSERT_NO_STO";
    /**
     * The _REM keys each have a counterpart without _REM: TYPE_REGISTER, CONFIRM, and SUCCESS for
     * SUCCESSFULLY_REM, where the wording changes as well.
     */
    static final String REGISTER_INSERT_TYPE_REGISTER_REM = "REGISTER_INSERT_TYPE_REGISTER_REM";
    static final String REGISTER_INSERT_CONFIRM_REM = "REGISTER_INSERT_CONFIRM_REM";
    static final String REGISTER_INSERT_SUCCESSFULLY_REM = "REGISTER_INSERT_SUCCESSFULLY_REM";
    static final String REGISTER_INSERT_NOT_CONTROLLED = "REGISTER_INSERT_NOT_CONTROLLED";
    static final String REGISTER_INSERT_NOT_OFFLINE = "REGISTER_INSERT_NOT_OFFLINE";
    static final String REGISTER_INSERT_TYPE_REGISTER = "REGISTER_INSERT_TYPE_REGISTER";
    static final String REGISTER_INSERT_ALREADY_IN_USE = "REGISTER_INSERT_ALREADY_IN_USE";
    static final String REGISTER_INSERT_UNECESSARY = "REGISTER_INSERT_UNECESSARY";
    static final String REGISTER_INSERT_CONFIRM = "REGISTER_INSERT_CONFIRM";
    static final String REGISTER_INSERT_SUCCESS = "REGISTER_INSERT_SUCCESS";
    static final String REGISTER_INSERT_MUST_INSERT_AT = "REGISTER_INSERT_MUST_INSERT_AT";
    static final String REGISTER_INSERT_VERSION_CONFIRM = "REGISTER_INSERT_VERSION_CONFIRM";
    static final String REGISTER_INSERT_COMM_ERROR = "REGISTER_INSERT_COMM_ERROR";
    static final String REGISTER_INSERT_CANCEL = "REGISTER_INSERT_CANCEL";
    /**
     * Four TRANSF_ keys cover starting, BIN, DAT and BIN_DAT; BIN_DAT is its own entry, not a join
     * of the two before it.
     */
    static final String REGISTER_INSERT_TRANSF_STARTING = "REGISTER_INSERT_TRANSF_STARTING";
    static final String REGISTER_INSERT_TRANSF_BIN = "REGISTER_INSERT_TRANSF_BIN";
    static final String REGISTER_INSERT_TRANSF_DAT = "REGISTER_INSERT_TRANSF_DAT";
    static final String REGISTER_INSERT_TRANSF_BIN_DAT = "REGISTER_INSERT_TRANSF_BIN_DAT";
    /**
     * The FAIL_ keys, CONCURRENT and DEFPOSDATA, are separate from REGISTER_INSERT_COMM_ERROR and
     * REGISTER_INSERT_CANCEL.
     */
    static final String REGISTER_INSERT_FAIL_CONCURRENT = "REGISTER_INSERT_FAIL_CONCURRENT";
    static final String REGISTER_INSERT_CONFIRM_WAIT = "REGISTER_INSERT_CONFIRM_WAIT";
    static final String REGISTER_INSERT_FAIL_DEFPOSDATA = "REGISTER_INSERT_FAIL_DEFPOSDATA";

    // End register Insert
    
    static final String MISSING_HSQL_LIBRARY = "MISSING_HSQL_LIBRARY";
    
    // Failover messages ...
    static final String PST_ALREADY_PRIMARY = "PST_ALREADY_PRIMARY";
    /**
     * The PST_ keys are separate from the FAILOVER_ block near the top, including the
     * FAILOVER_STATUS_PST_ values reached through FAILOVER_STATUS_FAILOVER_ names.
     */
    static final String PST_ANOTHER_PROMOTION_RUNNING = "PST_ANOTHER_PROMOTION_RUNNING";
    static final String PST_PRIMARY_ALREADY_RUNNING = "PST_PRIMARY_ALREADY_RUNNING";
    static final String PST_ERROR_GETTING_FAILOVER_DATA = "PST_ERROR_GETTING_FAILOVER_DATA";
    
    /**
     * FOREIGN_CURRENCY_TENDER_EXCEEDS_DUE and FOREIGN_CURRENCY_INVALID_TENDER_ID are separate from
     * LOGIN_CONFIRMATION_FOREIGN_MODE.
     */
    static final String FOREIGN_CURRENCY_TENDER_EXCEEDS_DUE = "FOREIGN_CURRENCY_TENDER_EXCEEDS_DUE";
    static final String FOREIGN_CURRENCY_INVALID_TENDER_ID = "FOREIGN_CURRENCY_INVALID_TENDER_ID";

    //RFM Pck Files Chooser
    static final String RES_RFM_PCK_CHOOSER_STORE_ID = "RES_RFM_PCK_CHOOSER_STORE_ID";
    /**
     * Most chooser keys carry RES_ in name and value, but RFM_PCK_CHOOSER_APPLY,
     * RFM_PCK_CHOOSER_NO_FILES and RFM_PCK_CHOOSER_APPLY_FAILED do not;
     * RES_RFM_PCK_CHOOSER_BTN_APPLY and RFM_PCK_CHOOSER_APPLY are two entries.
     */
    static final String RES_RFM_PCK_CHOOSER_STORE_NAME = "RES_RFM_PCK_CHOOSER_STORE_NAME";
    static final String RES_RFM_PCK_CHOOSER_STORE_EFFECTIVE_DATE = "RES_RFM_PCK_CHOOSER_STORE_EFFECTIVE_DATE";
    /**
     * Chooser buttons use BTN_ where the keypad captions use BUTTON_, so they sit outside the
     * RES_BUTTON_ pattern.
     */
    static final String RES_RFM_PCK_CHOOSER_BTN_KVS_SETUP = "RES_RFM_PCK_CHOOSER_BTN_KVS_SETUP";
    static final String RES_RFM_PCK_CHOOSER_BTN_APPLY = "RES_RFM_PCK_CHOOSER_BTN_APPLY";
    static final String RES_RFM_PCK_CHOOSER_SETUP_TITLE = "RES_RFM_PCK_CHOOSER_SETUP_TITLE";
    static final String RFM_PCK_CHOOSER_APPLY = "RFM_PCK_CHOOSER_APPLY";
    static final String RFM_PCK_CHOOSER_NO_FILES = "RFM_PCK_CHOOSER_NO_FILES";
    static final String RES_RFM_PCK_CHOOSER_PCK_INFO = "RES_RFM_PCK_CHOOSER_PCK_INFO";
    /**
     * RECALL_ORDER_INPROGRESS and RECALL_ORDER_CLOSED sit in the chooser block but share none of
     * its prefix; INPROGRESS is one word, as in the CURRENT_TRANSACTION_ keys.
     */
    static final String RECALL_ORDER_INPROGRESS = "RECALL_ORDER_INPROGRESS";
    static final String RECALL_ORDER_CLOSED = "RECALL_ORDER_CLOSED";

    static final String RFM_PCK_CHOOSER_APPLY_FAILED = "RFM_PCK_CHOOSER_APPLY_FAILED";

    /**
     * PROD_ORDER_NOT_FOUND is separate from PRODUCT_NOT_FOUND in the scanning block.
     */
    static final String PROD_ORDER_NOT_FOUND = "PROD_ORDER_NOT_FOUND";
    // Reader writer logs
    static final String RW_NOT_CONNECTED         = "RW_NOT_CONNECTED";
    /**
     * Each RW_ key keeps its name as its value; RW_AUTH_TIMEOUT, RW_AUTH_DENIED and
     * RW_AUTH_WRITE_ERROR are separate from RW_AUTH_PAYMENT_ERROR and RW_LAST_AUTH_ERROR.
     */
    static final String RW_NOT_OPENED            = "RW_NOT_OPENED";
    static final String RW_START_SALE_ERROR      = "RW_START_SALE_ERROR";
    static final String RW_REQUESTING_AUTH       = "RW_REQUESTING_AUTH";
    static final String RW_AUTH_PAYMENT_ERROR    = "RW_AUTH_PAYMENT_ERROR";
    static final String RW_CONFIRM_PAYMENT       = "RW_CONFIRM_PAYMENT";
    static final String RW_END_SALE_ERROR        = "RW_END_SALE_ERROR";
    static final String RW_LAST_AUTH_ERROR       = "RW_LAST_AUTH_ERROR";
    static final String RW_TENDER_NOT_SET        = "RW_TENDER_NOT_SET";
    static final String RW_UNKNOWN_HW_TYPE       = "RW_UNKNOWN_HW_TYPE";
    static final String RW_AUTH_TIMEOUT          = "RW_AUTH_TIMEOUT";
    static final String RW_CHECK_ERROR           = "RW_CHECK_ERROR";
    static final String RW_SETDATA_ERROR         = "RW_SETDATA_ERROR";
    static final String RW_AUTH_DENIED           = "RW_AUTH_DENIED";
    static final String RW_NO_CREDIT             = "RW_NO_CREDIT";
    static final String RW_AUTH_WRITE_ERROR      = "RW_AUTH_WRITE_ERROR";
    //END of reader writer  logs
    
    //UI Messages
    static final String CONFIRM_CLOSE_OPEN_ON    =  "CONFIRM_CLOSE_OPEN_ON";
    /**
     * CONFIRM_CLOSE_OPEN_ON and CONFIRM_CLOSE_OPEN_OFF differ only in the last word and are
     * separate entries.
     */
    static final String CONFIRM_CLOSE_OPEN_OFF   =  "CONFIRM_CLOSE_OPEN_OFF";  
    
    // Exchange rate
    static final String EXCHANGE_RATE_CONFIRM_RATE_TEXT = "EXCHANGE_RATE_CONFIRM_RATE_TEXT";    
    /**
     * The EXCHANGE_RATE_CONFIRM_ keys cover rate, date and the plain CONFIRM_TEXT, while DATE_TEXT
     * and VALUE_TEXT below have no CONFIRM; EXCHANGE_RATE_INVALID_DATE is separate from ENTER_DATE
     * and INVALID_DATE_TIME_FORMAT.
     */
    static final String EXCHANGE_RATE_CONFIRM_DATE_TEXT = "EXCHANGE_RATE_CONFIRM_DATE_TEXT";
    static final String EXCHANGE_RATE_CONFIRM_TEXT      = "EXCHANGE_RATE_CONFIRM_TEXT";
    static final String EXCHANGE_RATE_DATE_TEXT         = "EXCHANGE_RATE_DATE_TEXT";
    static final String EXCHANGE_RATE_VALUE_TEXT        = "EXCHANGE_RATE_VALUE_TEXT";
    static final String EXCHANGE_RATE_PROBLEM           = "EXCHANGE_RATE_PROBLEM";
    static final String EXCHANGE_RATE_INVALID_DATE      = "EXCHANGE_RATE_INVALID_DATE";
    
    /**
     * CHANGER_NOT_VALID_FOR_THIS_TENDER begins with CHANGER, not CHANGE_, so a search on the
     * CHANGE_ prefix misses it.
     */
    static final String CHANGER_NOT_VALID_FOR_THIS_TENDER = "CHANGER_NOT_VALID_FOR_THIS_TENDER";
    
    /**
     * ERROR_LOCKING_COD and ERROR_LOCKING_COD_DEDICATED are two literals, and ERROR_SET_COD,
     * ROUTED_COD and SELECT_COD below are three more separate entries.
     */
    static final String ERROR_LOCKING_COD = "ERROR_LOCKING_COD";
    static final String ERROR_LOCKING_COD_DEDICATED = "ERROR_LOCKING_COD_DEDICATED";    
    static final String ERROR_SET_COD = "ERROR_SET_COD";
    static final String ROUTED_COD = "ROUTED_COD";
    static final String SELECT_COD = "SELECT_COD";
    
    static final String PICTURE_REQUEST_ERROR    = "PICTURE_REQUEST_ERROR";
    /**
     * CONFIRM_TIME_OF_DAY_CHANGE, CHOOSE_TIME_OF_DAY and UPDATE_TIME_OF_DAY_FAIL put TIME_OF_DAY
     * mid-name, while the four keys after them start with it.
     */
    static final String CONFIRM_TIME_OF_DAY_CHANGE = "CONFIRM_TIME_OF_DAY_CHANGE";
    static final String CHOOSE_TIME_OF_DAY = "CHOOSE_TIME_OF_DAY";
    static final String UPDATE_TIME_OF_DAY_FAIL = "UPDATE_TIME_OF_DAY_FAIL";   
    static final String TIME_OF_DAY_AUTO_TRANSITION = "TIME_OF_DAY_AUTO_TRANSITION";
    /**
     * TIME_OF_DAY_BREAKFAST_LUNCH is a separate entry, not built from TIME_OF_DAY_BREAKFAST and
     * TIME_OF_DAY_LUNCH.
     */
    static final String TIME_OF_DAY_BREAKFAST = "TIME_OF_DAY_BREAKFAST";
    static final String TIME_OF_DAY_LUNCH = "TIME_OF_DAY_LUNCH";
    static final String TIME_OF_DAY_BREAKFAST_LUNCH = "TIME_OF_DAY_BREAKFAST_LUNCH";
    /**
     * OVERRIDE_BOOTH and OVERRIDE_BOOTH_TITLE are separate entries.
     */
    static final String OVERRIDE_BOOTH = "OVERRIDE_BOOTH"; 
    static final String OVERRIDE_BOOTH_TITLE = "OVERRIDE_BOOTH_TITLE";
    /**
     * UPDT_TABLET shortens UPDATE in both name and value, so a search on UPDATE_ misses it; the
     * repository entry must match this value exactly.
     */
    static final String UPDT_TABLET                = "UPDT_TABLET";
}
