/*
 * Loads the Swing look of the point-of-sale screen from one configuration section, in the
 * constructor, into typed fields: colors through ColorDB, fonts through Font.decode, and integers,
 * booleans, texts and dimensions through the section's own readers. Other code then reads those
 * fields through plain getters, while a few getters (canceled items, main screen number, crew area
 * hiding, double crew status, background image) read their source again on every call. Once
 * everything is loaded, the constructor picks a frame size from the simulator's per-POS size or
 * from the configured width and height. updateFrameDimension then scales every non-final font
 * field by the height ratio and resizes the frameDimension object that UiSizes also holds.
 * Parameter keys and other texts are encoded constants that toChars and decode turn into strings
 * while the class initializes, and the constructor also stores the main screen number in the
 * session context when none is there yet.
 */
package com.selsavia.pos.presentation.view.shared;

import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.exception.unrecoverable.UiLoadingException;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.product.ColorDB;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.presentation.model.SystemModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/*
 * This is intended to hold Swing specific configurations.
 */
public final class PosUiConfiguration {
    public static final String AUTO_INVERTED_SUFFIX = decode(toChars(""));
    /**
     * Serves both as the fallback images resolution and as the size that the configured frame
     * width and height are compared with; when both match it and no simulation size applies, the
     * constructor skips the font rescale, since the factor would be exactly 1.
     */
    private static final Dimension DEFAULT_DIMENSION = new Dimension(800, 600);
    /**
     * Order detail flags, each a distinct power of two, so that any subset fits in one int;
     * getOrderDetails returns such a combination, and callers test a part with a bitwise AND.
     */
    public static final int ORDER_DETAILS_ID = 1;
    public static final int ORDER_DETAILS_MAJOR = 2;
    public static final int ORDER_DETAILS_SIDE = 4;
    public static final int ORDER_DETAILS_SPECIAL = 8;
    public static final int ORDER_DETAILS_FOOTER = 16;
    /**
     * All five flags combined, 1|2|4|8|16 = 31; parseOrderDetails returns this when the order
     * details parameter is absent, so every part is shown by default.
     */
    private static final int ORDER_DETAILS_ALL = ORDER_DETAILS_ID | ORDER_DETAILS_MAJOR | ORDER_DETAILS_SIDE | ORDER_DETAILS_SPECIAL | ORDER_DETAILS_FOOTER;
    /**
     * Names searched for in the order details parameter text; entry i pairs with entry i of
     * ORDER_DETAILS_VALUES, so the two arrays must keep the same length and the same order.
     */
    private static final String[] ORDER_DETAILS_NAMES = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")) };
    private static final int[] ORDER_DETAILS_VALUES = { ORDER_DETAILS_ID, ORDER_DETAILS_MAJOR, ORDER_DETAILS_SIDE, ORDER_DETAILS_SPECIAL, ORDER_DETAILS_FOOTER };
    /**
     * Keys into the user interface section, one per setting; each is decoded from its encoded text
     * while the class initializes, so every key is ready before any constructor runs.
     */
    private static final String OPEN_CHOICE_FG_COLOR = decode(toChars(""));
    private static final String SALE_PANEL_HEADER_CELLS = decode(toChars(""));
    private static final String CREW_PANEL_AUTO_SERVE_MAX_TTS = decode(toChars(""));
    private static final String SALE_LINE_TOTAL_SPACES_BEFORE_DESCRIPTION = decode(toChars(""));
    private static final String DOUBLE_CREW_PANEL_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String MESSAGE_INDICATOR_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String SHOW_CLOSE_BUTTON = decode(toChars(""));
    private static final String SHOW_RESTART_BUTTON = decode(toChars(""));
    private static final String MESSAGE_INDICATOR_ALERT_FOREGROUND_PARAM = decode(toChars(""));
    private static final String CANCELLED_ITEM_FONT_PARAM = decode(toChars(""));
    private static final String SHOW_STORED_ORDERS_INDICATOR_BORDER_PARAM = decode(toChars(""));
    private static final String UTIL_PANEL_BACKGROUND_PARAM = decode(toChars(""));
    private static final String OPEN_ICON_PARAM = decode(toChars(""));
    public static final String SALE_PANEL_DIRECTION_PARAM = decode(toChars(""));
    private static final String SALE_PANEL_NPS_VIEW_CUSTOMIZER = decode(toChars(""));
    private static final String SALE_PANEL_HEADER_CUSTOMIZER = decode(toChars(""));
    private static final String SALE_PANEL_HEADER_BACKGROUND_COLOR = decode(toChars(""));
    private static final String SALE_PANEL_HEADER_FOREGROUND_COLOR = decode(toChars(""));
    private static final String SHOW_ZERO_PRICES_PARAM = decode(toChars(""));
    private static final String OPERATOR_TIME_BLOCKED_ICON_PARAM = decode(toChars(""));
    private static final String FRAME_TITLE_FONT_PARAM = decode(toChars(""));
    private static final String FRAME_HEIGHT_PARAM = decode(toChars(""));
    private static final String FRAME_WIDTH_PARAM = decode(toChars(""));
    private static final String FRAME_HORIZONTAL_POS = decode(toChars(""));
    private static final String FRAME_VERTICAL_POS = decode(toChars(""));
    private static final String MESSAGE_INDICATOR_BACKGROUND_PARAM = decode(toChars(""));
    private static final String QUANTITY_INDICATOR_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String SIZE_INDICATOR_FONT_PARAM = decode(toChars(""));
    private static final String IMAGES_SOURCE_PARAM = decode(toChars(""));
    private static final String MESSAGE_INDICATOR_ALERT_BACKGROUND_PARAM = decode(toChars(""));
    private static final String MESSAGE_INDICATOR_FONT_PARAM = decode(toChars(""));
    private static final String FRAME_TITLE_FOREGROUND_PARAM = decode(toChars(""));
    private static final String CLOSE_BUTTON_FOREGROUND_COLOR = decode(toChars(""));
    private static final String CLOSE_BUTTON_BACKGROUND_COLOR = decode(toChars(""));
    private static final String SHOW_CURSOR_PARAM = decode(toChars(""));
    private static final String OPERATOR_ICON_PARAM = decode(toChars(""));
    private static final String SALE_PANEL_FONT_PARAM = decode(toChars(""));
    private static final String SALE_PANEL_BACKGROUND_PARAM = decode(toChars(""));
    private static final String SALE_PANEL_GROUP_LINE_COLOR_PARAM = decode(toChars(""));
    private static final String DRAWER_CLOSE_ICON_PARAM = decode(toChars(""));
    private static final String TIME_BLOCKED_ICON_PARAM = decode(toChars(""));
    private static final String DOUBLE_CREW_BUTTON_TEXT_DN_PARAM = decode(toChars(""));
    private static final String MESSAGE_INDICATOR_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String CLOSED_ICON_PARAM = decode(toChars(""));
    private static final String NON_INIT_ICON_PARAM = decode(toChars(""));
    private static final String UTIL_PANEL_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String FRAME_TITLE_BACKGROUND_PARAM = decode(toChars(""));
    private static final String SALE_PANEL_SELECTED_FOREGROUND_PARAM = decode(toChars(""));
    private static final String DOUBLE_CREW_FONT_PARAM = decode(toChars(""));
    private static final String QUANTITY_INDICATOR_FOREGROUND_PARAM = decode(toChars(""));
    private static final String SIZE_INDICATOR_FOREGROUND_PARAM = decode(toChars(""));
    private static final String DOUBLE_CREW_BUTTON_TEXT_UP_PARAM = decode(toChars(""));
    private static final String SHOW_QUANTITY_INDICATOR_BORDER_PARAM = decode(toChars(""));
    private static final String SHOW_SALE_PANEL_BORDER_PARAM = decode(toChars(""));
    private static final String DOUBLE_CREW_BUTTON_BG_DN_PARAM = decode(toChars(""));
    private static final String DOUBLE_CREW_BUTTON_BG_UP_PARAM = decode(toChars(""));
    private static final String DRAWER_OPEN_ICON_PARAM = decode(toChars(""));
    private static final String SIZE_INDICATOR_TRANSPARENCY = decode(toChars(""));
    private static final String STORED_ORDERS_INDICATOR_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String STORED_ORDERS_INDICATOR_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String STORED_ORDERS_INDICATOR_FOREGROUND_PARAM = decode(toChars(""));
    private static final String STORED_ORDERS_INDICATOR_BACKGROUND_PARAM = decode(toChars(""));
    private static final String STORED_ORDERS_INDICATOR_FONT_PARAM = decode(toChars(""));
    private static final String SCREEN_TIMEOUT_PARAM = decode(toChars(""));
    private static final String IMAGES_RESOLUTION_PARAM = decode(toChars(""));
    private static final String SALE_PANEL_SELECTED_BACKGROUND_PARAM = decode(toChars(""));
    private static final String DOUBLE_CREW_PANEL_BACKGROUND_PARAM = decode(toChars(""));
    private static final String SHOW_UTIL_PANEL_BORDER_PARAM = decode(toChars(""));
    private static final String QUANTITY_INDICATOR_BACKGROUND_PARAM = decode(toChars(""));
    private static final String SHOW_SIZE_INDICATOR_BORDER_PARAM = decode(toChars(""));
    private static final String SIZE_INDICATOR_BACKGROUND_PARAM = decode(toChars(""));
    private static final String DOUBLE_CREW_RESTORE_ORDERS_ON_REBOOT_PARAM = decode(toChars(""));
    private static final String SALE_PANEL_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String QUANTITY_INDICATOR_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String MESSAGE_INDICATOR_FOREGROUND_PARAM = decode(toChars(""));
    private static final String QUANTITY_INDICATOR_FONT_PARAM = decode(toChars(""));
    private static final String DOUBLE_CREW_BUTTON_SERVED_CAPTION_PARAM = decode(toChars(""));
    private static final String SALE_PANEL_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String ENABLE_DRAG_AND_DROP_PARAM = decode(toChars(""));
    private static final String UTIL_PANEL_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String DOUBLE_CREW_PANEL_BACKGROUND_SERVED_PARAM = decode(toChars(""));
    private static final String SHOW_MESSAGE_INDICATOR_BORDER_PARAM = decode(toChars(""));
    private static final String SIZE_INDICATOR_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String KEYPAD_DIGIT_LIMIT_PARAM = decode(toChars(""));
    private static final String PICK_LIST_FONT_PARAM = decode(toChars(""));
    private static final String SHOW_POS_ID_INDICATOR_BORDER_PARAM = decode(toChars(""));
    private static final String POS_ID_INDICATOR_BACKGROUND_PARAM = decode(toChars(""));
    private static final String POS_ID_INDICATOR_FOREGROUND_PARAM = decode(toChars(""));
    private static final String POS_ID_INDICATOR_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String POS_ID_INDICATOR_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String POS_ID_INDICATOR_FONT_PARAM = decode(toChars(""));
    private static final String SHOW_MODE_INDICATOR_BORDER_PARAM = decode(toChars(""));
    private static final String MODE_INDICATOR_BACKGROUND_PARAM = decode(toChars(""));
    private static final String MODE_INDICATOR_FOREGROUND_PARAM = decode(toChars(""));
    private static final String MODE_INDICATOR_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String MODE_INDICATOR_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String MODE_INDICATOR_FONT_PARAM = decode(toChars(""));
    private static final String SHOW_ORDER_TIMER_BORDER_PARAM = decode(toChars(""));
    private static final String ORDER_TIMER_BACKGROUND_PARAM = decode(toChars(""));
    private static final String ORDER_TIMER_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String ORDER_TIMER_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String ORDER_TIMER_FOREGROUND_PARAM = decode(toChars(""));
    private static final String ORDER_TIMER_ALERT_FOREGROUND_PARAM = decode(toChars(""));
    private static final String ORDER_TIMER_FONT_PARAM = decode(toChars(""));
    private static final String SHOW_CASHIER_INFO_BORDER_PARAM = decode(toChars(""));
    private static final String CASHIER_INFO_BACKGROUND_PARAM = decode(toChars(""));
    private static final String CASHIER_INFO_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String CASHIER_INFO_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String CASHIER_INFO_FONT_PARAM = decode(toChars(""));
    private static final String CASHIER_INFO_FOREGROUND_PARAM = decode(toChars(""));
    private static final String SHOW_DATE_TIME_BORDER_PARAM = decode(toChars(""));
    private static final String DATE_TIME_BACKGROUND_PARAM = decode(toChars(""));
    private static final String DATE_TIME_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String DATE_TIME_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String DATE_TIME_FOREGROUND_PARAM = decode(toChars(""));
    private static final String DATE_TIME_FONT_PARAM = decode(toChars(""));
    private static final String SHOW_STATUS_ICON_BORDER_PARAM = decode(toChars(""));
    private static final String STATUS_ICON_BACKGROUND_PARAM = decode(toChars(""));
    private static final String STATUS_ICON_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String STATUS_ICON_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String SHOW_DRAWER_ICON_BORDER_PARAM = decode(toChars(""));
    private static final String DRAWER_ICON_BACKGROUND_PARAM = decode(toChars(""));
    private static final String DRAWER_ICON_BORDER_COLOR_PARAM = decode(toChars(""));
    private static final String DRAWER_ICON_TRANSPARENCY_PARAM = decode(toChars(""));
    private static final String DRAWER_ICON_FOREGROUND_PARAM = decode(toChars(""));
    private static final String DRAWER_ICON_FONT_PARAM = decode(toChars(""));
    private static final String SHOW_ITEM_PRICE_BEFORE_TOTAL_PARAM = decode(toChars(""));
    private static final String SHOW_ITEM_PRICE_AFTER_TOTAL_PARAM = decode(toChars(""));
    private static final String CONSOLIDATE_PRICES_ON_VM = decode(toChars(""));
    private static final String EXPLODE_SALE_AFTER_TOTAL = decode(toChars(""));
    private static final String MASK_ORDER_NUMBERS = decode(toChars(""));
    private static final String DOUBLE_CREW_UNDO_ENABLED = decode(toChars(""));
    private static final String ORDER_DETAILS = decode(toChars(""));
    private static final String SHOW_LAST_SALE_HEADER = decode(toChars(""));
    private static final String FC_HIDE_CREW_AREA_DB_CLICK = decode(toChars(""));
    private static final String URGENT_MESSAGE_FOREGROUND_PARAM = decode(toChars(""));
    private static final String URGENT_MESSAGE_BACKGROUND_PARAM = decode(toChars(""));
    private static final String URGENT_MESSAGE_WORKFLOW_PARAM = decode(toChars(""));
    private static final String PICTURE_TRANSPARENCY = decode(toChars(""));
    private static final String SHOW_CANCELED_ITEMS_PARAM = decode(toChars(""));
    private static final String DOUBLE_CREW_STATUS_PARAM = decode(toChars(""));
    /**
     * Public so that other classes can use the same key; here it is read both by
     * getMainScreenNumber and by the constructor when it seeds the session context.
     */
    public static final String MAIN_SCREEN_NUMBER_PARAM = decode(toChars(""));
    public static final String FC_HIDE_CREW_AREA_PARAM = decode(toChars(""));
    /**
     * Stays null when the parameter is absent or not a ColorDB name, because null is passed as the
     * fallback; the same holds for the sale panel header and close button colors, so views must
     * cope with a null color.
     */
    private final Color openChoiceFGColor;
    private final int salePanelHeaderCells;
    private final int crewPanelAutoServeMaxTTS;
    private final int saleLineTotalSpacesBeforeDescription;
    private final boolean doubleCrewPanelTransparency;
    private final Color messageIndicatorBorderColor;
    private final boolean showCloseButton;
    /**
     * Not final because the constructor may switch it on after the first read: a shown close
     * button with no restart parameter at all also shows the restart button.
     */
    private boolean showRestartButton;
    private final Color messageIndicatorAlertForeground;
    /**
     * Font fields are deliberately non-final: updateFrameDimension finds them by reflection and
     * replaces each with a scaled copy, and it skips any final field, so making one final would
     * freeze it at its configured size.
     */
    private Font cancelledItemFont;
    private final boolean showStoredOrdersIndicatorBorder;
    private final Color utilPanelBackground;
    private final String openIcon;
    private final String salePanelDirection;
    private final String salePanelNPSViewCustomizer;
    private final String salePanelHeaderUpdate;
    private final Color salePanelHeaderBackgroundColor;
    private final Color salePanelHeaderForegroundColor;
    private final boolean showZeroPrices;
    private final String operatorTimeBlockedIcon;
    private Font frameTitleFont;
    /**
     * Configured frame size, read once with defaults of 600 and 800; the constructor turns it into
     * a rescale only when it differs from 800x600 and no simulation size applies.
     */
    private final int frameHeight;
    private final int frameWidth;
    private final int frameVerticalPos;
    private final int frameHorizontalPos;
    private final Color messageIndicatorBackground;
    private final Color quantityIndicatorBorderColor;
    private Font sizeIndicatorFont;
    /**
     * Location of images, relative, falling back to strings[7] when the parameter is absent.
     */
    private final String relativeImagesSource;
    private final Color messageIndicatorAlertBackground;
    private Font messageIndicatorFont;
    private final Color frameTitleForeground;
    private final Color closeButtonForegroundColor;
    private final Color closeButtonBackgroundColor;
    private final boolean showCursor;
    private final String operatorIcon;
    private Font salePanelFont;
    private final Color salePanelBackground;
    private final Color salePanelGroupLineColor;
    private final String drawerCloseIcon;
    private final String timeBlockedIcon;
    private final Color doubleCrewButtonTextDn;
    private final boolean messageIndicatorTransparency;
    private final String closedIcon;
    private final String nonInitIcon;
    private final Color utilPanelBorderColor;
    private final Color frameTitleBackground;
    private final Color salePanelSelectedForeground;
    private Font doubleCrewFont;
    private final Color quantityIndicatorForeground;
    private final Color sizeIndicatorForeground;
    private final Color orderTimerAlertForeground;
    private final Color doubleCrewButtonTextUp;
    private final boolean showQuantityIndicatorBorder;
    private final boolean showSalePanelBorder;
    private final Color doubleCrewButtonBgDn;
    private final Color doubleCrewButtonBgUp;
    private final String drawerOpenIcon;
    private final boolean sizeIndicatorTransparency;
    private final boolean storedOrdersIndicatorTransparency;
    private final Color storedOrdersIndicatorBorderColor;
    private final Color storedOrdersIndicatorForeground;
    private final Color storedOrdersIndicatorBackground;
    private Font storedOrdersIndicatorFont;
    /**
     * Held in milliseconds, converted from the seconds value in the section.
     */
    private final long screenTimeout;
    /**
     * May be the very DEFAULT_DIMENSION instance, because parseDimension returns its fallback as
     * is; changing the returned object would also change that constant.
     */
    private final Dimension imagesResolution;
    private final Color salePanelSelectedBackground;
    private final Color doubleCrewPanelBackground;
    private final boolean showUtilPanelBorder;
    private final Color quantityIndicatorBackground;
    private final boolean showSizeIndicatorBorder;
    private final Color sizeIndicatorBackground;
    private final boolean doubleCrewRestoreOrdersOnReboot;
    private final Color salePanelBorderColor;
    private final boolean quantityIndicatorTransparency;
    private final Color messageIndicatorForeground;
    private Font quantityIndicatorFont;
    private final String doubleCrewButtonServedCaption;
    private final boolean salePanelTransparency;
    private final boolean enableDragAndDrop;
    private final boolean utilPanelTransparency;
    private final Color doubleCrewPanelBackgroundServed;
    private final boolean showMessageIndicatorBorder;
    private final Color sizeIndicatorBorderColor;
    /**
     * Starts at 800x600 and is the baseline height for the font scale factor; the same object is
     * passed to UiSizes and resized in place by updateFrameDimension, so the reference is final
     * but its width and height change.
     */
    private final Dimension frameDimension = new Dimension(800, 600);
    private final int keyPadDigitLimit;
    /**
     * Comes from the Swing UIManager defaults rather than the section; since it is a non-final
     * Font field, it is rescaled together with the configured fonts.
     */
    private Font defaultFont;
    private Font pickListFont;
    private final Color posIdIndicatorBackground;
    private final Color posIdIndicatorForeground;
    private final boolean showPosIdIndicatorBorder;
    private final Color posIdIndicatorBorderColor;
    private boolean posIdIndicatorTransparency;
    private Font posIdIndicatorFont;
    private final Color modeIndicatorBackground;
    private final Color modeIndicatorForeground;
    private final boolean showModeIndicatorBorder;
    private final Color modeIndicatorBorderColor;
    private boolean modeIndicatorTransparency;
    private Font modeIndicatorFont;
    private final Color orderTimerBackground;
    private final Color orderTimerForeground;
    private final boolean showOrderTimerBorder;
    private final Color orderTimerBorderColor;
    private boolean orderTimerTransparency;
    private Font orderTimerFont;
    private final Color cashierInfoBackground;
    private final Color cashierInfoForeground;
    private final boolean showCashierInfoBorder;
    private final Color cashierInfoBorderColor;
    private boolean cashierInfoTransparency;
    private Font cashierInfoFont;
    private final Color dateTimeBackground;
    private final Color dateTimeForeground;
    private final boolean showDateTimeBorder;
    private final Color dateTimeBorderColor;
    private boolean dateTimeTransparency;
    private Font dateTimeFont;
    private final Color statusIconBackground;
    private final boolean showStatusIconBorder;
    private final Color statusIconBorderColor;
    private boolean statusIconTransparency;
    private final Color drawerIconBackground;
    private final boolean showDrawerIconBorder;
    private final Color drawerIconBorderColor;
    private boolean drawerIconTransparency;
    private final Color drawerIconForeground;
    private Font drawerIconFont;
    private final boolean showItemPriceBeforeTotal;
    private final boolean showItemPriceAfterTotal;
    private final boolean consolidatePricesOnVm;
    private final boolean explodeSaleAfterTotal;
    private final boolean maskOrderNumbers;
    private final boolean doubleCrewUndoEnabled;
    /**
     * Bit set of ORDER_DETAILS_* flags built by parseOrderDetails, for example 5 for the first and
     * third parts.
     */
    private final int orderDetails;
    private final boolean showLastSaleHeader;
    private final Color urgentMessageForeground;
    private final Color urgentMessageBackground;
    private final String urgentMessageWorkflow;
    /**
     * Result of computePictureTransparency, such as 0.2 for the default percentage of 80.
     */
    private float pictureTransparency;
    /**
     * Built after every font and color is loaded, and must exist before updateFrameDimension runs,
     * since that method calls changeDimension on it.
     */
    private final UiSizes uiSizes;
    private final SystemModel model;
    private final Section userInterfaceSection;
    /**
     * Shared cache, across all instances, of the class that updateFrameDimension compares field
     * types against; it is loaded by name from strings[5] on first use and reused afterwards.
     */
    static Class fontClass;
    public static int guard;
    
    
    
