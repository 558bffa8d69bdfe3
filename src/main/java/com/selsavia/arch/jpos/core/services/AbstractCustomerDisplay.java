/*
 * Supplies fixed neutral answers for the LineDisplayService18 methods declared here, so a concrete
 * line-display service overrides only what its hardware supports. Capability and property getters
 * report false, 0 or null. Setters and commands return without storing anything, so a caller that
 * trusts these answers sees a display with no bitmaps, windows, marquee, glyphs, cursor control,
 * power reporting or statistics. Four public string keys are built once, during class
 * initialisation, by passing a character array through toCharBuffer and then unscramble. The class
 * keeps no instance state of its own.
 */
package com.selsavia.arch.jpos.core.services;

import com.selsavia.arch.jpos.core.AbstractDriverService;

import jpos.JposException;
import jpos.services.LineDisplayService18;

/**
 * Subclasses inherit the device plumbing of AbstractDriverService and override these stubs only
 * where the device really has the feature.
 */
public abstract class AbstractCustomerDisplay extends AbstractDriverService 
    implements LineDisplayService18 {

    /**
     * Parameter keys for subclasses are computed once, when the class is initialised, by
     * toCharBuffer followed by unscramble; because unscramble interns its result, equal keys are
     * the same String instance.
     */
    public static final String PARAM_LINES = unscramble(toCharBuffer(""));

    public static final String ON_CLOSE_MESSAGE = unscramble(toCharBuffer(""));

    public static final String PARAM_OPENED_FOR_BUSINESS_MSG = unscramble(toCharBuffer(""));

    public static final String PARAM_CLOSED_FOR_BUSINESS_MSG = unscramble(toCharBuffer(""));

	/**
	 * False here and in the other capability getters tells a JavaPOS caller the feature is absent;
	 * the matching setters below ignore any value in any case.
	 */
	@Override
	public boolean getCapBitmap() throws JposException {
		return false;
	}

	@Override
	public boolean getCapBlinkRate() throws JposException {
		return false;
	}

	@Override
	public int getCapCursorType() throws JposException {
		return 0;
	}

	@Override
	public boolean getCapCustomGlyph() throws JposException {
		return false;
	}

	@Override
	public boolean getCapMapCharacterSet() throws JposException {
		return false;
	}

	@Override
	public int getCapReadBack() throws JposException {
		return 0;
	}

	@Override
	public int getCapReverse() throws JposException {
		return 0;
	}

	@Override
	public boolean getCapScreenMode() throws JposException {
		return false;
	}

	/**
	 * Zero rows and columns are placeholders, so a subclass driving real hardware overrides these
	 * to report its actual geometry.
	 */
	@Override
	public int getDeviceRows() throws JposException {
		return 0;
	}

	@Override
	public int getDeviceColumns() throws JposException {
		return 0;
	}

	@Override
	public int getDeviceDescriptors() throws JposException {
		return 0;
	}

	@Override
	public int getRows() throws JposException {
		return 0;
	}

	@Override
	public int getColumns() throws JposException {
		return 0;
	}

	@Override
	public int getDeviceWindows() throws JposException {
		return 0;
	}

	@Override
	public boolean getMapCharacterSet() throws JposException {
		return false;
	}

	@Override
	public int getMaximumX() throws JposException {
		return 0;
	}

	@Override
	public int getMaximumY() throws JposException {
		return 0;
	}

	@Override
	public int getScreenMode() throws JposException {
		return 0;
	}

	/**
	 * Setters keep no state, so the getter that follows still returns its fixed value; for
	 * example, setScreenMode(2) leaves getScreenMode at 0.
	 */
	@Override
	public void setMapCharacterSet(boolean mapCharacterSet)
			throws JposException {

	}

	@Override
	public void setScreenMode(int screenModeNumber) throws JposException {

	}

	/**
	 * List properties here, in getCustomGlyphList and in getCharacterSetList return null rather
	 * than a string, so callers null-check them before parsing.
	 */
	@Override
	public String getScreenModeList() throws JposException {
		return null;
	}

	/**
	 * Statistics calls do nothing and leave the buffer arguments unchanged, which matches
	 * getCapStatisticsReporting and getCapUpdateStatistics reporting false.
	 */
	@Override
	public void updateStatistics(String statisticsBuffer) throws JposException {

	}

	@Override
	public void retrieveStatistics(String[] statisticsBuffer)
			throws JposException {

	}

	@Override
	public void resetStatistics(String statisticsBuffer) throws JposException {

	}

	@Override
	public boolean getCapUpdateStatistics() throws JposException {
		return false;
	}

	@Override
	public boolean getCapStatisticsReporting() throws JposException {
		return false;
	}

	@Override
	public void displayBitmap(String URIOrFilename, int BitmapNumber,
			int width, int alignment) throws JposException {

	}

	@Override
	public void setBitmap(int bitmapNumber, String filename, int width,
			int height, int alignment) throws JposException {

	}

	@Override
	public int getBlinkRate() throws JposException {
		return 0;
	}

	@Override
	public int getCursorType() throws JposException {
		return 0;
	}

	@Override
	public String getCustomGlyphList() throws JposException {
		return null;
	}

	@Override
	public int getGlyphHeight() throws JposException {
		return 0;
	}

	@Override
	public int getGlyphWidth() throws JposException {
		return 0;
	}

	@Override
	public void setBlinkRate(int blinkRate) throws JposException {

	}

	@Override
	public void setCursorType(int cursorType) throws JposException {

	}

	@Override
	public void defineGlyph(int glyphCode, byte[] glyphTrueType)
			throws JposException {

	}

	/**
	 * pRC is the JavaPOS by-reference result, and it is not written here, so the caller's array
	 * keeps whatever it held before the call.
	 */
	@Override
	public void readCharacterAtCursor(int[] pRC) throws JposException {

	}

	@Override
	public int getCapPowerReporting() throws JposException {
		return 0;
	}

	@Override
	public int getPowerNotify() throws JposException {
		return 0;
	}

	@Override
	public void setPowerNotify(int powerNotification) throws JposException {

	}

	@Override
	public int getPowerState() throws JposException {
		return 0;
	}

	@Override
	public int getCapBlink() throws JposException {
		return 0;
	}

	@Override
	public boolean getCapBrightness() throws JposException {
		return false;
	}

	@Override
	public int getCapCharacterSet() throws JposException {
		return 0;
	}

	@Override
	public boolean getCapDescriptors() throws JposException {
		return false;
	}

	@Override
	public boolean getCapHMarquee() throws JposException {
		return false;
	}

	@Override
	public boolean getCapICharWait() throws JposException {
		return false;
	}

	@Override
	public boolean getCapVMarquee() throws JposException {
		return false;
	}

	@Override
	public String getCharacterSetList() throws JposException {
		return null;
	}

	@Override
	public int getCurrentWindow() throws JposException {
		return 0;
	}

	@Override
	public int getCursorColumn() throws JposException {
		return 0;
	}

	@Override
	public int getCursorRow() throws JposException {
		return 0;
	}

	@Override
	public boolean getCursorUpdate() throws JposException {
		return false;
	}

	@Override
	public int getDeviceBrightness() throws JposException {
		return 0;
	}

	@Override
	public int getInterCharacterWait() throws JposException {
		return 0;
	}

	@Override
	public int getMarqueeFormat() throws JposException {
		return 0;
	}

	@Override
	public int getMarqueeRepeatWait() throws JposException {
		return 0;
	}

	@Override
	public int getMarqueeType() throws JposException {
		return 0;
	}

	@Override
	public int getMarqueeUnitWait() throws JposException {
		return 0;
	}

	@Override
	public void clearDescriptors() throws JposException {

	}

	/**
	 * Window calls accept any coordinates without checks because nothing is created;
	 * getDeviceWindows and getCurrentWindow stay at 0.
	 */
	@Override
	public void createWindow(int viewportRow, int viewportColumn,
			int viewportHeight, int viewportWidth, int windowHeight,
			int windowWidth) throws JposException {

	}

	@Override
	public void destroyWindow() throws JposException {

	}

	@Override
	public void displayTextAt(int row, int column, String data,
			int attribute) throws JposException {

	}

	@Override
	public void refreshWindow(int window) throws JposException {

	}

	@Override
	public void scrollText(int direction, int units) throws JposException {

	}

	@Override
	public void setCurrentWindow(int window) throws JposException {

	}

	@Override
	public void setCursorColumn(int column) throws JposException {

	}

	@Override
	public void setCursorRow(int row) throws JposException {

	}

	@Override
	public void setCursorUpdate(boolean cursorUpdate) throws JposException {

	}

	@Override
	public void setDescriptor(int descriptor, int attribute)
			throws JposException {

	}

	@Override
	public void setDeviceBrightness(int deviceBrightness) throws JposException {

	}

	@Override
	public void setInterCharacterWait(int interCharacterWait)
			throws JposException {

	}

	@Override
	public void setMarqueeFormat(int marqueeFormat) throws JposException {

	}

	@Override
	public void setMarqueeRepeatWait(int marqueeRepeatWiat)
			throws JposException {

	}

	@Override
	public void setMarqueeType(int marqueeType) throws JposException {

	}

	@Override
	public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException {

	}

	// XOR-decodes the characters in place with a repeating five-value key.
	private static String unscramble(char[] input) {
        int len = input.length;
        int base = 0;

        // Each position base uses key slot base % 5, so the five XOR values repeat along the
        // array; for base 7, 7 % 5 is 2, and that character is XORed with 83.
        for (base = 0; len > base; base++) {
            switch (base % 5) {
            case 0:
                input[base] ^= 6;
                break;

            case 1:
                input[base] ^= 78;
                break;

            case 2:
                input[base] ^= 83;
                break;

            case 3:
                input[base] ^= 16;
                break;

            // Remainder 4 falls here, so this is the fifth key slot.
            default:
                input[base] ^= 50;
            }
        }
         // The caller's array has already been overwritten in place. Interning returns the pooled
         // canonical String for the result.
         return (new String(input)).intern();
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toCharBuffer(String writeOnlyTextFieldTemplate) {
        // toCharArray gives a fresh array, so the in-place XORs here and in unscramble never alter
        // the source String.
        char[] tmp = writeOnlyTextFieldTemplate.toCharArray();

        // Only an array of length exactly one is altered; arrays of any other length, zero
        // included, pass through unchanged.
        if (tmp.length == 1) {
            tmp[0] ^= 0x32;
        }

        return tmp;
    }
}
