/*
 * Serves the JavaPOS line display contract by forwarding text and window calls to a
 * VirtualCustomerDisplay that open creates and registers with FrameRepository. Capability queries
 * return fixed values. Most property setters ignore their argument, so the matching getters keep
 * returning the field's initial zero or false. Marquee properties are rejected through
 * unsupported. Forwarding calls need open first, and after close display is null, so they throw
 * NullPointerException until open runs again.
 */
package com.selsavia.drivers.virtual;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.services.AbstractCustomerDisplay;
import com.selsavia.arch.loader.FrameRepository;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class CustomerDisplayService extends AbstractCustomerDisplay {
    /**
     * No setter here writes these property fields, so each getter returns its initial value.
     */
    private int characterSet = 0;

    private int columns = 0;

    private int currentWindow = 0;

    private int cursorColumn = 0;

    private int cursorRow = 0;

    private boolean cursorUpdate = false;

    private int deviceBrightness = 0;

    private int deviceColumns = 0;

    private int deviceDescriptors = 0;

    private int deviceRows = 0;

    private int deviceWindows = 0;

    private int interCharacterWait = 0;

    private int rows = 0;

    private IVirtualCustomerDisplay display = null;

    /**
     * The superclass open runs first, then a fresh display is opened with the same name and
     * callbacks and added to FrameRepository.
     */
    public void open(String name, EventCallbacks callbacks)
            throws JposException {
        super.open(name, callbacks);

        display = new VirtualCustomerDisplay();
        display.open(name, callbacks);
        FrameRepository.addFrame(display);

        if (display == null) {
            throw new JposException(111,
                    I18nMessage.getInstance().getErrorMessage(messages[0]));
        }
    }

    public void close() throws JposException {
        // The superclass is closed before the display, and the reference is then dropped.
        super.close();

        display.close();
        display = null;
    }

    public int getCapPowerReporting() throws JposException {
        return 0;
    }

    public int getCapBlink() throws JposException {
        return 0;
    }

    public boolean getCapBrightness() throws JposException {
        return false;
    }

    /**
     * 998 is DISP_CS_ASCII among the JavaPOS line display constants.
     */
    public int getCapCharacterSet() throws JposException {
        return 998;
    }

    public boolean getCapDescriptors() throws JposException {
        return false;
    }

    public boolean getCapHMarquee() throws JposException {
        return false;
    }

    public boolean getCapICharWait() throws JposException {
        return false;
    }

    @Override
    public boolean getCapVMarquee() throws JposException {
        return false;
    }

    @Override
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        // Enabling is mirrored on the display so its state follows the service's.
        super.setDeviceEnabled(deviceEnabled);
        display.setDeviceEnabled(deviceEnabled);
    }

    public int getPowerNotify() throws JposException {
        return 0;
    }

    public void setPowerNotify(int powerNotify) throws JposException {
    }

    /**
     * 2000 is the JavaPOS power state PS_UNKNOWN; setPowerNotify ignores its argument, so
     * getPowerNotify keeps returning 0.
     */
    public int getPowerState() throws JposException {
        return 2000;
    }

    public int getCharacterSet() throws JposException {
        return characterSet;
    }

    public void setCharacterSet(int characterSet) throws JposException {
    }

    public String getCharacterSetList() throws JposException {
        return null;
    }

    public int getColumns() throws JposException {
        return columns;
    }

    public int getCurrentWindow() throws JposException {
        return currentWindow;
    }

    public void setCurrentWindow(int currentWindow) throws JposException {
    }

    public int getCursorColumn() throws JposException {
        return cursorColumn;
    }

    public void setCursorColumn(int cursorColumn) throws JposException {
    }

    public int getCursorRow() throws JposException {
        return cursorRow;
    }

    public void setCursorRow(int cursorRow) throws JposException {
    }

    public boolean getCursorUpdate() throws JposException {
        return cursorUpdate;
    }

    public void setCursorUpdate(boolean cursorUpdate) throws JposException {
    }

    public int getDeviceBrightness() throws JposException {
        return deviceBrightness;
    }

    public void setDeviceBrightness(int deviceBrightness) throws JposException {
    }

    public int getDeviceColumns() throws JposException {
        return deviceColumns;
    }

    public int getDeviceDescriptors() throws JposException {
        return deviceDescriptors;
    }

    public int getDeviceRows() throws JposException {
        return deviceRows;
    }

    public int getDeviceWindows() throws JposException {
        return deviceWindows;
    }

    public int getInterCharacterWait() throws JposException {
        return interCharacterWait;
    }

    public void setInterCharacterWait(int interCharacterWait)
            throws JposException {
    }

    /**
     * 106 is JPOS_E_ILLEGAL in JavaPOS; each marquee getter and setter calls this first, so their
     * -1 returns are never reached.
     */
    private void unsupported() throws JposException {
        throw new JposException(106,
                I18nMessage.getInstance().getErrorMessage(messages[1]));
    }

    public int getMarqueeFormat() throws JposException {
        unsupported();
        return -1;
    }

    public void setMarqueeFormat(int marqueeFormat) throws JposException {
        unsupported();
    }

    public int getMarqueeRepeatWait() throws JposException {
        unsupported();
        return -1;
    }

    public void setMarqueeRepeatWait(int marqueeRepeatWait)
            throws JposException {
        unsupported();
    }

    public int getMarqueeType() throws JposException {
        unsupported();
        return -1;
    }

    public void setMarqueeType(int marqueeType) throws JposException {
        unsupported();
    }

    public int getMarqueeUnitWait() throws JposException {
        unsupported();
        return -1;
    }

    public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException {
        unsupported();
    }

    public int getRows() throws JposException {
        return rows;
    }

    public void clearDescriptors() throws JposException {
        display.clearDescriptors();
    }

    public void clearText() throws JposException {
        display.clearText();
    }

    public void createWindow(int viewportRow, int viewportColumn,
            int viewportHeight, int viewportWidth, int windowHeight,
            int windowWidth) throws JposException {
        display.createWindow(viewportRow, viewportColumn, viewportHeight,
                viewportWidth, windowHeight, windowWidth);
    }

    public void destroyWindow() throws JposException {
        display.destroyWindow();
    }

    /**
     * Clearing first makes each call replace whatever was shown, whereas displayTextAt writes over
     * the existing content.
     */
    public void displayText(String data, int attribute) throws JposException {
        display.clearText();
        display.displayText(data, attribute);
    }

    public void displayTextAt(int row, int column, String data, int attribute)
            throws JposException {
        display.displayTextAt(row, column, data, attribute);
    }

    public void refreshWindow(int viewport) throws JposException {
        display.refreshWindow(viewport);
    }

    public void scrollText(int direction, int units) throws JposException {
        display.scrollText(direction, units);
    }

    public void setDescriptor(int descriptor, int attribute)
            throws JposException {
        display.setDescriptor(descriptor, attribute);
    }

    /**
     * Message keys by position: 0 for the failure check in open, 1 for marquee access.
     */
    private static String[] messages = {
            decodeString(decodeChars("")),   //$NON-NLS-1$
            decodeString(decodeChars(""))  }; //$NON-NLS-1$

    /**
     * A one-character input gets an extra XOR with the key decodeString uses at index 4.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        int size = chars.length;
        for (int i = 0; i < size; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
            case 0:
                key = 0x2b;
                break;
            case 1:
                key = 0x6d;
                break;
            case 2:
                key = 0x4e;
                break;
            case 3:
                key = 0x6a;
                break;
            default:
                key = 0x22;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
