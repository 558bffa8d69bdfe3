/*
 * Declares the configuration vocabulary for a display service: section names, parameter key
 * strings, and default values for many of those keys. Keys are camel-case strings, and a default,
 * where one exists, usually sits right after its key with a _DEFAULT suffix and a value of the
 * matching Java type (int, boolean or String). Nothing here binds a key to a section; that pairing
 * depends on how callers look them up.
 */
package com.selsavia.arch.services.kvs.main;

/**
 * Every field is a compile-time constant except MULTI_ORDER_COLORS, so Java inlines the values
 * into the classes that read them, and changing one needs those classes recompiled too.
 */
public interface IKvsParameter {
	
	/**
	 * Section name, as distinct from the PARAM_ keys that follow it.
	 */
	public static final String SECTION_USER_INTERFACE = "UserInterface";
	public static final String PARAM_PRESENTATION_TYPE = "presentationType";
	public static final String PARAM_WALL_PAPER = "wallPaper";

	public static final String PARAM_FRONT_COLOR_DEFAULT = "frontColorDefault";
	public static final String PARAM_FRONT_COLOR_UNDO = "frontColorUndo";
	public static final String PARAM_FRONT_COLOR_SERVED = "frontColorServed";
	public static final String PARAM_FRONT_COLOR_TENDER = "frontColorTender";
	public static final String PARAM_FRONT_COLOR_VOIDED = "frontColorVoided";
	public static final String PARAM_FRONT_COLOR_AFTER_FIRST_THRESHOLD = "frontColorAfterFirstThreshold";
	public static final String PARAM_FRONT_COLOR_AFTER_SECOND_THRESHOLD = "frontColorAfterSecondThreshold";
	public static final String PARAM_FRONT_COLOR_SKIPCAR = "frontColorSkipCar";
	public static final String PARAM_FRONT_COLOR_CHG_AFTERSERVED = "frontColorChgAfterServed";

	public static final String PARAM_BACK_COLOR_DEFAULT = "backColorDefault";
	public static final String PARAM_BACK_COLOR_UNDO = "backColorUndo";
	public static final String PARAM_BACK_COLOR_SEPLINE = "backColorSepLine";
	public static final String PARAM_BACK_COLOR_SERVED = "backColorServed";
	public static final String PARAM_BACK_COLOR_VOIDED = "backColorVoided";
	public static final String PARAM_BACK_COLOR_GRILLED = "backColorGrilled";
	public static final String PARAM_BACK_COLOR_AFTER_FIRST_THRESHOLD = "backColorAfterFirstThreshold";
	public static final String PARAM_BACK_COLOR_AFTER_SECOND_THRESHOLD = "backColorAfterSecondThreshold";
	public static final String PARAM_BACK_COLOR_SKIPCAR = "backColorSkipCar";
	public static final String PARAM_BACK_COLOR_CHG_AFTERSERVED = "backColorChgAfterServed";
	/**
	 * Unlike the keys above it, this holds a value, an upper-case color name, and has no matching
	 * PARAM_BACK_COLOR_AFTER_THRESHOLD key.
	 */
	public static final String PARAM_BACK_COLOR_AFTER_THRESHOLD_DEFAULT = "RED";
	
	public static final String PARAM_FOOTER_FRONTCOLOR = "cellFooterFrontColor";
	/**
	 * Footer defaults are upper-case color names in the same form as the header defaults below.
	 */
	public static final String PARAM_FOOTER_FRONTCOLOR_DEFAULT = "WHITE";
	public static final String PARAM_FOOTER_BACKCOLOR = "cellFooterBackColor";
	public static final String PARAM_FOOTER_BACKCOLOR_VOIDED = "cellFooterBackColorVoided";
	public static final String PARAM_FOOTER_FRONTCOLOR_VOIDED = "cellFooterFrontColorVoided";
	public static final String PARAM_FOOTER_BACKCOLOR_SKIPCAR = "cellFooterBackColorSkipCar";
	public static final String PARAM_FOOTER_FRONTCOLOR_SKIPCAR = "cellFooterFrontColorSkipCar";
	public static final String PARAM_FOOTER_BACKCOLOR_DEFAULT = "GRAY";