    /**
     * With no parameter, returns every flag (31). Otherwise each name found anywhere in the text
     * adds its flag by OR, so order, separators and repeats make no difference. For example, text
     * holding only the first and third names gives 1|4 = 5. A value that holds none of the names
     * gives 0, which hides every part, unlike an absent value. Matching is by substring, so a name
     * inside a longer word also counts.
     */
    private int parseOrderDetails() {
        String details = this.userInterfaceSection.getParameter(ORDER_DETAILS);
        if (details == null) {
            return ORDER_DETAILS_ALL; 
        } else {
            int result = 0;
            for (int i = 0; i < ORDER_DETAILS_NAMES.length; i++) {
                if (details.indexOf(ORDER_DETAILS_NAMES[i]) >= 0) {
                    result |=ORDER_DETAILS_VALUES[i];
                }
            }
            return result;
        }
    }

    public SystemModel getModel() {
        return this.model;
    }

    public UiSizes getUiSizes() {
        return this.uiSizes;
    }

    public Section getUserInterfaceSection() {
        return this.userInterfaceSection;
    }

    public Font getCancelledItemFont() {
        return this.cancelledItemFont;
    }

    public Font getCashierInfoFont() {
        return this.cashierInfoFont;
    }

    public Color getCashierInfoForeground() {
        return this.cashierInfoForeground;
    }

