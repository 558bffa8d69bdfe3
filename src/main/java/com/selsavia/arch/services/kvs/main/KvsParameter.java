/*
 * Reads layout and behaviour settings for one named screen from a configuration section, keeps
 * them, and derives pixel and line sizes from them. The constructor sets defaults and reads a few
 * global parameters. It then calls loadParameters, which pulls each value through getString,
 * getInt and getBoolean; these helpers fall back to a default when a key is missing or cannot be
 * parsed. readScreens builds one ScreenParameters per zoom level, and zoomIndex picks the level
 * that getRows, getCols, getFont and related getters read. recalculateSizes fills lineHeight,
 * cellHeight, colSize and the other derived sizes, which stay zero until it runs and go stale
 * after a zoom until it runs again.
 */
package com.selsavia.arch.services.kvs.main;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.Localization;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.product.ColorDB;
import com.selsavia.arch.util.types.StringHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;

public class KvsParameter
        implements IKvsParameter {

    /**
     * Serves as the default displayOrderKey, as the value mustSelectAll compares selectionMode
     * against, and as the "all" marker in readRecallerIds.
     */
    private static final String SELECTION_MODE_ALL;
    private boolean paintGrillLinesBackground;
    private boolean recallMode;
    private Section section;
    /**
     * Percentage scale that applyLineFactor applies to raw font heights; 100 leaves them
     * unchanged.
     */
    private double lineFactor;
    private int width;
    private int height;
    private int headerHeight;
    private int headerFontSize;
    /**
     * Holds ScreenParameters objects: index 0 comes from the unsuffixed keys and later indices
     * from the numbered keys, so the list has at least one entry once construction completes.
     */
    private LinkedList screenParameters;
    /**
     * Zero-based panel index where the summary goes, or negative when the summary is disabled (see
     * isSummaryEnabled).
     */
    private int summaryPosition;
    /**
     * Set only in the constructor, so getNumSummaryCells varies only with availableLines.
     */
    private int summaryCount;
    private boolean summaryShowing;
    private int blinkDelay;
    private Locale locale;
    private String countryId;
    private String language;
    private String variant;
    private int currencyDecimals;
    /**
     * -1 marks a threshold not read yet; getFirstThreshold and getSecondThreshold load it on first
     * use.
     */
    private int firstThreshold;
    private int secondThreshold;
    private boolean showCloseButton;
    private boolean showCursor;
    private int spacesBeforeDescription;
    private boolean ignoreDisplayOrder;
    private String kvsNPSViewCustomizer;
    private int horizontalPosition;
    private boolean dragAndDropEnabled;
    private String selectionMode;
    private String unboundFamilyGroups[];
    /**
     * Stored in milliseconds; loadParameters multiplies the configured seconds by 1000.
     */
    private int timeToResetCursor;
    private String dateTimeFormat;
    private boolean canBlinkChgItem;
    private int utilAreaHeight;
    private int lineHeight;
    private int lines;
    private int availableLines;
    private int cellHeight;
    private int cellAreaHeight;
    private int bunAreaHeight;
    private int colSize;
    private final String kvsName;
    private long prodKvsDeltaTime;
    /**
     * Index into screenParameters that zoom cycles through; every per-screen getter reads through
     * it.
     */
    private int zoomIndex;
    private boolean showOrderAmount;
    private String displayMajorMinor;
    private boolean displayServiceNumber;
    private String displayOrderKey;
    private boolean displaySaleType;
    private boolean showCellSideStatus;
    private boolean maskOrderNumbers;
    private boolean bunBufferEnabled;
    private boolean runnerBoxEnabled;
    private boolean canBlinkPromo;
    private long autoBumpTime;
    private boolean printReceiptOnServe;
    private String viewModes;
    private boolean shouldBumpOnlyFirst;
    /**
     * One flag per entry of IStoreType.SHORT_POINT, filled by readRecallerIds.
     */
    private boolean useRecallerId[];
    /**
     * Copied into a local at the start of several methods. When it is true, readScreens,
     * readRecallerIds, readSelectionMode and getLocale take different exits, and the constructor
     * increments RecoverableException.counter; recalculateSizes toggles it whenever that counter
     * is non-zero.
     */
    public static boolean controlFlag;
    /**
     * Table of 53 keys and values built in the static initializer; every parameter lookup in this
     * class uses an index into it.
     */
    private static String strings[];

    /**
     * Fields get their defaults before any configuration is read, because loadParameters
     * overwrites many of them. kvsName and section must both be set before loadParameters runs:
     * getInt passes kvsName to the simulator check, and the lazy threshold getters read section
     * later.
     */
    public KvsParameter(Configuration configuration, String kvsName) {
        boolean control = controlFlag;
        section = null;
        lineFactor = 100D;
        headerHeight = 24;
        headerFontSize = 14;
        screenParameters = new LinkedList();
        summaryCount = 1;
        locale = null;
        currencyDecimals = -1;
        firstThreshold = -1;
        secondThreshold = -1;
        showCloseButton = false;
        showCursor = false;
        spacesBeforeDescription = 0;
        horizontalPosition = 0;
        dragAndDropEnabled = true;
        selectionMode = null;
        canBlinkChgItem = false;
        utilAreaHeight = 0;
        lines = 0;
        availableLines = 0;
        cellHeight = 0;
        cellAreaHeight = 0;
        bunAreaHeight = 0;
        zoomIndex = 0;
        showOrderAmount = true;
        displayMajorMinor = strings[11];
        displayServiceNumber = true;
        displayOrderKey = SELECTION_MODE_ALL;
        displaySaleType = false;
        showCellSideStatus = true;
        maskOrderNumbers = false;
        bunBufferEnabled = false;
        runnerBoxEnabled = false;
        canBlinkPromo = false;
        autoBumpTime = 0x1b7740L;
        printReceiptOnServe = false;
        viewModes = null;
        shouldBumpOnlyFirst = false;
        useRecallerId = null;

        // Builds the fallback date-time pattern as the store's date format, one space, then the
        // time format; it is used only when the configuration has no explicit value.
        Localization localization = StoreDB.getInstance().getStoreProfile().getLocalization();
        StringBuffer stringbuffer = (new StringBuffer())
                .append(localization.getDateFormat())
                .append(" ")
                .append(localization.getTimeFormat());

        String defaultDateTimeFormat = stringbuffer.toString();
        currencyDecimals = localization.getCurrencyDecimals();
        // True only when the configured value equals strings[12], ignoring case; a missing key
        // falls back to strings[13].
        printReceiptOnServe = strings[12].equalsIgnoreCase(configuration
                .getParameter(strings[19], strings[14], strings[13]));
        viewModes = configuration.getParameter(strings[19], strings[16], strings[24]);
        // True when the parameter is missing, because the default is "", or when it is set to an
        // empty value; any other text gives false.
        shouldBumpOnlyFirst = "".equals(configuration.getParameter(strings[19],
                strings[22], ""));
        this.kvsName = kvsName;
        countryId = configuration.getParameter(strings[20], strings[18]);
        language = configuration.getParameter(strings[20], strings[21]);
        variant = configuration.getParameter(strings[20], strings[15]);
        dateTimeFormat = configuration.getParameter(strings[20], strings[17], defaultDateTimeFormat);
        // If the map has no entry under strings[23], section is null, and loadParameters then
        // throws a NullPointerException, so construction fails.
        section = (Section) configuration.getSection().get(strings[23]);
        loadParameters(section);

        if (control) {
            RecoverableException.counter++;
        }
    }

    public int getCols() {
        return currentScreen().cols;
    }

    public int getBunCells() {
        return currentScreen().bunCells;
    }

    public int getColSize() {
        return colSize;
    }

    public int getLines() {
        return lines;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * While the summary is showing, the summary cells can take over held slots, so the held count
     * shrinks by getSummaryHeldShift.
     */
    public int getNumHeldCells() {
        if (isSummaryShowing()) {
            return currentScreen().heldCells - getSummaryHeldShift();
        } else {
            return currentScreen().heldCells;
        }
    }

    public int getSummaryPosition() {
        return summaryPosition;
    }

    /**
     * With the default 7 columns, 2 rows and 3 held cells, this is 7*2-3 = 11 cells.
     */
    public int getNumNonHeldCells() {
        return getCols() * getRows() - getNumHeldCells();
    }

    public int getNumPanels() {
        return getCols() * getRows();
    }

    public int getNumPanelsSale() {
        return getNumPanels() - getNumHeldCells();
    }

    public int getRows() {
        return currentScreen().rows;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getAvailableLines() {
        return availableLines;
    }

    public Font getFont() {
        return currentScreen().font;
    }

    /**
     * zoom keeps zoomIndex below the list size, so this get stays in range.
     */
    private ScreenParameters currentScreen() {
        return (ScreenParameters) screenParameters.get(zoomIndex);
    }

    public boolean isDragAndDropEnabled() {
        return dragAndDropEnabled;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public int getHeaderFontSize() {
        return headerFontSize;
    }

    public int getHeight() {
        return height;
    }

    public int getCellAreaHeight() {
        return cellAreaHeight;
    }

    public int getBunAreaHeight() {
        return bunAreaHeight;
    }

    public int getWidth() {
        return width;
    }

    public long getProdKvsDeltaTime() {
        return prodKvsDeltaTime;
    }

    public void setProdKvsDeltaTime(long deltaTime) {
        prodKvsDeltaTime = deltaTime;
    }

    public int getBlinkDelay() {
        return blinkDelay;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getLanguage() {
        return language;
    }

    public String getVariant() {
        return variant;
    }

    /**
     * Builds the locale once and caches it. With controlFlag false, the most specific form
     * available wins: a non-null variant gives language, country and variant; otherwise a non-null
     * countryId gives language and country; otherwise a non-null language gives a language-only
     * locale; otherwise the JVM default is used. If the constructor throws, for example because
     * variant is set but language is null, the catch also falls back to the default.
     */
    public Locale getLocale() {
        boolean control = controlFlag;
        resolve:
        {
            if (locale == null) {
                try {
                    if (variant != null) {
                        locale = new Locale(getLanguage(), getCountryId(), getVariant());
                        if (!control) {
                            break resolve;
                        }
                    }
                    if (countryId != null) {
                        locale = new Locale(getLanguage(), getCountryId());
                        if (!control) {
                            break resolve;
                        }
                    }
                    if (language != null) {
                        locale = new Locale(getLanguage());
                        if (control) {
                            locale = Locale.getDefault();
                        }
                    } else {
                        locale = Locale.getDefault();
                    }
                } catch (Exception exception) {
                    locale = Locale.getDefault();
                }
            }
        }
        return locale;
    }

    /**
     * True only when the section has a parameter table and that table maps the key to a non-null
     * entry.
     */
    public boolean isThere(String key) {
        if (section.getParameter() != null && section.getParameter().get(key) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The default color is returned only when the key is absent or has no value; a present name
     * always goes through ColorDB, even if it is unknown.
     */
    public Color getColor(String key, Color defaultColor) {
        String colorName = getString(section.getParameter(), key, null);
        if (colorName != null) {
            return ColorDB.getInstance().getDecodedColorFromName(colorName);
        } else {
            return defaultColor;
        }
    }

    /**
     * When the key is missing, null is passed to ColorDB, so the result then depends on how
     * ColorDB handles a null name.
     */
    public Color getColor(String key) {
        String colorName = getString(section.getParameter(), key, null);
        return ColorDB.getInstance().getDecodedColorFromName(colorName);
    }

    public Color getColor(String key, String defaultColorName) {
        String colorName = getString(section.getParameter(), key, defaultColorName);
        return ColorDB.getInstance().getDecodedColorFromName(colorName);
    }

    public boolean showCloseButton() {
        return showCloseButton;
    }

    /**
     * readScreens must run before readSummaryPosition, because the summary range check calls
     * getNumPanels, which reads currentScreen.
     */
    private void loadParameters(Section source) {
        Hashtable hashtable = source.getParameter();
        dragAndDropEnabled = getBoolean(hashtable, strings[26], true);
        horizontalPosition = getInt(hashtable, strings[35], 0);
        height = getInt(hashtable, strings[0], 600);
        width = getInt(hashtable, strings[1], 800);
        headerHeight = getInt(hashtable, strings[39], 24);
        headerFontSize = getInt(hashtable, strings[41], 14);
        String lineFactorValue = getString(hashtable, strings[30], strings[37]);
        // replaceAll treats strings[32] as a regular expression. The remaining text goes to
        // Double.parseDouble without a guard, so a non-numeric value makes the constructor throw
        // NumberFormatException.
        lineFactorValue = lineFactorValue.replaceAll(strings[32], "");
        showCloseButton = getBoolean(hashtable, strings[46], false);
        showCursor = getBoolean(hashtable, strings[45], false);
        blinkDelay = getInt(hashtable, strings[31], 500);
        // For example, a configured 5 is stored as 5000.
        timeToResetCursor = getInt(hashtable, strings[34], 0) * 1000;
        lineFactor = Double.parseDouble(lineFactorValue);
        displayOrderKey = readSelectionMode(hashtable, strings[28], SELECTION_MODE_ALL);
        displayMajorMinor = readSelectionMode(hashtable, strings[40], strings[11]);
        maskOrderNumbers = getBoolean(hashtable, strings[38], false);
        displayServiceNumber = getBoolean(hashtable, strings[25], true);
        showOrderAmount = getBoolean(hashtable, strings[42], true);
        // An empty or missing value gives a zero-length array, which makes mustUnboundItems return
        // false.
        unboundFamilyGroups = StringHelper.splitOnChar(getString(hashtable, strings[29], ""), '|');
        canBlinkChgItem = getBoolean(hashtable, strings[33], true);
        spacesBeforeDescription = getInt(hashtable, strings[36], 0);
        ignoreDisplayOrder = getBoolean(hashtable, strings[44], false);
        kvsNPSViewCustomizer = getString(hashtable, strings[27], null);
        canBlinkPromo = getBoolean(hashtable, strings[43], false);
        useRecallerId = readRecallerIds(hashtable);
        readScreens(hashtable);
        readSummaryPosition(hashtable);
    }

    /**
     * Parses a '|'-separated list into flags indexed like IStoreType.SHORT_POINT; the value is
     * upper-cased first. A value equal to strings[11] gives all false. A value longer than 3
     * characters that contains SELECTION_MODE_ALL or strings[11] also gives all false. A value
     * equal to SELECTION_MODE_ALL gives all true. Otherwise each token sets one slot: strings[47]
     * sets index 0, strings[48] index 1, strings[50] index 9, and unknown tokens are ignored.
     */
    private boolean[] readRecallerIds(Hashtable hashtable) {
        boolean control = controlFlag;
        String value = getString(hashtable, strings[49], strings[50]).toUpperCase();
        boolean recallerIds[] = new boolean[IStoreType.SHORT_POINT.length];
        if (strings[11].equals(value)) {
            return recallerIds;
        }
        if (value.indexOf(SELECTION_MODE_ALL) >= 0 || value.indexOf(strings[11]) >= 0) {
            if (value.length() > 3) {
                return recallerIds;
            }
        }
        if (SELECTION_MODE_ALL.equals(value)) {
            Arrays.fill(recallerIds, true);
            return recallerIds;
        }
        // With controlFlag false, each match continues the loop and the final break is skipped, so
        // every token is checked. When the missing-key default strings[50] reaches this loop, only
        // index 9 is set.
        String tokens[] = StringHelper.split(value, '|');
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            if (strings[47].equals(token)) {
                recallerIds[0] = true;
                if (!control) {
                    continue;
                }
            }
            if (strings[48].equals(token)) {
                recallerIds[1] = true;
                if (!control) {
                    continue;
                }
            }
            if (strings[50].equals(token)) {
                recallerIds[9] = true;
            }
            if (control) {
                break;
            }
        }

        return recallerIds;
    }

    /**
     * Maps two aliases and passes every other value through unchanged: strings[13] becomes
     * strings[11], and strings[12] becomes SELECTION_MODE_ALL.
     */
    private String readSelectionMode(Hashtable hashtable, String key, String defaultValue) {
        String value = getString(hashtable, key, defaultValue);
        if (value.equals(strings[13])) {
            value = strings[11];
            if (!controlFlag) {
                return value;
            }
        }
        if (value.equals(strings[12])) {
            value = SELECTION_MODE_ALL;
        }
        return value;
    }

    /**
     * The configured value is 1-based, and the default 0 becomes -1, which disables the summary.
     * With 14 panels, a configured 14 becomes index 13 and is kept, while 15 becomes 14 and is
     * reset to -1. Negative input stays negative and also counts as disabled.
     */
    private void readSummaryPosition(Hashtable hashtable) {
        summaryPosition = getInt(hashtable, strings[51], 0);
        summaryPosition--;
        if (summaryPosition >= getNumPanels()) {
            summaryPosition = -1;
        }
    }

    private void readScreens(Hashtable hashtable) {
        boolean control = controlFlag;

        // Defaults for the base screen are 7 columns, 2 rows, 3 held cells, 4 bun cells and 5 bun
        // lines.
        int cols = getInt(hashtable, strings[5], 7);
        int rows = getInt(hashtable, strings[9], 2);
        int heldCells = getInt(hashtable, strings[2], 3);
        int bunCells = getInt(hashtable, strings[3], 4);
        int bunLines = getInt(hashtable, strings[6], 5);
        String fontName = getString(hashtable, strings[4], strings[8]);
        Font font = Font.decode(fontName);
        displaySaleType = getBoolean(hashtable, strings[7], false);
        // Reset on every load, overriding any earlier call to setGrillLinesPaintBackground.
        paintGrillLinesBackground = true;
        ScreenParameters defaultScreen = new ScreenParameters(rows, cols, heldCells,
                bunCells, bunLines, font);
        screenParameters.add(defaultScreen);
        int index = 1;

        // additional zoom levels use the same keys suffixed with 1, 2, ...
        do {
            int col = getInt(hashtable, (new StringBuffer(strings[5])).append(index).toString(), 0);
            int row = getInt(hashtable, (new StringBuffer(strings[9])).append(index).toString(), 0);
            int held = getInt(hashtable, (new StringBuffer(strings[2])).append(index).toString(), -1);
            int bun = getInt(hashtable, (new StringBuffer(strings[3])).append(index).toString(), 4);
            int bunLinesCount = getInt(hashtable, (new StringBuffer(strings[6])).append(index).toString(), 5);
            String screenFontName = getString(hashtable, (new StringBuffer(strings[4])).append(index).toString(), fontName);
            ScreenParameters screen = new ScreenParameters(row, col, held, bun,
                    bunLinesCount, Font.decode(screenFontName));
            // With controlFlag false, a numbered level is kept only when its columns, rows and
            // held count are all present. The loop stops at the first gap: if suffixes 1 and 2 are
            // complete but columns3 is missing, the list ends with three screens.
            if (col != 0 && row != 0 && (held != -1 || control)) {
                screenParameters.add(screen);
                index++;
                if (control) {
                    break;
                }
            } else {
                break;
            }
        } while (true);
    }

    /**
     * Returns the default when the entry is absent, its value is null, or the entry is not a
     * Parameter, since the ClassCastException is caught.
     */
    private String getString(Hashtable hashtable, String key, String defaultValue) {
        String result;
        try {
            Parameter parameter = (Parameter) hashtable.get(key);
            if (parameter != null && parameter.getValue() != null) {
                result = parameter.getValue();
                return result;
            }
            result = defaultValue;
        } catch (Exception exception) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * In simulation mode for this kvsName, the height key (strings[0]) and width key (strings[1])
     * come from the simulator, not the table. A value such as "abc" fails parseInt, and the catch
     * returns the default; an exception from the simulator lookup also yields the default.
     */
    private int getInt(Hashtable hashtable, String key, int defaultValue) {
        int result;
        try {
            if ((key.equals(strings[0]) || key.equals(strings[1]))
                    && SimulatorHelper.getInstance().getDynamicMode().isOnSimulation(kvsName)) {
                if (key.equals(strings[0])) {
                    return SimulatorHelper.getInstance().getDynamicMode().getHeight(kvsName);
                } else {
                    return SimulatorHelper.getInstance().getDynamicMode().getWidth(kvsName);
                }
            }
            Parameter parameter = (Parameter) hashtable.get(key);
            if (parameter != null && parameter.getValue() != null) {
                result = Integer.parseInt(parameter.getValue());
                return result;
            }
            result = defaultValue;
        } catch (Exception exception) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Boolean.valueOf is true only for "true" in any case. A present value such as "yes" therefore
     * gives false, not the default; the default applies only when the entry or its value is
     * missing.
     */
    private boolean getBoolean(Hashtable hashtable, String key, boolean defaultValue) {
        boolean result;
        try {
            Parameter parameter = (Parameter) hashtable.get(key);
            if (parameter != null && parameter.getValue() != null) {
                result = Boolean.valueOf(parameter.getValue()).booleanValue();
                return result;
            }
            result = defaultValue;
        } catch (Exception exception) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Cycles through the zoom levels and wraps: with three screens the index goes 0, 1, 2, 0. With
     * a single screen it stays at 0. recalculateSizes should follow, because the font and grid
     * change.
     */
    public void zoom() {
        int size = screenParameters.size();
        zoomIndex = zoomIndex >= size - 1 ? 0 : zoomIndex + 1;
    }

    /**
     * Derives all layout sizes from the current screen and font. Rows, columns and lineHeight must
     * be non-zero, or the integer divisions throw ArithmeticException. A null Graphics is replaced
     * by the splash screen's graphics.
     */
    public void recalculateSizes(Graphics g) {
        boolean control = controlFlag;
        if (g == null) {
            g = SplashController.getGraphics();
        }
        // The header height is subtracted twice. For example, height 600 with header 24 leaves
        // 552.
        utilAreaHeight = getHeight() - (getHeaderHeight() + getHeaderHeight());
        lineHeight = applyLineFactor(g.getFontMetrics(getFont()).getMaxCharBounds(g).getHeight());
        bunAreaHeight = lineHeight * getBunBufferLines();
        cellAreaHeight = utilAreaHeight - bunAreaHeight;
        cellHeight = cellAreaHeight / getRows();
        lines = utilAreaHeight / lineHeight;
        availableLines = cellHeight / lineHeight + 1;
        // The runner box takes two lines from each cell, so 14 available lines become 12.
        if (runnerBoxEnabled) {
            availableLines -= 2;
        }
        colSize = getWidth() / getCols();
        // Whenever RecoverableException.counter is non-zero, controlFlag is inverted on each call.
        if (RecoverableException.counter != 0) {
            control = !control;
            controlFlag = control;
        }
    }

    /**
     * The extra line is added on top of the screen's bun lines: 5 configured bun lines reserve 6.
     */
    public int getBunBufferLines() {
        if (!isBunBufferEnabled()) {
            return 0;
        } else {
            return currentScreen().bunLines + 1;
        }
    }

    /**
     * Scales the value, then rounds up. For example, 17.3 at factor 120 becomes 20.76 and then 21;
     * at factor 100 it is only rounded up, to 18.
     */
    public int applyLineFactor(double value) {
        if (lineFactor != 100D) {
            value *= lineFactor / 100D;
        }
        return (int) Math.ceil(value);
    }

    public void setRecallMode(boolean value) {
        recallMode = value;
    }

    public boolean isRecallMode() {
        return recallMode;
    }

    public boolean isShowOrderAmount() {
        return showOrderAmount;
    }

    public void setShowOrderAmount(boolean value) {
        showOrderAmount = value;
    }

    public String getDisplayMajorMinor() {
        return displayMajorMinor;
    }

    public String getDisplayOrderKey() {
        return displayOrderKey;
    }

    /**
     * A configured value of -1 matches the sentinel, so it is read again on every call.
     */
    public int getFirstThreshold() {
        if (firstThreshold == -1) {
            firstThreshold = getInt(section.getParameter(), strings[10], 30);
        }
        return firstThreshold;
    }

    /**
     * The second threshold is kept above the first: with a first of 30 and a configured 20, the
     * result is 31.
     */
    public int getSecondThreshold() {
        if (secondThreshold == -1) {
            secondThreshold = getInt(section.getParameter(), strings[52], 60);
            if (secondThreshold < getFirstThreshold()) {
                secondThreshold = getFirstThreshold() + 1;
            }
        }
        return secondThreshold;
    }

    public void setGrillLinesPaintBackground(boolean value) {
        paintGrillLinesBackground = value;
    }

    public boolean shouldPaintGrillLinesBackground() {
        return paintGrillLinesBackground;
    }

    public boolean displaySaleType() {
        return displaySaleType;
    }

    public boolean isSummaryEnabled() {
        return summaryPosition >= 0;
    }

    public boolean isBunBufferEnabled() {
        return bunBufferEnabled;
    }

    public boolean isSummaryShowing() {
        return summaryShowing;
    }

    public void setSummaryShowing(boolean value) {
        summaryShowing = value;
    }

    /**
     * Rounds up the summary lines over the lines per cell: 1 line over 14 available lines needs 1
     * cell. Before recalculateSizes, availableLines is 0, the double division gives infinity, and
     * the cast returns Integer.MAX_VALUE.
     */
    public int getNumSummaryCells() {
        return (int) Math.ceil((double) summaryCount / (double) getAvailableLines());
    }

    /**
     * Counts how far the summary block runs past the non-held slots. With 14 panels and 3 held, 11
     * slots are free: summary index 10 with 1 cell gives 10+1-11 = 0, while index 11 with 2 cells
     * gives 2, leaving 1 held cell.
     */
    public int getSummaryHeldShift() {
        if (isSummaryShowing()) {
            int shift = summaryPosition + getNumSummaryCells() - (getNumPanels() - currentScreen().heldCells);
            return shift <= 0 ? 0 : shift;
        } else {
            return 0;
        }
    }

    public int getHorizontalPosition() {
        return horizontalPosition;
    }

    public void showCellSideStatus(boolean value) {
        showCellSideStatus = value;
    }

    public boolean isShowCellSideStatus() {
        return showCellSideStatus;
    }

    public boolean isMaskOrderNumbers() {
        return maskOrderNumbers;
    }

    public boolean isDisplayServiceNumber() {
        return displayServiceNumber;
    }

    /**
     * Case-insensitive, and false while no mode has been set.
     */
    public boolean mustSelectAll() {
        return selectionMode != null && SELECTION_MODE_ALL.equalsIgnoreCase(selectionMode);
    }

    public void setSelectionMode(String mode) {
        selectionMode = mode;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public int getTimeToResetCursor() {
        return timeToResetCursor;
    }

    public boolean mustUnboundItems() {
        return unboundFamilyGroups.length > 0;
    }

    public String[] unboundFamilyGroups() {
        return unboundFamilyGroups;
    }

    /**
     * Reads the base screen only, whatever the current zoom. Zoom is allowed when that screen has
     * no held cells and the summary is disabled.
     */
    public boolean isZoomAllowed() {
        return ((ScreenParameters) screenParameters.get(0)).heldCells <= 0 && !isSummaryEnabled();
    }

    public boolean canBlinkChgItem() {
        return canBlinkChgItem;
    }

    public boolean canBlinkPromo() {
        return canBlinkPromo;
    }

    public int getSpacesBeforeDescription() {
        return spacesBeforeDescription;
    }

    public boolean ignoreDisplayOrder() {
        return ignoreDisplayOrder;
    }

    public String getKvsNPSViewCustomizer() {
        return kvsNPSViewCustomizer;
    }

    public int getUtilAreaHeight() {
        return utilAreaHeight;
    }

    public void setBunBufferEnabled(boolean value) {
        bunBufferEnabled = value;
    }

    public boolean isRunnerBoxEnabled() {
        return runnerBoxEnabled;
    }

    public void setRunnerBoxEnabled(boolean value) {
        runnerBoxEnabled = value;
    }

    public long getAutoBumpTime() {
        return autoBumpTime;
    }

    /**
     * The int argument is widened to the long field.
     */
    public void setAutoBumpTime(int time) {
        autoBumpTime = time;
    }

    public boolean isShowCursor() {
        return showCursor;
    }

    public final boolean isPrintReceiptOnServe() {
        return printReceiptOnServe;
    }

    public boolean shouldBumpOnlyFirst() {
        return shouldBumpOnlyFirst;
    }

    public boolean[] getUseRecallerId() {
        return useRecallerId;
    }

    public int getCurrencyDecimals() {
        return currencyDecimals;
    }

    public final String getViewModes() {
        return viewModes;
    }

    private static char[] xorChars(String value) {
        // Only a one-character value is changed, XORed with a fixed mask; longer values are
        // returned as their plain characters.
        char chars[] = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    // decodes the obfuscated string constants with a repeating 5-char XOR key
    private static String xorString(char chars[]) {
        // Changes the array in place, with the key cycling every five positions. Interning makes
        // equal results share one String instance.
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char c = chars[index];
            char key;
            switch (index % 5) {
                default:
                    key = '&';
                    break;

                case 0:
                    key = 'V';
                    break;

                case 1:
                    key = 'z';
                    break;

                case 2:
                    key = 'X';
                    break;

                case 3:
                    key = 'k';
                    break;

                case 4:
                    key = '&';
                    break;
            }
            chars[index] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }

    static {
        // Runs once at class load, before any constructor. strings is assigned only after every
        // slot is filled, so instances always see a complete table.
        String table[] = new String[53];
        SELECTION_MODE_ALL = xorString(xorChars(""));
        table[0] = xorString(xorChars(""));
        table[1] = xorString(xorChars(""));
        table[2] = xorString(xorChars(""));
        table[3] = xorString(xorChars(""));
        table[4] = xorString(xorChars(""));
        table[5] = xorString(xorChars(""));
        table[6] = xorString(xorChars(""));
        table[7] = xorString(xorChars(""));
        table[8] = xorString(xorChars(""));
        table[9] = xorString(xorChars(""));
        table[10] = xorString(xorChars(""));
        table[11] = xorString(xorChars(""));
        table[12] = xorString(xorChars(""));
        table[13] = xorString(xorChars(""));
        table[14] = xorString(xorChars(""));
        table[15] = xorString(xorChars(""));
        table[16] = xorString(xorChars(""));
        table[17] = xorString(xorChars(""));
        table[18] = xorString(xorChars(""));
        table[19] = xorString(xorChars(""));
        table[20] = xorString(xorChars(""));
        table[21] = xorString(xorChars(""));
        table[22] = xorString(xorChars(""));
        table[23] = xorString(xorChars(""));
        table[24] = xorString(xorChars(""));
        table[25] = xorString(xorChars(""));
        table[26] = xorString(xorChars(""));
        table[27] = xorString(xorChars(""));
        table[28] = xorString(xorChars(""));
        table[29] = xorString(xorChars(""));
        table[30] = xorString(xorChars(""));
        table[31] = xorString(xorChars(""));
        table[32] = xorString(xorChars(""));
        table[33] = xorString(xorChars(""));
        table[34] = xorString(xorChars(""));
        table[35] = xorString(xorChars(""));
        table[36] = xorString(xorChars(""));
        table[37] = xorString(xorChars(""));
        table[38] = xorString(xorChars(""));
        table[39] = xorString(xorChars(""));
        table[40] = xorString(xorChars(""));
        table[41] = xorString(xorChars(""));
        table[42] = xorString(xorChars(""));
        table[43] = xorString(xorChars(""));
        table[44] = xorString(xorChars(""));
        table[45] = xorString(xorChars(""));
        table[46] = xorString(xorChars(""));
        table[47] = xorString(xorChars(""));
        table[48] = xorString(xorChars(""));
        table[49] = xorString(xorChars(""));
        table[50] = xorString(xorChars(""));
        table[51] = xorString(xorChars(""));
        table[52] = xorString(xorChars(""));
        strings = table;

    }

    /**
     * Grid and font settings for one zoom level; everything except the font is final, and the
     * outer class reads the fields directly.
     */
    private static class ScreenParameters {

        private final int rows;
        private final int cols;
        private final int heldCells;
        private final int bunCells;
        private final int bunLines;
        private Font font;

        private ScreenParameters(int rows, int cols, int heldCells, int bunCells, int bunLines, Font font) {
            this.rows = rows;
            this.cols = cols;
            this.heldCells = heldCells;
            this.bunCells = bunCells;
            this.bunLines = bunLines;
            this.font = font;
        }

    }

}