	public static final String PARAM_HEADER_COLOR = "cellHeaderColor";
	public static final String PARAM_HEADER_COLOR_DEFAULT = "ORANGE";
	public static final String PARAM_HEADER_SELECTED_COLOR = "cellHeaderSelectedColor";
	public static final String PARAM_HEADER_SELECTED_COLOR_DEFAULT = "YELLOW";
	public static final String PARAM_HEADER_FRONTCOLOR = "cellHeaderFrontColor";
	public static final String PARAM_HEADER_FRONTCOLOR_DEFAULT = "BLACK";
	
	public static final String PARAM_RUNNER_BOX_FOCUS_COLOR = "runnerBoxFocusColor";
	public static final String PARAM_RUNNER_BOX_HELD_COLOR = "runnerBoxHeldColor";
	public static final String PARAM_RUNNER_BOX_PRIORITY_COLOR = "runnerBoxPriorityColor";
	public static final String PARAM_RUNNER_BOX_HEADER_PENDING_COLOR = "runnerBoxHeaderPendingColor";
	public static final String PARAM_RUNNER_BOX_HEADER_SERVED_COLOR = "runnerBoxHeaderServedColor";

	public static final String PARAM_COUNTRY_ID = "countryId";
	public static final String PARAM_LANGUAGE = "language";
	public static final String PARAM_VARIANT = "variant";

	public static final String PARAM_MULTIORDER_ODD = "multiOrderOdd";
	public static final String PARAM_MULTIORDER_EVEN = "multiOrderEven";
	/**
	 * Indexed so that an even number selects element 0 and an odd one element 1, e.g. 3 % 2 = 1
	 * gives multiOrderOdd; swapping the two elements would invert the alternation. The array
	 * itself is not a compile-time constant.
	 */
	public static final String MULTI_ORDER_COLORS[] = {PARAM_MULTIORDER_EVEN,PARAM_MULTIORDER_ODD};

	public static final String PARAM_BACK_IMAGE_DEFAULT = "backImageDefault";
	public static final String PARAM_BACK_IMAGE_HELD = "backImageHeld";
	public static final String PARAM_BACK_IMAGE_INPROGRESS = "backImageInProgress";
	public static final String PARAM_BACK_IMAGE_PAID = "backImagePaid";
	public static final String PARAM_BACK_IMAGE_SERVED = "backImageServed";

	public static final String PARAM_HEIGHT = "height";
	/**
	 * Numeric defaults are ints while their keys are strings, so the value read for a key must be
	 * parsed before it can replace the default.
	 */
	public static final int PARAM_HEIGHT_DEFAULT = 600;
	public static final String PARAM_WIDTH = "width";
	public static final int PARAM_WIDTH_DEFAULT = 800;
	
	public static final String PARAM_ENABLE_DRAG_AND_DROP = "enableDragAndDrop";
	
	public static final String PARAM_HORIZONTAL_POS = "horizontalPos";

	public static final String PARAM_ROWS = "rows";
	public static final int PARAM_ROWS_DEFAULT = 2;
	public static final String PARAM_COLUMNS = "columns";
	public static final int PARAM_COLUMNS_DEFAULT = 7;
	public static final String PARAM_NUM_BUN_CELLS = "bunCells";
	public static final String PARAM_NUM_BUN_LINES = "bunLines";
	public static final String PARAM_NUM_HELD_CELLS = "heldCells";
	/**
	 * Default of 3 for the heldCells key; bunCells and bunLines have no default declared here.
	 */
	public static final int PARAM_NUM_HELD_CELLS_DEFAULT = 3;
	