    /**
     * Configured frame vertical position, 0 when absent; this getter and getHorizontalPos drop the
     * frame prefix from their names.
     */
    public int getVerticalPos() {
        return frameVerticalPos;
    }

    public int getHorizontalPos() {
        return frameHorizontalPos;
    }

    public Font getDateTimeFont() {
        return this.dateTimeFont;
    }

    public Color getDateTimeForeground() {
        return this.dateTimeForeground;
    }

    /**
     * Button background in the down state, blue when absent or not a ColorDB name; the up state
     * falls back to light gray.
     */
    public Color getDoubleCrewButtonBgDn() {
        return this.doubleCrewButtonBgDn;
    }

    public Color getDoubleCrewButtonBgUp() {
        return this.doubleCrewButtonBgUp;
    }

    /**
     * Caption text, falling back to strings[9] when the parameter is absent.
     */
    public String getDoubleCrewButtonServedCaption() {
        return this.doubleCrewButtonServedCaption;
    }

    public Color getDoubleCrewButtonTextDn() {
        return this.doubleCrewButtonTextDn;
    }

    public Color getDoubleCrewButtonTextUp() {
        return this.doubleCrewButtonTextUp;
    }

    public Font getDoubleCrewFont() {
        return this.doubleCrewFont;
    }

    public Color getDoubleCrewPanelBackground() {
        return this.doubleCrewPanelBackground;
    }

    public Color getDoubleCrewPanelBackgroundServed() {
        return this.doubleCrewPanelBackgroundServed;
    }

    /**
     * True unless configured otherwise.
     */
    public boolean isDoubleCrewRestoreOrdersOnReboot() {
        return this.doubleCrewRestoreOrdersOnReboot;
    }

    /**
     * Reduces the double crew parameter, read on every call with strings[1] as the fallback and
     * lowercased, to one of three results: strings[1], strings[2] or strings[4]. getDoubleCrewMode
     * relies on that closed set when it maps the result to 0, 1 or 2.
     */
    public String getDoubleCrewStatus() {
        String result = 
            this.userInterfaceSection.getParameter(DOUBLE_CREW_STATUS_PARAM, strings[1]).toLowerCase();
        
        // Alias: strings[3] is treated as strings[1].
        if (result.equals(strings[3])) {
            return strings[1];
        }
        
        // Alias: strings[0] is treated as strings[4].
        if (result.equals(strings[0])) {
            return strings[4];
        }
        
        // Any other unknown value falls back to strings[1], so misspelled settings behave like the
        // default.
        if (!result.equals(strings[1]) && 
            !result.equals(strings[2]) && 
            !result.equals(strings[4])) {
            result = strings[1];
        }
        
        return result;
    }

    /** The double crew status as a number: 0 the default status, 1 strings[2], 2 strings[4]. */
    public int getDoubleCrewMode() {
        final String status = getDoubleCrewStatus();
        return status.equals(strings[1]) ? 0 : status.equals(strings[2]) ? 1 : 2;
    }

