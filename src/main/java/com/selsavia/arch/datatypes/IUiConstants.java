/*
 * Collects the constants the frame shares, all implicitly public static final because they are
 * interface fields: three int dialog kinds, a fixed sale-panel line count, and many String keys
 * naming settings. Most keys come in groups per screen element, such as border flag, border color,
 * transparency, background, foreground and font. Each key's String value, not the constant's name,
 * is the text callers pass on, so editing a value changes every place that uses it.
 */
package com.selsavia.arch.datatypes;

/**
 * Defines any constants used by frame. 
 */
public interface IUiConstants
{
  /**
   * The dialog kinds are the distinct ints 0, 1 and 2; keep them unique so one kind can be told
   * from another.
   */
  public static final int DIALOG_MESSAGE = 0;
  public static final int DIALOG_YESNO = 1;
  public static final int DIALOG_CHOICE = 2;
  /**
   * A plain count of 14, not a settings key like the Strings that follow.
   */
  public static final int LINES_QUANTITY_IN_SALE_PANEL = 14;
  /**
   * These two values are capitalized, unlike the camelCase setting keys that follow them.
   */
  public static final String USER_INTERFACE_SECTION = "UserInterface";
  public static final String GRILL_SECTION = "Grill";
  public static final String DRIVER = "driver";
  public static final String IMAGES_SOURCE = "imagesSource";
  public static final String IMAGES_RESOLUTION = "imagesResolution";
  public static final String ICON_NOT_INIT = "nonInitIcon";
  public static final String ICON_OPEN = "openIcon";
  public static final String ICON_OPERATOR = "operatorIcon";
  public static final String ICON_CLOSED = "closedIcon";
  public static final String ICON_TIME_BLOCKED = "timeBlockedIcon";
  /**
   * Its value is operatorTimeBlockedIcon; that text, not the constant's own name, is what any
   * caller receives.
   */
  public static final String ICON_OPERATOR_BLOKED = "operatorTimeBlockedIcon";
  public static final String ICON_DRAWER_OPEN = "drawerOpenIcon";
  public static final String ICON_DRAWER_CLOSED = "drawerClosedIcon";
  public static final String SHOW_CANCELED_ITEMS = "showCanceledItems";
  public static final String SHOW_ZERO_PRICES = "showZeroPrices";
  public static final String SHOW_CURSOR = "showCursor";
  public static final String SHOW_CLOSE_BUTTON = "showCloseButton";
  public static final String ENABLE_DRAG_AND_DROP = "enableDragAndDrop";
  public static final String SCREEN_TIMEOUT = "screenTimeout";
  public static final String FRAME_WIDTH = "frameWidth";
  public static final String FRAME_HEIGHT = "frameHeight";
  public static final String FRAME_TITLE_BACKGROUND = "frameTitleBackground";
  public static final String FRAME_TITLE_FOREGROUND = "frameTitleForeground";
  public static final String FRAME_TITLE_FONT = "frameTitleFont";
  public static final String MAIN_SCREEN_NUMBER = "mainScreenNumber";
  /**
   * Sale-panel keys are a border flag and color, transparency, background, font, a selected
   * background and foreground pair, and a direction.
   */
  public static final String SHOW_SALE_PANEL_BORDER = "showSalePanelBorder";
  public static final String SALE_PANEL_BORDER_COLOR = "salePanelBorderColor";
  public static final String SALE_PANEL_TRANSPARENCY = "salePanelTransparency";
  public static final String SALE_PANEL_BACKGROUND = "salePanelBackground";
  public static final String SALE_PANEL_FONT = "salePanelFont";
  public static final String SALE_PANEL_SELECTED_BACKGROUND = "salePanelSelectedBackground";
  public static final String SALE_PANEL_SELECTED_FOREGROUND = "salePanelSelectedForeground";
  public static final String SALE_PANEL_DIRECTION = "salePanelDirection";
  public static final String CANCELLED_ITEM_FONT = "cancelledItemFont";
  /**
   * The util panel has only border flag, border color, transparency and background keys, with no
   * font or foreground.
   */
  public static final String SHOW_UTIL_PANEL_BORDER = "showUtilPanelBorder";
  public static final String UTIL_PANEL_BORDER_COLOR = "utilPanelBorderColor";
  public static final String UTIL_PANEL_TRANSPARENCY = "utilPanelTransparency";
  public static final String UTIL_PANEL_BACKGROUND = "utilPanelBackground";
  /**
   * Besides the usual six keys, the message indicator adds an alert background and foreground
   * pair.
   */
  public static final String SHOW_MESSAGE_INDICATOR_BORDER = "showMessageIndicatorBorder";
  public static final String MESSAGE_INDICATOR_BORDER_COLOR = "messageIndicatorBorderColor";
  public static final String MESSAGE_INDICATOR_TRANSPARENCY = "messageIndicatorTransparency";
  public static final String MESSAGE_INDICATOR_FONT = "messageIndicatorFont";
  public static final String MESSAGE_INDICATOR_BACKGROUND = "messageIndicatorBackground";
  public static final String MESSAGE_INDICATOR_FOREGROUND = "messageIndicatorForeground";
  public static final String MESSAGE_INDICATOR_ALERT_BACKGROUND = "messageIndicatorAlertBackground";
  public static final String MESSAGE_INDICATOR_ALERT_FOREGROUND = "messageIndicatorAlertForeground";
  //stored orders indicator
  public static final String SHOW_STORED_ORDERS_INDICATOR_BORDER = "showStoredOrdersIndicatorBorder";
  /**
   * Stored-orders indicator keys repeat the six-key pattern of border flag, border color,
   * transparency, background, font and foreground.
   */
  public static final String STORED_ORDERS_INDICATOR_BORDER_COLOR = "storedOrdersIndicatorBorderColor";
  public static final String STORED_ORDERS_INDICATOR_TRANSPARENCY = "storedOrdersIndicatorTransparency";
  public static final String STORED_ORDERS_INDICATOR_BACKGROUND = "storedOrdersIndicatorBackground";
  public static final String STORED_ORDERS_INDICATOR_FONT = "storedOrdersIndicatorFont";
  public static final String STORED_ORDERS_INDICATOR_FOREGROUND = "storedOrdersIndicatorForeground";
  //quantity indicator
  public static final String SHOW_QUANTITY_INDICATOR_BORDER = "showQuantityIndicatorBorder";
  /**
   * Same six keys for the quantity indicator, declared with foreground before font.
   */
  public static final String QUANTITY_INDICATOR_BORDER_COLOR = "quantityIndicatorBorderColor";
  public static final String QUANTITY_INDICATOR_TRANSPARENCY = "quantityIndicatorTransparency";
  public static final String QUANTITY_INDICATOR_BACKGROUND = "quantityIndicatorBackground";
  public static final String QUANTITY_INDICATOR_FOREGROUND = "quantityIndicatorForeground";
  public static final String QUANTITY_INDICATOR_FONT = "quantityIndicatorFont";
  //size indicator
  public static final String SHOW_SIZE_INDICATOR_BORDER = "showSizeIndicatorBorder";
  /**
   * The size indicator uses the same six keys in the same order as the quantity indicator.
   */
  public static final String SIZE_INDICATOR_BORDER_COLOR = "sizeIndicatorBorderColor";
  public static final String SIZE_INDICATOR_TRANSPARENCY = "sizeIndicatorTransparency";
  public static final String SIZE_INDICATOR_BACKGROUND = "sizeIndicatorBackground";
  public static final String SIZE_INDICATOR_FOREGROUND = "sizeIndicatorForeground";
  public static final String SIZE_INDICATOR_FONT = "sizeIndicatorFont";