	public static final String PARAM_FONT = "font";
	/**
	 * Packs family, style and point size into one dash-separated string.
	 */
	public static final String PARAM_FONT_DEFAULT = "Arial-BOLD-11";
	public static final String PARAM_BLINK_DELAY = "blinkDelay";
	public static final int PARAM_BLINK_DELAY_DEFAULT = 500;
	public static final String PARAM_TIME_TO_RESET_CURSOR = "timeToResetCursor";
	public static final String PARAM_SHOW_CLOSE_BUTTON = "showCloseButton";
	public static final boolean PARAM_SHOW_CLOSE_BUTTON_DEFAULT = false;
	public static final String PARAM_SHOW_CURSOR = "showCursor";
	public static final boolean PARAM_SHOW_CURSOR_DEFAULT = false;
	public static final String PARAM_HEADER_HEIGHT = "headerHeight";
	/**
	 * Serves the headerHeight key above but is named with a KVS_ prefix instead of the _DEFAULT
	 * suffix, so a search on that suffix misses it; the same holds for KVS_HEADER_FONT_SIZE.
	 */
	public static final int KVS_HEADER_HEIGHT = 24;
	public static final String PARAM_HEADER_FONT_SIZE = "headerFontSize";
	public static final int KVS_HEADER_FONT_SIZE = 14;
	public static final String PARAM_FIRST_THRESHOLD = "firstThreshold";
	/**
	 * The two threshold defaults keep first below second (30 < 60), matching the order implied by
	 * the after-first and after-second color keys.
	 */
	public static final int PARAM_FIRST_THRESHOLD_DEFAULT = 30;
	public static final String PARAM_SECOND_THRESHOLD = "secondThreshold";
	public static final int PARAM_SECOND_THRESHOLD_DEFAULT = 60;
	public static final String PARAM_TOTALIZATOR_POSITION = "totalizatorCell";
	public static final int PARAM_TOTALIZATOR_POSITION_DEFAULT = 0;
	public static final String PARAM_DISPLAY_SALETYPE = "displaySaleType";	
	public static final boolean PARAM_DISPLAY_SALETYPE_DEFAULT = false;

	public static final String PARAM_DISPLAY_ORDER_AMOUNT = "displayOrderAmount";

	public static final String PARAM_LINE_HEIGHT_FACTOR = "lineHeightFactor";
	/**
	 * Kept as the string "100", unlike the int defaults, so a reader must parse it before using it
	 * as a number.
	 */
	public static final String PARAM_LINE_HEIGHT_FACTOR_DEFAULT = "100";

	/**
	 * Shared values rather than keys; the defaults for displayOrderKey and displayMajorMinor below
	 * reuse them.
	 */
	public static final String DISPLAY_ALL = "ALL";
	public static final String DISPLAY_OFF = "OFF";
	
	public static final String PARAM_DISPLAY_ORDER_KEY = "displayOrderKey";
	public static final String PARAM_DISPLAY_ORDER_KEY_DEFAULT = DISPLAY_ALL;

	public static final String PARAM_DISPLAY_MAJOR_MINOR = "displayMajorMinor";
	public static final String PARAM_DISPLAY_MAJOR_MINOR_DEFAULT = DISPLAY_OFF;
	
	public static final String PARAM_MASK_ORDER_NUMBERS = "maskOrderNumbers";
	public static final boolean PARAM_MASK_ORDER_NUMBERS_DEFAULT = false;
	
	public static final String PARAM_DISPLAY_SERVICE_NUMBER = "displayServiceNumber";
	public static final boolean PARAM_DISPLAY_SERVICE_NUMBER_DEFAULT = true;
	
	public static final String PARAM_UNBOUND_ITEM = "unboundItem";
	public static final String PARAM_BLINK_CHG_ITEM = "blinkChgItem";
	public static final String PARAM_SPACES_BEFORE_DESCRIPTION = "spacesBeforeDescription";
	public static final String PARAM_IGNORE_DISPLAY_ORDER = "ignoreDisplayOrder";
	public static final String PARAM_KVS_NPS_VIEW_CUSTOMIZER = "kvsNPSViewCustomizer";

	public static final String PARAM_USE_RECALLER_ID = "useRecallerId";
	
	/**
	 * Same strings as DISPLAY_OFF and DISPLAY_ALL; as interned compile-time constants they compare
	 * equal even with ==.
	 */
	public static final String PARAM_RECALL_OFF = "OFF";
	public static final String PARAM_RECALL_ALL = "ALL";

	/**
	 * Second section name, declared among the keys like the first.
	 */
	public static final String SECTION_WAYOFWORK = "WayOfWork";
	
	public static final String PARAM_PRINT_RECEIPT_ON_SERVE = "printReceiptOnServe";
	/**
	 * Spelled with a leading capital, unlike the other keys, so it must be copied exactly as
	 * written.
	 */
	public static final String PARAM_BUMP_ONLY_FIRST = "BumpOnlyFirst";

	public static final String PARAM_VIEW_MODES = "viewModes";
	
	/**
	 * Third section name; the date-time format key follows it.
	 */
	public static final String SECTION_LOCALIZATION = "Localization";
 
	public static final String PARAM_DATE_TIME_FORMAT = "dateTimeFormat";
	
	public static final String PARAM_BLINK_PROMO_ITEM = "blinkPromoItem";
}