    /**
     * False unless configured otherwise.
     */
    public boolean isEnableDragAndDrop() {
        return this.enableDragAndDrop;
    }

    public Color getFrameTitleBackground() {
        return this.frameTitleBackground;
    }

    /**
     * Like every font getter here, this returns the value after any rescale done by
     * updateFrameDimension, not necessarily the configured size.
     */
    public Font getFrameTitleFont() {
        return this.frameTitleFont;
    }

    public Color getFrameTitleForeground() {
        return this.frameTitleForeground;
    }

    public Color getCloseButtonForegroundColor() {
        return this.closeButtonForegroundColor;
    }

    public Color getCloseButtonBackgroundColor() {
        return this.closeButtonBackgroundColor;
    }

    /**
     * Parsed from a "width,height" value; 800x600 when absent or when the value has fewer than two
     * parts.
     */
    public Dimension getImagesResolution() {
        return this.imagesResolution;
    }

    public Color getMessageIndicatorAlertBackground() {
        return this.messageIndicatorAlertBackground;
    }

    public Color getMessageIndicatorAlertForeground() {
        return this.messageIndicatorAlertForeground;
    }

    public Color getMessageIndicatorBackground() {
        return this.messageIndicatorBackground;
    }

    public Color getMessageIndicatorBorderColor() {
        return this.messageIndicatorBorderColor;
    }

    public Font getMessageIndicatorFont() {
        return this.messageIndicatorFont;
    }

    public Color getMessageIndicatorForeground() {
        return this.messageIndicatorForeground;
    }

    /**
     * Transparency flags for the message, quantity, size, stored orders, sale panel and POS id
     * indicators fall back to false; util panel, order timer, cashier info, date time, status icon
     * and drawer icon fall back to true.
     */
    public boolean isMessageIndicatorTransparency() {
        return this.messageIndicatorTransparency;
    }

    public Color getOrderTimerAlertForeground() {
        return this.orderTimerAlertForeground;
    }

    public Font getOrderTimerFont() {
        return this.orderTimerFont;
    }

    public Color getOrderTimerForeground() {
        return this.orderTimerForeground;
    }

    public Color getQuantityIndicatorBackground() {
        return this.quantityIndicatorBackground;
    }

    public Color getQuantityIndicatorBorderColor() {
        return this.quantityIndicatorBorderColor;
    }

    public Font getQuantityIndicatorFont() {
        return this.quantityIndicatorFont;
    }

    public Color getQuantityIndicatorForeground() {
        return this.quantityIndicatorForeground;
    }

    public boolean isQuantityIndicatorTransparency() {
        return this.quantityIndicatorTransparency;
    }

    /**
     * Falls back to strings[7]; not resolved against any base path here.
     */
    public String getRelativeImagesSource() {
        return this.relativeImagesSource;
    }

    public Color getSalePanelBackground() {
        return this.salePanelBackground;
    }

    public Color getSalePanelGroupLineColor() {
        return this.salePanelGroupLineColor;
    }

    public Color getSalePanelBorderColor() {
        return this.salePanelBorderColor;
    }

    /**
     * Text direction value, falling back to strings[8]; public key SALE_PANEL_DIRECTION_PARAM lets
     * other code read the same parameter.
     */
    public String getSalePanelDirection() {
        return this.salePanelDirection;
    }

    public String getSalePanelNPSViewCustomizer() {
        return this.salePanelNPSViewCustomizer;
    }

    /**
     * Returns the sale panel header customizer value; the field and getter names differ from the
     * key name.
     */
    public String getSalePanelUpdateCustomizer() {
        return this.salePanelHeaderUpdate;
    }

    public Color getSalePanelHeaderForegroundColor() {
        return this.salePanelHeaderForegroundColor;
    }

    public Color getSalePanelHeaderBackgroundColor() {
        return this.salePanelHeaderBackgroundColor;
    }

    public Color getUrgentMessageForeground() {
        return this.urgentMessageForeground;
    }

    public Color getUrgentMessageBackground() {
        return this.urgentMessageBackground;
    }

    public String getUrgentMessageWorkflow() {
        return this.urgentMessageWorkflow;
    }

    public Font getSalePanelFont() {
        return this.salePanelFont;
    }

    public Color getSalePanelSelectedBackground() {
        return this.salePanelSelectedBackground;
    }

    public Color getSalePanelSelectedForeground() {
        return this.salePanelSelectedForeground;
    }

    public boolean isSalePanelTransparency() {
        return this.salePanelTransparency;
    }

    /**
     * Milliseconds; the default of 35 seconds gives 35000.
     */
    public long getScreenTimeout() {
        return this.screenTimeout;
    }

    /**
     * Read from the section on every call instead of being stored at construction, with true as
     * the fallback.
     */
    public boolean isShowCanceledItems() {
        return this.userInterfaceSection.getParameterAsBoolean(SHOW_CANCELED_ITEMS_PARAM, true);
    }

    public boolean isShowCloseButton() {
        return this.showCloseButton;
    }

    /**
     * May be true even when its own parameter is absent; see the close button rule at the end of
     * the constructor.
     */
    public boolean isShowRestartButton() {
        return this.showRestartButton;
    }

    public boolean isShowCursor() {
        return this.showCursor;
    }

    public boolean isShowMessageIndicatorBorder() {
        return this.showMessageIndicatorBorder;
    }

    public boolean isShowQuantityIndicatorBorder() {
        return this.showQuantityIndicatorBorder;
    }

    public boolean isShowSalePanelBorder() {
        return this.showSalePanelBorder;
    }

    public boolean isShowSizeIndicatorBorder() {
        return this.showSizeIndicatorBorder;
    }

    public boolean isShowStoredOrdersIndicatorBorder() {
        return this.showStoredOrdersIndicatorBorder;
    }

    public boolean isShowUtilPanelBorder() {
        return this.showUtilPanelBorder;
    }

    /**
     * False unless configured otherwise.
     */
    public boolean isShowZeroPrices() {
        return this.showZeroPrices;
    }

    public Color getSizeIndicatorBackground() {
        return this.sizeIndicatorBackground;
    }

    public Color getSizeIndicatorBorderColor() {
        return this.sizeIndicatorBorderColor;
    }

    public Font getSizeIndicatorFont() {
        return this.sizeIndicatorFont;
    }

    public Color getSizeIndicatorForeground() {
        return this.sizeIndicatorForeground;
    }

    public boolean isSizeIndicatorTransparency() {
        return this.sizeIndicatorTransparency;
    }

    public Color getStoredOrdersIndicatorBackground() {
        return this.storedOrdersIndicatorBackground;
    }

    public Color getStoredOrdersIndicatorBorderColor() {
        return this.storedOrdersIndicatorBorderColor;
    }

    public Font getStoredOrdersIndicatorFont() {
        return this.storedOrdersIndicatorFont;
    }

    public Color getStoredOrdersIndicatorForeground() {
        return this.storedOrdersIndicatorForeground;
    }

    public boolean isStoredOrdersIndicatorTransparency() {
        return this.storedOrdersIndicatorTransparency;
    }

    public Color getUtilPanelBorderColor() {
        return this.utilPanelBorderColor;
    }

    public boolean isUtilPanelTransparency() {
        return this.utilPanelTransparency;
    }

    /**
     * Fixed at construction; later changes to the section do not affect it.
     */
    public float getPictureTransparency() {
        return this.pictureTransparency;
    }

    /**
     * The percentage is read into a float, so the division is done in floating point. With the
     * default of 80, the result is (100 − 80) / 100 = 0.2; 100 gives 0, and 0 gives 1. Values
     * outside 0..100 are not clamped, so 150 gives −0.5.
     */
    private float computePictureTransparency() {
        float percent = this.userInterfaceSection.getParameterAsInt(PICTURE_TRANSPARENCY, 80);
        int max = 100;
        return (max - percent)/max;
    }
    
    /**
     * Splits on commas: "1024,768" gives 1024x768, extra parts after the second are ignored, and
     * null or a single part returns the fallback object itself. A part that is not an integer
     * makes Integer.parseInt throw NumberFormatException, which leaves the constructor.
     */
    private Dimension parseDimension(String string, Dimension defaultDimension) {
        if (string == null) {
            return defaultDimension;
        } else {
            String[] splits = StringHelper.splitOnChar(string, ',');
            if (splits.length < 2) {
                return defaultDimension;
            } else {
                return new Dimension(Integer.parseInt(splits[0]), 
                                     Integer.parseInt(splits[1]));
            }
        }
    }

    /**
     * Only names known to the ColorDB singleton are decoded; null, unknown or misspelled names
     * silently give the fallback, which may itself be null.
     */
    private Color parseColor(String property, Color defaultValue) {
        if (property != null && 
            ColorDB.getInstance().containsColor(property)) {
            return ColorDB.getInstance().getDecodedColorFromName(property);
        } else {
            return defaultValue;
        }
    }
    
    public int getSalePanelHeaderCells() {
        return this.salePanelHeaderCells;
    }

    public Color getOpenChoiceFGColor() {
        return this.openChoiceFGColor;
    }
    
