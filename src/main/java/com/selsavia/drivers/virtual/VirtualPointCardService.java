/*
 * Implements a JavaPOS point-card reader/writer service with no hardware behind it, where card
 * insertion is simulated through a ScreenCard window this service creates and hands itself to.
 * open stores the event callbacks and builds the window hidden; beginInsertion shows it and starts
 * its countdown; endInsertion hides it, asks whether a read happened and drops it. validateData
 * turns a string into a DataEvent sent through the stored callbacks. Most other interface members
 * return a fixed false, 0 or null, or do nothing.
 */
package com.selsavia.drivers.virtual;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.AbstractDriverService;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.services.EventCallbacks;
import jpos.services.PointCardRWService17;

public class VirtualPointCardService extends AbstractDriverService
        implements PointCardRWService17
{
    /**
     * Message key used by endInsertion, computed once at class load by passing a literal through
     * decodeChars and then decodeString.
     */
    private static String errorKey = decodeString(decodeChars(""));
    /**
     * Set only in open, so validateData must not run before open or it dereferences null.
     */
    private EventCallbacks eventCallbacks;
    /**
     * Null between endInsertion and the next beginInsertion; beginInsertion recreates it on
     * demand.
     */
    private ScreenCard screenCard;

    /**
     * super.open runs first so the base class is set up before the callbacks are kept and the
     * window is built with a reference back to this service.
     */
    public void open(String deviceName, EventCallbacks cb) throws JposException
    {
        super.open(deviceName, cb);
        this.eventCallbacks = cb;

        // Built hidden here so the window exists before the first beginInsertion; beginInsertion
        // only creates one if this field is null.
        screenCard = new ScreenCard(this);
        screenCard.setVisible(false);
    }

    /**
     * Only forwards to the base class; no window is shown or hidden on enable.
     */
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException
    {
        super.setDeviceEnabled(deviceEnabled);
    }

    /**
     * The timeout is passed unchanged to ScreenCard.startCounting, which decides its units and
     * what happens when it runs out.
     */
    public void beginInsertion(int timeout)
    {
        if(screenCard == null)
            screenCard = new ScreenCard(this);
        screenCard.setVisible(true);
        screenCard.startCounting(timeout);
    }

    /**
     * Requires a window from open or beginInsertion, or the first line throws
     * NullPointerException. Both outcomes hide and discard the window, so each insertion attempt
     * starts with a fresh ScreenCard; a missing read becomes a JposException with error code 0 and
     * a localized message.
     */
    public void endInsertion() throws JposException
    {
        screenCard.setVisible(false);
        if(!screenCard.getRead())
        {
            // Cleared before the throw so a failed attempt leaves no window behind for the next
            // beginInsertion to reuse.
            screenCard = null;
            throw new JposException(0,
                    I18nMessage.getInstance().getErrorMessage(errorKey));
        }
        screenCard = null;
    }

    /**
     * The string becomes the DataEvent source object with status 0, so listeners get the data from
     * getSource; the event is fired at once, regardless of the DataEventEnabled value.
     */
    public void validateData(String data)
    {
        DataEvent de = new DataEvent(data, 0);
        eventCallbacks.fireDataEvent(de);
    }

    /**
     * This and the other getCap methods report false or 0, so a client sees no cleaning, printing,
     * rotation, track or power-reporting support.
     */
    public boolean getCapCleanCard() throws JposException {
        return false;
    }

    public boolean getCapClearPrint() throws JposException {
        return false;
    }

    public void clearInput() throws JposException {
    }

    public void clearOutput() throws JposException {
    }

    public void beginRemoval(int timeout) throws JposException {
    }

    public void endRemoval() throws JposException {
    }

    public boolean getCapMapCharacterSet() throws JposException {
        return false;
    }

    public boolean getMapCharacterSet() throws JposException {
        return false;
    }

    public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
    }

    public boolean getCapBold() throws JposException {
        return false;
    }

    public int getCapCardEntranceSensor() throws JposException {
        return 0;
    }

    public int getCapCharacterSet() throws JposException {
        return 0;
    }

    public boolean getCapDhigh() throws JposException {
        return false;
    }

    public boolean getCapDwide() throws JposException {
        return false;
    }

    public boolean getCapDwideDhigh() throws JposException {
        return false;
    }

    public boolean getCapItalic() throws JposException {
        return false;
    }

    public boolean getCapLeft90() throws JposException {
        return false;
    }

    public int getCapPowerReporting() throws JposException {
        return 0;
    }

    public boolean getCapPrint() throws JposException {
        return false;
    }

    public boolean getCapPrintMode() throws JposException {
        return false;
    }

    public boolean getCapRight90() throws JposException {
        return false;
    }

    public boolean getCapRotate180() throws JposException {
        return false;
    }

    public int getCapTracksToRead() throws JposException {
        return 0;
    }

    public int getCapTracksToWrite() throws JposException {
        return 0;
    }

    /**
     * Card state, read and write states and counts are fixed at 0 whatever has been inserted.
     */
    public int getCardState() throws JposException {
        return 0;
    }

    public int getCharacterSet() throws JposException {
        return 0;
    }

    public void setCharacterSet(int characterSet) throws JposException {
    }

    public String getCharacterSetList() throws JposException {
        return null;
    }

    public int getDataCount() throws JposException {
        return 0;
    }

    public boolean getDataEventEnabled() throws JposException {
        return false;
    }

    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
    }

    public String getFontTypeFaceList() throws JposException {
        return null;
    }

    public int getLineChars() throws JposException {
        return 0;
    }

    public void setLineChars(int lineChars) throws JposException {
    }

    public String getLineCharsList() throws JposException {
        return null;
    }

    public int getLineHeight() throws JposException {
        return 0;
    }

    public void setLineHeight(int lineHeight) throws JposException {
    }

    public int getLineSpacing() throws JposException {
        return 0;
    }

    public void setLineSpacing(int lineSpacing) throws JposException {
    }

    public int getLineWidth() throws JposException {
        return 0;
    }

    public int getMapMode() throws JposException {
        return 0;
    }

    public void setMapMode(int mapMode) throws JposException {
    }

    public int getMaxLines() throws JposException {
        return 0;
    }

    public int getOutputID() throws JposException {
        return 0;
    }

    public int getPowerNotify() throws JposException {
        return 0;
    }

    public void setPowerNotify(int powerNotify) throws JposException {
    }

    public int getPowerState() throws JposException {
        return 0;
    }

    public int getPrintHeight() throws JposException {
        return 0;
    }

    public int getReadState1() throws JposException {
        return 0;
    }

    public int getReadState2() throws JposException {
        return 0;
    }

    public int getRecvLength1() throws JposException {
        return 0;
    }

    public int getRecvLength2() throws JposException {
        return 0;
    }

    public int getSidewaysMaxChars() throws JposException {
        return 0;
    }

    public int getSidewaysMaxLines() throws JposException {
        return 0;
    }

    public int getTracksToRead() throws JposException {
        return 0;
    }

    public void setTracksToRead(int tracksToRead) throws JposException {
    }

    public int getTracksToWrite() throws JposException {
        return 0;
    }

    public void setTracksToWrite(int tracksToWrite) throws JposException {
    }

    /**
     * Track data getters return null; inserted data is delivered only through validateData events.
     */
    public String getTrack1Data() throws JposException {
        return null;
    }

    public String getTrack2Data() throws JposException {
        return null;
    }

    public String getTrack3Data() throws JposException {
        return null;
    }

    public String getTrack4Data() throws JposException {
        return null;
    }

    public String getTrack5Data() throws JposException {
        return null;
    }

    public String getTrack6Data() throws JposException {
        return null;
    }

    public int getWriteState1() throws JposException {
        return 0;
    }

    public int getWriteState2() throws JposException {
        return 0;
    }

    public String getWrite1Data() throws JposException {
        return null;
    }

    public void setWrite1Data(String write1Data) throws JposException {
    }

    public String getWrite2Data() throws JposException {
        return null;
    }

    public void setWrite2Data(String write2Data) throws JposException {
    }

    public String getWrite3Data() throws JposException {
        return null;
    }

    public void setWrite3Data(String write3Data) throws JposException {
    }

    public String getWrite4Data() throws JposException {
        return null;
    }

    public void setWrite4Data(String write4Data) throws JposException {
    }

    public String getWrite5Data() throws JposException {
        return null;
    }

    public void setWrite5Data(String write5Data) throws JposException {
    }

    public String getWrite6Data() throws JposException {
        return null;
    }

    public void setWrite6Data(String write6Data) throws JposException {
    }

    public void cleanCard() throws JposException {
    }

    public void clearPrintWrite(int i, int i1, int i2, int i3, int i4) throws JposException {
    }

    public void printWrite(int i, int i1, int i2, String s) throws JposException {
    }

    public void rotatePrint(int rotation) throws JposException {
    }

    /**
     * Turns the string into an array and, only when it has exactly one character, XORs that
     * character with a fixed mask; longer or empty input is returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x7C;

        }
        return cs;
    }

    /**
     * XORs each character in place with the table entry at i % 5, so the table repeats every five
     * characters; for example index 7 uses entry 2. Interning makes equal results share one String
     * instance.
     */
    private static String decodeString(char[] cs) {
        int size = cs.length;
        char[] ascii = {51,116,69,99,124};
        for (int i = 0; i < size; i++) {
            cs[i]=(char)(cs[i]^ascii[(i % 5)]);
        }
        return new String(cs).intern();
    }

}