  /**
   * The order timer has a font, a foreground and an alert foreground; date-time and cashier info
   * each have only a font and a foreground.
   */
  public static final String ORDER_TIMER_FONT = "orderTimerFont";
  public static final String ORDER_TIMER_FOREGROUND = "orderTimerForeground";
  public static final String ORDER_TIMER_ALERT_FOREGROUND = "orderTimerAlertForeground";
  public static final String DATE_TIME_FONT = "dateTimeFont";
  public static final String DATE_TIME_FOREGROUND = "dateTimeForeground";
  public static final String CASHIER_INFO_FONT = "cashierInfoFont";
  public static final String CASHIER_INFO_FOREGROUND = "cashierInfoForeground";

  /**
   * Double crew keys cover status, font, panel transparency and backgrounds including a served
   * variant, and up and down button text and background.
   */
  public static final String DOUBLE_CREW_STATUS = "doubleCrewStatus";
  public static final String DOUBLE_CREW_FONT = "doubleCrewFont";
  public static final String DOUBLE_CREW_PANEL_TRANSPARENCY = "doubleCrewPanelTransparency";
  public static final String DOUBLE_CREW_PANEL_BACKGROUND = "doubleCrewPanelBackground";
  public static final String DOUBLE_CREW_PANEL_BACKGROUND_SERVED = "doubleCrewPanelBackgroundServed";
  public static final String DOUBLE_CREW_BUTTON_TEXT_UP = "doubleCrewButtonTextUp";
  public static final String DOUBLE_CREW_BUTTON_TEXT_DN = "doubleCrewButtonTextDn";
  public static final String DOUBLE_CREW_BUTTON_BG_UP = "doubleCrewButtonBgUp";
  public static final String DOUBLE_CREW_BUTTON_BG_DN = "doubleCrewButtonBgDn";
  /**
   * Only key names are given for the order limits, the auto-bump limit and the reboot restore; no
   * defaults are set here, unlike the keypad digit limit below.
   */
  public static final String DOUBLE_CREW_MAX_ORDER_LOCAL = "doubleCrewMaxOrderLocal";
  public static final String DOUBLE_CREW_MAX_ORDER_BUMPED = "doubleCrewMaxOrderBumped";
  public static final String DOUBLE_CREW_AUTO_BUMP_LIMIT = "doubleCrewAutoBumpLimit";
  public static final String DOUBLE_CREW_RESTORE_ORDERS_ON_REBOOT = "doubleCrewRestoreOrdersOnReboot";
  
  /**
   * Done, cancel and clear images each have a normal key and a pressed key.
   */
  public static final String BACKGROUND_IMAGE = "backgroundImage";
  public static final String DONE_IMAGE = "doneImage";
  public static final String CANCEL_IMAGE = "cancelImage";
  public static final String CLEAR_IMAGE = "clearImage";
  public static final String PRESSED_DONE_IMAGE = "pressedDoneImage";
  public static final String PRESSED_CANCEL_IMAGE = "pressedCancelImage";
  public static final String PRESSED_CLEAR_IMAGE = "pressedClearImage";  
  
  public static final String KEYPAD_DIGIT_LIMIT = "keypadDigitLimit";
  /**
   * Default for keypadDigitLimit, held as the String 9 rather than an int.
   */
  public static final String KEYPAD_DIGIT_LIMIT_DEFAULT = "9";
  /**
   * The values are defaultFontName and defaultFontSizeModifier, longer than the constant names
   * FONT and FONT_SIZE_MODIFIER suggest.
   */
  public static final String FONT = "defaultFontName";
  public static final String FONT_SIZE_MODIFIER = "defaultFontSizeModifier";
}