    /**
     * Falls back to 0.
     */
    public int getCrewPanelAutoServeMaxTTS() {
        return this.crewPanelAutoServeMaxTTS;
    }

    public int getSaleLineTotalSpacesBeforeDescription() {
        return this.saleLineTotalSpacesBeforeDescription;
    }

    public boolean isDoubleCrewPanelTransparency() {
        return this.doubleCrewPanelTransparency;
    }

    /**
     * Returns the live object, which updateFrameDimension resizes in place; a caller that changes
     * it also changes the baseline height for the next scale factor.
     */
    public Dimension getFrameDimension() {
        return this.frameDimension;
    }

    public Color getUtilPanelBackground() {
        return this.utilPanelBackground;
    }
    
    /**
     * Read from the section on every call, falling back to 1. The constructor also writes this
     * number once into the session context, and that stored copy is not updated here afterwards.
     */
    public int getMainScreenNumber() {
        return this.userInterfaceSection.getParameterAsInt(MAIN_SCREEN_NUMBER_PARAM, 1);
    }
    
    /**
     * Falls back to 10 digits.
     */
    public int getKeyPadDigitLimit() {
        return this.keyPadDigitLimit;
    }
    
    /**
     * The scale factor uses heights only; width never affects fonts. Going from 600 to 768 gives
     * 768 / 600 = 1.28, so a 12-point font becomes 15.36 points. Calls compound from the current
     * size, so 600 to 768 and then back to 600 returns close to the original sizes. A new height
     * of 0 gives a factor of 0 and leaves a zero baseline for the next call.
     */
    public void updateFrameDimension(Dimension newDimension) {
        float factor = 
            ((float) newDimension.height) / (float) this.frameDimension.height;

        // Rescale every non-final font field to the new frame height
        Field[] fields = this.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            // Any exception for one field leaves that field unchanged and the loop goes on with
            // the next one; an Error, such as the one classForName raises, is not an Exception and
            // so leaves the method.
            try {
                // Matches only fields whose declared type is exactly the cached class, loading it
                // on first use; static fields of that type would also match, while final fields
                // are skipped.
                if (fields[i].getType() == (fontClass != null ? fontClass : (fontClass = classForName(strings[5]))) &&
                    !Modifier.isFinal(fields[i].getModifiers())) {
                    // Reads the current font, scales it and writes it back; a null font throws
                    // inside deriveFont, is caught, and stays null.
                    fields[i].set(this, deriveFont((Font) fields[i].get(this), factor));
                }
            } catch (Exception e) {}
        }

        // Resized only after the loop, so the factor above was computed against the old height;
        // resizing in place lets UiSizes, which holds the same object, see the new size before
        // changeDimension is called.
        frameDimension.setSize(newDimension);
        uiSizes.changeDimension(frameDimension);
    }

    /**
     * Keeps the family and style and scales the size as a float, for example 12 × 1.5 = 18.0.
     */
    private static Font deriveFont(Font source, float factor) {
        return source.deriveFont(source.getSize2D() * factor);
    }

    /**
     * Like the other icon getters, this looks up the name stored at construction in the
     * ImagesRepository singleton on every call; nothing is cached here, and the name is null when
     * its parameter was absent.
     */
    public Icon getNonInitializedIcon() {
        return ImagesRepository.getInstance().getImage(nonInitIcon);
    }

    public Icon getPosOpenIcon() {
        return ImagesRepository.getInstance().getImage(openIcon);
    }

    public Icon getPosClosedIcon() {
        return ImagesRepository.getInstance().getImage(closedIcon);
    }

    public Icon getOperatorLoggedIcon() {
        return ImagesRepository.getInstance().getImage(operatorIcon);
    }

    public Icon getOperatorTimeBlockedIcon() {
        return ImagesRepository.getInstance().getImage(operatorTimeBlockedIcon);
    }

    public Icon getTimeBlockedIcon() {
        return ImagesRepository.getInstance().getImage(timeBlockedIcon);
    }

    public Icon getDrawerClosedIcon() {
        return ImagesRepository.getInstance().getImage(drawerCloseIcon);
    }

    public Icon getDrawerOpenedIcon() {
        return ImagesRepository.getInstance().getImage(drawerOpenIcon);
    }

    /**
     * Decoded from the section, so it is never null, and it is rescaled with the frame.
     */
    public Font getPickListFont() {
        return pickListFont;
    }

    /**
     * May be null when the UIManager has no font under the key strings[10].
     */
    public Font getDefaultFont() {
        return defaultFont;
    }

    public Color getModeIndicatorBackground() {
        return this.modeIndicatorBackground;
    }

    public Color getModeIndicatorBorderColor() {
        return this.modeIndicatorBorderColor;
    }

    public Font getModeIndicatorFont() {
        return this.modeIndicatorFont;
    }

    public boolean isModeIndicatorTransparency() {
        return this.modeIndicatorTransparency;
    }

    public Color getPosIdIndicatorBackground() {
        return this.posIdIndicatorBackground;
    }

    public Color getPosIdIndicatorBorderColor() {
        return this.posIdIndicatorBorderColor;
    }

    public Font getPosIdIndicatorFont() {
        return this.posIdIndicatorFont;
    }

    public boolean isPosIdIndicatorTransparency() {
        return this.posIdIndicatorTransparency;
    }

    public boolean isShowModeIndicatorBorder() {
        return this.showModeIndicatorBorder;
    }

    public boolean isShowPosIdIndicatorBorder() {
        return this.showPosIdIndicatorBorder;
    }

    public Color getModeIndicatorForeground() {
        return this.modeIndicatorForeground;
    }

    public Color getPosIdIndicatorForeground() {
        return this.posIdIndicatorForeground;
    }

    /**
     * Reads the file name from PosDB on every call, under key strings[13] with fallback
     * strings[12]. It returns null when the name is null or the repository has no image for it, so
     * callers must check before drawing.
     */
    public Image getGrillScreenBackgroundImage() {
        String bgFileName = 
            PosDB.getInstance().
                    getParameter(strings[13], strings[12]);
        if (bgFileName != null) {
            ImageIcon bgImage = ImagesRepository.getInstance().getImage(bgFileName);
            if (bgImage != null) {
                return bgImage.getImage();
            }
        }
        return null;
    }

    public Color getCashierInfoBackground() {
        return this.cashierInfoBackground;
    }

    public Color getCashierInfoBorderColor() {
        return this.cashierInfoBorderColor;
    }

    public boolean isCashierInfoTransparency() {
        return this.cashierInfoTransparency;
    }

    public Color getDateTimeBackground() {
        return this.dateTimeBackground;
    }

    public Color getDateTimeBorderColor() {
        return this.dateTimeBorderColor;
    }

    public boolean isDateTimeTransparency() {
        return this.dateTimeTransparency;
    }

    public Color getOrderTimerBorderColor() {
        return this.orderTimerBorderColor;
    }

    public boolean isOrderTimerTransparency() {
        return this.orderTimerTransparency;
    }

    public boolean isShowCashierInfoBorder() {
        return this.showCashierInfoBorder;
    }

    public boolean isShowDateTimeBorder() {
        return this.showDateTimeBorder;
    }

    public Color getOrderTimerBackground() {
        return this.orderTimerBackground;
    }

    public boolean isShowOrderTimerBorder() {
        return this.showOrderTimerBorder;
    }

    public Color getDrawerIconBackground() {
        return this.drawerIconBackground;
    }

    public Color getDrawerIconBorderColor() {
        return this.drawerIconBorderColor;
    }

    public boolean isDrawerIconTransparency() {
        return this.drawerIconTransparency;
    }

    public boolean isShowDrawerIconBorder() {
        return this.showDrawerIconBorder;
    }

    public boolean isShowStatusIconBorder() {
        return this.showStatusIconBorder;
    }

    public Color getStatusIconBackground() {
        return this.statusIconBackground;
    }

    public Color getStatusIconBorderColor() {
        return this.statusIconBorderColor;
    }

    public boolean isStatusIconTransparency() {
        return this.statusIconTransparency;
    }

    /**
     * The capital G in the name differs from the other getters.
     */
    public Color getDrawerIconForeGround() {
        return this.drawerIconForeground;
    }

    public Font getDrawerIconFont() {
        return this.drawerIconFont;
    }

    public boolean isShowItemPriceBeforeTotal() {
        return this.showItemPriceBeforeTotal;
    }

    public boolean isShowItemPriceAfterTotal() {
        return this.showItemPriceAfterTotal;
    }

    public boolean isConsolidatePricesOnVm() {
        return this.consolidatePricesOnVm;
    }
    
    /**
     * Getter named without the usual is prefix; false unless configured otherwise.
     */
    public boolean showExplodedSaleAfterTotal() {
        return this.explodeSaleAfterTotal;
    }

    public boolean isMaskOrderNumbers() {
        return this.maskOrderNumbers;
    }
    
    public boolean isDoubleCrewUndoEnabled() {
        return this.doubleCrewUndoEnabled;
    }
    
    /**
     * Combine with the ORDER_DETAILS_* constants, for example (getOrderDetails() &
     * ORDER_DETAILS_FOOTER) != 0.
     */
    public int getOrderDetails() {
        return this.orderDetails;
    }

    public boolean isShowLastSaleHeader() {
        return this.showLastSaleHeader;
    }

    /**
     * Read from the section on every call, false when absent; the double-click variant below works
     * the same way.
     */
    public boolean isFcHideCrewArea() {
        return this.userInterfaceSection.getParameterAsBoolean(FC_HIDE_CREW_AREA_PARAM, false);
    }

    public boolean isFcHideCrewAreaDbClick() {
        return this.userInterfaceSection.getParameterAsBoolean(FC_HIDE_CREW_AREA_DB_CLICK, false);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error that
     * keeps the original message, so callers need no throws clause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException _ex) {
	        throw new NoClassDefFoundError(_ex.getMessage());
        }
    }
    
    /**
     * Requires a non-null section and throws UiLoadingException without one; the model is stored
     * without a check. Order matters. First the section is assigned, because parseOrderDetails and
     * computePictureTransparency read it through the field. Then every font is loaded before
     * UiSizes is created, and UiSizes exists before any rescale, since updateFrameDimension calls
     * it.
     */
    public PosUiConfiguration(Section userInterfaceSection, SystemModel model) throws UiLoadingException {
        if (userInterfaceSection != null) {
            this.userInterfaceSection = userInterfaceSection;
            this.model = model;
            // Null fallback, so this color stays null unless a ColorDB name is configured.
            this.openChoiceFGColor = 
                this.parseColor(userInterfaceSection.getParameter(OPEN_CHOICE_FG_COLOR), null);
            // One header cell by default.
            this.salePanelHeaderCells = 
                userInterfaceSection.getParameterAsInt(SALE_PANEL_HEADER_CELLS, 1);
            this.crewPanelAutoServeMaxTTS = 
                userInterfaceSection.getParameterAsInt(CREW_PANEL_AUTO_SERVE_MAX_TTS, 0);
            this.saleLineTotalSpacesBeforeDescription =
                    userInterfaceSection.getParameterAsInt(SALE_LINE_TOTAL_SPACES_BEFORE_DESCRIPTION, 0);
            this.doubleCrewPanelTransparency =
                    userInterfaceSection.getParameterAsBoolean(DOUBLE_CREW_PANEL_TRANSPARENCY_PARAM, false);
            this.messageIndicatorBorderColor =
                    this.parseColor(userInterfaceSection.getParameter(MESSAGE_INDICATOR_BORDER_COLOR_PARAM), Color.GRAY);
            this.showCloseButton =
                    userInterfaceSection.getParameterAsBoolean(SHOW_CLOSE_BUTTON, false);
            this.showRestartButton =
                    userInterfaceSection.getParameterAsBoolean(SHOW_RESTART_BUTTON, false);
            this.messageIndicatorAlertForeground =
                    this.parseColor(userInterfaceSection.getParameter(MESSAGE_INDICATOR_ALERT_FOREGROUND_PARAM), Color.BLACK);
            // Font.decode(null) gives a plain 12-point Dialog font, so each font read this way is
            // non-null even when its parameter is absent.
            this.cancelledItemFont = 
                Font.decode(userInterfaceSection.getParameter(CANCELLED_ITEM_FONT_PARAM));
            this.showStoredOrdersIndicatorBorder =
                userInterfaceSection.getParameterAsBoolean(SHOW_STORED_ORDERS_INDICATOR_BORDER_PARAM, true);
            this.utilPanelBackground = 
                this.parseColor(userInterfaceSection.getParameter(UTIL_PANEL_BACKGROUND_PARAM), Color.GRAY);
            this.openIcon = userInterfaceSection.getParameter(OPEN_ICON_PARAM);
            // Falls back to strings[8].
            this.salePanelDirection = 
                userInterfaceSection.getParameter(SALE_PANEL_DIRECTION_PARAM, strings[8]);
            this.salePanelNPSViewCustomizer = 
                userInterfaceSection.getParameter(SALE_PANEL_NPS_VIEW_CUSTOMIZER, null);
            this.salePanelHeaderUpdate = 
                userInterfaceSection.getParameter(SALE_PANEL_HEADER_CUSTOMIZER, null);
            // Both header colors stay null unless configured with a ColorDB name.
            this.salePanelHeaderBackgroundColor = 
                this.parseColor(userInterfaceSection.getParameter(SALE_PANEL_HEADER_BACKGROUND_COLOR, null), null); 
            this.salePanelHeaderForegroundColor = 
                this.parseColor(userInterfaceSection.getParameter(SALE_PANEL_HEADER_FOREGROUND_COLOR, null), null);
            this.showZeroPrices =
                userInterfaceSection.getParameterAsBoolean(SHOW_ZERO_PRICES_PARAM, false);
            this.operatorTimeBlockedIcon = 
                userInterfaceSection.getParameter(OPERATOR_TIME_BLOCKED_ICON_PARAM);
            this.frameTitleFont = 
                Font.decode(userInterfaceSection.getParameter(FRAME_TITLE_FONT_PARAM));
            // The defaults of 600 and 800 equal DEFAULT_DIMENSION, so an unconfigured frame causes
            // no rescale below.
            this.frameHeight = userInterfaceSection.getParameterAsInt(FRAME_HEIGHT_PARAM, 600);
            this.frameWidth = userInterfaceSection.getParameterAsInt(FRAME_WIDTH_PARAM, 800);
            this.frameVerticalPos = userInterfaceSection.getParameterAsInt(FRAME_VERTICAL_POS, 0);
            this.frameHorizontalPos = userInterfaceSection.getParameterAsInt(FRAME_HORIZONTAL_POS, 0);
            this.messageIndicatorBackground = 
                this.parseColor(userInterfaceSection.getParameter(MESSAGE_INDICATOR_BACKGROUND_PARAM), Color.DARK_GRAY);
            this.quantityIndicatorBorderColor = 
                this.parseColor(userInterfaceSection.getParameter(QUANTITY_INDICATOR_BORDER_COLOR_PARAM), Color.GRAY);
            this.sizeIndicatorFont = 
                Font.decode(userInterfaceSection.getParameter(SIZE_INDICATOR_FONT_PARAM));
            // Falls back to strings[7].
            this.relativeImagesSource = userInterfaceSection.getParameter(IMAGES_SOURCE_PARAM, strings[7]);
            this.messageIndicatorAlertBackground = 
                this.parseColor(userInterfaceSection.getParameter(MESSAGE_INDICATOR_ALERT_BACKGROUND_PARAM), Color.YELLOW);
            this.messageIndicatorFont = 
                Font.decode(userInterfaceSection.getParameter(MESSAGE_INDICATOR_FONT_PARAM));
            this.frameTitleForeground = 
                this.parseColor(userInterfaceSection.getParameter(FRAME_TITLE_FOREGROUND_PARAM), Color.ORANGE);
            this.closeButtonForegroundColor = 
                this.parseColor(userInterfaceSection.getParameter(CLOSE_BUTTON_FOREGROUND_COLOR), null);
            this.closeButtonBackgroundColor = 
                this.parseColor(userInterfaceSection.getParameter(CLOSE_BUTTON_BACKGROUND_COLOR), null);
            this.showCursor = userInterfaceSection.getParameterAsBoolean(SHOW_CURSOR_PARAM, false);
            this.operatorIcon = userInterfaceSection.getParameter(OPERATOR_ICON_PARAM);
            this.salePanelFont = Font.decode(userInterfaceSection.getParameter(SALE_PANEL_FONT_PARAM));
            this.salePanelBackground = 
                this.parseColor(userInterfaceSection.getParameter(SALE_PANEL_BACKGROUND_PARAM), Color.LIGHT_GRAY);
            this.salePanelGroupLineColor = 
                this.parseColor(userInterfaceSection.getParameter(SALE_PANEL_GROUP_LINE_COLOR_PARAM), Color.RED);
            this.drawerCloseIcon = userInterfaceSection.getParameter(DRAWER_CLOSE_ICON_PARAM);
            this.timeBlockedIcon = userInterfaceSection.getParameter(TIME_BLOCKED_ICON_PARAM);
            this.doubleCrewButtonTextDn = 
                this.parseColor(userInterfaceSection.getParameter(DOUBLE_CREW_BUTTON_TEXT_DN_PARAM), Color.BLACK); 
            this.messageIndicatorTransparency =
                 userInterfaceSection.getParameterAsBoolean(MESSAGE_INDICATOR_TRANSPARENCY_PARAM, false);
            this.closedIcon = userInterfaceSection.getParameter(CLOSED_ICON_PARAM);
            this.nonInitIcon = userInterfaceSection.getParameter(NON_INIT_ICON_PARAM);
            this.utilPanelBorderColor =
                 this.parseColor(userInterfaceSection.getParameter(UTIL_PANEL_BORDER_COLOR_PARAM), Color.BLACK);
            this.frameTitleBackground =
                 this.parseColor(userInterfaceSection.getParameter(FRAME_TITLE_BACKGROUND_PARAM), Color.BLACK);
            this.salePanelSelectedForeground =
                this.parseColor(userInterfaceSection.getParameter(SALE_PANEL_SELECTED_FOREGROUND_PARAM), Color.WHITE); 
            this.doubleCrewFont = Font.decode(userInterfaceSection.getParameter(DOUBLE_CREW_FONT_PARAM));
            this.quantityIndicatorForeground =
                this.parseColor(userInterfaceSection.getParameter(QUANTITY_INDICATOR_FOREGROUND_PARAM), Color.BLACK);
            this.sizeIndicatorForeground =
                 this.parseColor(userInterfaceSection.getParameter(SIZE_INDICATOR_FOREGROUND_PARAM), Color.BLACK);
            this.doubleCrewButtonTextUp =
                 this.parseColor(userInterfaceSection.getParameter(DOUBLE_CREW_BUTTON_TEXT_UP_PARAM), Color.BLACK);
            this.showQuantityIndicatorBorder =
                 userInterfaceSection.getParameterAsBoolean(SHOW_QUANTITY_INDICATOR_BORDER_PARAM, true);
            this.showSalePanelBorder =
                 userInterfaceSection.getParameterAsBoolean(SHOW_SALE_PANEL_BORDER_PARAM, true);
            this.doubleCrewButtonBgDn =
                this.parseColor(userInterfaceSection.getParameter(DOUBLE_CREW_BUTTON_BG_DN_PARAM), Color.BLUE);
            this.doubleCrewButtonBgUp =
                this.parseColor(userInterfaceSection.getParameter(DOUBLE_CREW_BUTTON_BG_UP_PARAM), Color.LIGHT_GRAY);
            this.drawerOpenIcon = userInterfaceSection.getParameter(DRAWER_OPEN_ICON_PARAM);
            this.sizeIndicatorTransparency =
                 userInterfaceSection.getParameterAsBoolean(SIZE_INDICATOR_TRANSPARENCY, false);
            this.storedOrdersIndicatorTransparency =
                 userInterfaceSection.getParameterAsBoolean(STORED_ORDERS_INDICATOR_TRANSPARENCY_PARAM, false);
            this.storedOrdersIndicatorBorderColor =
                 this.parseColor(userInterfaceSection.getParameter(STORED_ORDERS_INDICATOR_BORDER_COLOR_PARAM), Color.GRAY);
            this.storedOrdersIndicatorForeground =
                 this.parseColor(userInterfaceSection.getParameter(STORED_ORDERS_INDICATOR_FOREGROUND_PARAM), Color.BLACK);
            this.storedOrdersIndicatorBackground =
                 this.parseColor(userInterfaceSection.getParameter(STORED_ORDERS_INDICATOR_BACKGROUND_PARAM), Color.DARK_GRAY);
            this.storedOrdersIndicatorFont = 
                Font.decode(userInterfaceSection.getParameter(STORED_ORDERS_INDICATOR_FONT_PARAM));
            // Seconds times 1000L, done in long arithmetic; 35 gives 35000 milliseconds.
            this.screenTimeout = 1000L * userInterfaceSection.getParameterAsInt(SCREEN_TIMEOUT_PARAM, 35);
            // A malformed value such as "800,abc" throws here and aborts construction.
            this.imagesResolution = parseDimension(userInterfaceSection.getParameter(IMAGES_RESOLUTION_PARAM), DEFAULT_DIMENSION);
            this.salePanelSelectedBackground =
                this.parseColor(userInterfaceSection.getParameter(SALE_PANEL_SELECTED_BACKGROUND_PARAM), Color.BLACK);
            this.doubleCrewPanelBackground =
                this.parseColor(userInterfaceSection.getParameter(DOUBLE_CREW_PANEL_BACKGROUND_PARAM), Color.DARK_GRAY);
            this.showUtilPanelBorder =
                 userInterfaceSection.getParameterAsBoolean(SHOW_UTIL_PANEL_BORDER_PARAM, false);
            this.quantityIndicatorBackground =
                this.parseColor(userInterfaceSection.getParameter(QUANTITY_INDICATOR_BACKGROUND_PARAM), Color.LIGHT_GRAY);
            this.showSizeIndicatorBorder =
                 userInterfaceSection.getParameterAsBoolean(SHOW_SIZE_INDICATOR_BORDER_PARAM, true);
            this.sizeIndicatorBackground =
                this.parseColor(userInterfaceSection.getParameter(SIZE_INDICATOR_BACKGROUND_PARAM), Color.DARK_GRAY);
            this.doubleCrewRestoreOrdersOnReboot =
                 userInterfaceSection.getParameterAsBoolean(DOUBLE_CREW_RESTORE_ORDERS_ON_REBOOT_PARAM, true);
            this.salePanelBorderColor =
                 this.parseColor(userInterfaceSection.getParameter(SALE_PANEL_BORDER_COLOR_PARAM), Color.GRAY);
            this.quantityIndicatorTransparency =
                 userInterfaceSection.getParameterAsBoolean(QUANTITY_INDICATOR_TRANSPARENCY_PARAM, false);
            this.messageIndicatorForeground =
                 this.parseColor(userInterfaceSection.getParameter(MESSAGE_INDICATOR_FOREGROUND_PARAM), Color.BLACK);
            this.quantityIndicatorFont =
                Font.decode(userInterfaceSection.getParameter(QUANTITY_INDICATOR_FONT_PARAM));
            // Falls back to strings[9].
            this.doubleCrewButtonServedCaption =
                userInterfaceSection.getParameter(DOUBLE_CREW_BUTTON_SERVED_CAPTION_PARAM, strings[9]);
            this.salePanelTransparency = 
                userInterfaceSection.getParameterAsBoolean(SALE_PANEL_TRANSPARENCY_PARAM, false);
            this.enableDragAndDrop =
                userInterfaceSection.getParameterAsBoolean(ENABLE_DRAG_AND_DROP_PARAM, false);
            this.utilPanelTransparency =
                userInterfaceSection.getParameterAsBoolean(UTIL_PANEL_TRANSPARENCY_PARAM, true);
            this.doubleCrewPanelBackgroundServed =
                this.parseColor(userInterfaceSection.getParameter(DOUBLE_CREW_PANEL_BACKGROUND_SERVED_PARAM), Color.YELLOW);
            this.showMessageIndicatorBorder =
                userInterfaceSection.getParameterAsBoolean(SHOW_MESSAGE_INDICATOR_BORDER_PARAM, true);
            this.sizeIndicatorBorderColor =
                this.parseColor(userInterfaceSection.getParameter(SIZE_INDICATOR_BORDER_COLOR_PARAM), Color.GRAY);
            this.keyPadDigitLimit =
                userInterfaceSection.getParameterAsInt(KEYPAD_DIGIT_LIMIT_PARAM, 10);
            this.pickListFont = Font.decode(userInterfaceSection.getParameter(PICK_LIST_FONT_PARAM));
            this.posIdIndicatorBackground =
                this.parseColor(userInterfaceSection.getParameter(POS_ID_INDICATOR_BACKGROUND_PARAM), Color.LIGHT_GRAY);
            this.posIdIndicatorForeground =
                this.parseColor(userInterfaceSection.getParameter(POS_ID_INDICATOR_FOREGROUND_PARAM), Color.BLACK);
            this.showPosIdIndicatorBorder =
                userInterfaceSection.getParameterAsBoolean(SHOW_POS_ID_INDICATOR_BORDER_PARAM, true);
            this.posIdIndicatorBorderColor =
                this.parseColor(userInterfaceSection.getParameter(POS_ID_INDICATOR_BORDER_COLOR_PARAM), Color.GRAY);
            this.posIdIndicatorTransparency =
                userInterfaceSection.getParameterAsBoolean(POS_ID_INDICATOR_TRANSPARENCY_PARAM, false);
            this.posIdIndicatorFont = Font.decode(userInterfaceSection.getParameter(POS_ID_INDICATOR_FONT_PARAM));
            this.modeIndicatorBackground =
                this.parseColor(userInterfaceSection.getParameter(MODE_INDICATOR_BACKGROUND_PARAM), Color.LIGHT_GRAY);
            this.modeIndicatorForeground =
                this.parseColor(userInterfaceSection.getParameter(MODE_INDICATOR_FOREGROUND_PARAM), Color.BLACK);
            this.showModeIndicatorBorder =
                userInterfaceSection.getParameterAsBoolean(SHOW_MODE_INDICATOR_BORDER_PARAM, true);
            this.modeIndicatorBorderColor =
                this.parseColor(userInterfaceSection.getParameter(MODE_INDICATOR_BORDER_COLOR_PARAM), Color.GRAY);
            this.modeIndicatorTransparency =
                userInterfaceSection.getParameterAsBoolean(MODE_INDICATOR_TRANSPARENCY_PARAM, false);
            this.modeIndicatorFont = Font.decode(userInterfaceSection.getParameter(MODE_INDICATOR_FONT_PARAM));
            this.orderTimerBackground =
                this.parseColor(userInterfaceSection.getParameter(ORDER_TIMER_BACKGROUND_PARAM), Color.LIGHT_GRAY);
            this.orderTimerForeground =
                this.parseColor(userInterfaceSection.getParameter(ORDER_TIMER_FOREGROUND_PARAM), Color.BLACK);
            this.orderTimerAlertForeground =
                this.parseColor(userInterfaceSection.getParameter(ORDER_TIMER_ALERT_FOREGROUND_PARAM), Color.YELLOW);
            this.showOrderTimerBorder = 
                userInterfaceSection.getParameterAsBoolean(SHOW_ORDER_TIMER_BORDER_PARAM, false);
            this.orderTimerBorderColor = 
                this.parseColor(userInterfaceSection.getParameter(ORDER_TIMER_BORDER_COLOR_PARAM), Color.GRAY);
            this.orderTimerTransparency = 
                userInterfaceSection.getParameterAsBoolean(ORDER_TIMER_TRANSPARENCY_PARAM, true);
            this.orderTimerFont = Font.decode(userInterfaceSection.getParameter(ORDER_TIMER_FONT_PARAM));
            this.cashierInfoBackground =
                this.parseColor(userInterfaceSection.getParameter(CASHIER_INFO_BACKGROUND_PARAM), Color.LIGHT_GRAY);
            this.cashierInfoForeground =
                this.parseColor(userInterfaceSection.getParameter(CASHIER_INFO_FOREGROUND_PARAM), Color.BLACK);
            this.showCashierInfoBorder = 
                userInterfaceSection.getParameterAsBoolean(SHOW_CASHIER_INFO_BORDER_PARAM, false);
            this.cashierInfoBorderColor = 
                this.parseColor(userInterfaceSection.getParameter(CASHIER_INFO_BORDER_COLOR_PARAM), Color.GRAY);
            this.cashierInfoTransparency = 
                userInterfaceSection.getParameterAsBoolean(CASHIER_INFO_TRANSPARENCY_PARAM, true);
            this.cashierInfoFont = Font.decode(userInterfaceSection.getParameter(CASHIER_INFO_FONT_PARAM));
            this.dateTimeBackground =
                this.parseColor(userInterfaceSection.getParameter(DATE_TIME_BACKGROUND_PARAM), Color.LIGHT_GRAY);
            this.dateTimeForeground =
                this.parseColor(userInterfaceSection.getParameter(DATE_TIME_FOREGROUND_PARAM), Color.BLACK);
            this.showDateTimeBorder = 
                userInterfaceSection.getParameterAsBoolean(SHOW_DATE_TIME_BORDER_PARAM, false);
            this.dateTimeBorderColor = 
                this.parseColor(userInterfaceSection.getParameter(DATE_TIME_BORDER_COLOR_PARAM), Color.GRAY);
            this.dateTimeTransparency = 
                userInterfaceSection.getParameterAsBoolean(DATE_TIME_TRANSPARENCY_PARAM, true);
            this.dateTimeFont = Font.decode(userInterfaceSection.getParameter(DATE_TIME_FONT_PARAM));
            this.statusIconBackground =
                this.parseColor(userInterfaceSection.getParameter(STATUS_ICON_BACKGROUND_PARAM), Color.LIGHT_GRAY);
            this.showStatusIconBorder = 
                userInterfaceSection.getParameterAsBoolean(SHOW_STATUS_ICON_BORDER_PARAM, false);
            this.statusIconBorderColor = 
                this.parseColor(userInterfaceSection.getParameter(STATUS_ICON_BORDER_COLOR_PARAM), Color.GRAY);
            this.statusIconTransparency = 
                userInterfaceSection.getParameterAsBoolean(STATUS_ICON_TRANSPARENCY_PARAM, true);
            this.drawerIconBackground =
                this.parseColor(userInterfaceSection.getParameter(DRAWER_ICON_BACKGROUND_PARAM), Color.LIGHT_GRAY);
            this.showDrawerIconBorder =
                userInterfaceSection.getParameterAsBoolean(SHOW_DRAWER_ICON_BORDER_PARAM, false);
            this.drawerIconBorderColor =
                this.parseColor(userInterfaceSection.getParameter(DRAWER_ICON_BORDER_COLOR_PARAM), Color.GRAY);
            this.drawerIconTransparency =
                userInterfaceSection.getParameterAsBoolean(DRAWER_ICON_TRANSPARENCY_PARAM, true);
            this.drawerIconForeground =
                this.parseColor(userInterfaceSection.getParameter(DRAWER_ICON_FOREGROUND_PARAM), Color.BLACK);
            this.drawerIconFont = Font.decode(userInterfaceSection.getParameter(DRAWER_ICON_FONT_PARAM));
            this.showItemPriceBeforeTotal =
                userInterfaceSection.getParameterAsBoolean(SHOW_ITEM_PRICE_BEFORE_TOTAL_PARAM, true);
            this.showItemPriceAfterTotal =
                userInterfaceSection.getParameterAsBoolean(SHOW_ITEM_PRICE_AFTER_TOTAL_PARAM, true);
            this.consolidatePricesOnVm =
                userInterfaceSection.getParameterAsBoolean(CONSOLIDATE_PRICES_ON_VM, false);
            this.explodeSaleAfterTotal =
                userInterfaceSection.getParameterAsBoolean(EXPLODE_SALE_AFTER_TOTAL, false);
            this.maskOrderNumbers = 
                userInterfaceSection.getParameterAsBoolean(MASK_ORDER_NUMBERS, false);
            this.doubleCrewUndoEnabled =
                userInterfaceSection.getParameterAsBoolean(DOUBLE_CREW_UNDO_ENABLED, true);
            // Must come after the section field is assigned, because parseOrderDetails reads
            // this.userInterfaceSection.
            this.orderDetails = parseOrderDetails();
            this.showLastSaleHeader =
                userInterfaceSection.getParameterAsBoolean(SHOW_LAST_SALE_HEADER, false);
            this.urgentMessageForeground = 
                this.parseColor(userInterfaceSection.getParameter(URGENT_MESSAGE_FOREGROUND_PARAM), Color.YELLOW);
            this.urgentMessageBackground = 
                this.parseColor(userInterfaceSection.getParameter(URGENT_MESSAGE_BACKGROUND_PARAM), Color.RED);
            this.urgentMessageWorkflow = 
                userInterfaceSection.getParameter(URGENT_MESSAGE_WORKFLOW_PARAM);
            // Also reads the section through the field, so the same ordering holds.
            this.pictureTransparency = this.computePictureTransparency();
            // Looked up under key strings[10] in the current look and feel defaults; the result is
            // rescaled like the configured fonts.
            this.defaultFont = UIManager.getFont(strings[10]);
            // Built against frameDimension while it is still 800x600; any rescale below resizes
            // that same object and then notifies UiSizes.
            this.uiSizes = new UiSizes(this, this.frameDimension);

            // Checks whether the restart parameter is present at all, not its value. A shown close
            // button with no restart entry turns restart on, while an explicit false keeps it off.
            if (showCloseButton &&
               ((String) userInterfaceSection.getParameter(SHOW_RESTART_BUTTON)) == null) {
                showRestartButton = true;
            }
            
            // Lets proceed to resize the Swing components to match the PosId specific simulation dimension
            String posId = SystemHelper.getRegister().getPosId();
            // A simulation size for this POS id takes precedence over the configured frame width
            // and height.
            if (SimulatorHelper.getInstance().getDynamicMode().isOnSimulation(posId)) {
                int posIdWidth = SimulatorHelper.getInstance().getDynamicMode().getWidth(posId);
                int posIdHeight = SimulatorHelper.getInstance().getDynamicMode().getHeight(posId);
                
                // For example, a simulated 1024x768 scales fonts by 768 / 600 = 1.28.
                this.updateFrameDimension(new Dimension(posIdWidth, posIdHeight));
            } else if (!(DEFAULT_DIMENSION.width == this.frameWidth && 
                         DEFAULT_DIMENSION.height == this.frameHeight)) {
                // A configured 1280x1024 scales fonts by 1024 / 600, about 1.71.
                Dimension dimension = new Dimension(this.frameWidth, this.frameHeight);
                this.updateFrameDimension(dimension);
            }


			// Written only when the key strings[6] is absent, so the first instance sets the value
			// and later instances never overwrite it; it is stored as a String.
			if ((SessionContext.getInstance().get(strings[6])) == null) {
				// Make it a 1 based GUI number
                int screenNumber = userInterfaceSection.getParameterAsInt(MAIN_SCREEN_NUMBER_PARAM, 1);
				SessionContext.getInstance().set(strings[6], String.valueOf(screenNumber));
			}

        } else {
            // Message text taken from strings[11].
            throw new UiLoadingException(strings[11]);
        }
    }

    // Turns the encoded text into characters; a one-character text has its first character masked
    private static char[] toChars(String s) {
        // toCharArray gives a fresh array, which decode then overwrites in place, so no shared
        // text is changed.
        char[] chars = s.toCharArray();
        // Only one-character texts get this extra mask, applied before decode's own key for
        // position 0.
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String decode(char[] chars) {
        // The key repeats every five characters, so position 5 uses the same key as position 0,
        // position 6 the same as position 1, and so on.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 20;
                    break;
            }
            // XOR with the chosen key, written back into the same array.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal decoded texts share one String instance.
        return new String(chars).intern();
    }
    
    // Encoded texts used by the constructor and the getters
    private static String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")) };
}
