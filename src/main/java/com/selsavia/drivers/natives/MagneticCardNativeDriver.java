/*
 * Bridges the JavaPOS card reader service to native magnetic-card routines through
 * POSNativeDriverHandler. open reads the device's parameter map, stores the reader key and builds
 * a port descriptor from the port value and three more parameters. It then gets a handler and
 * begins the card session, and only then sets opened. getTrack2Data reads through that handler
 * with the stored key and returns the result as bytes; release ends the session and drops the
 * handler, and close delegates to it. Native failures are logged and rethrown as JposException
 * with an i18n message.
 */
package com.selsavia.drivers.natives;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.recoverable.NativeDriverException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.services.AbstractCardReader;
import com.selsavia.arch.util.SessionContext;

import java.util.Map;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is a bridge for JPOS CardReader service to native code layer.
 *
 */
public class MagneticCardNativeDriver extends AbstractCardReader {



    /**
     * Set only when open completes and cleared by release; getTrack2Data checks it before using
     * handler.
     */
    private boolean opened;

    /**
     * Events listener
     */
    private EventCallbacks eventCallbacks;

    private static Log log;

    /**
     * Native device driver handler
     */
    private POSNativeDriverHandler handler;

    /**
     * Read from the configuration in open and passed to every native card read.
     */
    private String readerKey;

    /**
     * Steps run in this order: configuration, handler creation, beginMagneticCard. When the
     * registry has no entry, dllName and port stay null. A JposException raised inside the try is
     * caught by the Throwable clause and rethrown with the strings[2] message.
     */
    public synchronized void open(String logicalName, EventCallbacks cb) throws JposException {
        Map<String, Parameter> configParams= null;
        JposEntry entry = null;
        String dllName = null ;
        String initParams = null;
        String port = null;
        String value = null;
        JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
        String k = null;
        String r = null;
        String sapCash = null;
        try {
            opened = false;
            eventCallbacks = cb;
            entry = registry.getJposEntry(logicalName);
            if (entry != null) {
                configParams = (Map<String, Parameter>) entry.getPropertyValue(strings[13]);
                dllName = (configParams.get(strings[12])).getValue();
                readerKey = (configParams.get(strings[5])).getValue();
                value = (configParams.get(strings[20])).getValue();
                // A null value becomes empty so that the upper-casing and prefix checks don't
                // throw.
                if (value == null) {
                    value = "";
                }
                value = value.toUpperCase();
                if (!value.startsWith(strings[15])) {
                    // If strings[14] is absent, indexOf returns -1 and substring(2) drops only the
                    // first two characters.
                    value = value.substring(value.indexOf(strings[14])+3);
                } else {                     
                    value = "";
                    if (POSNativeDriverHandler.skipFlag) {
                        value = value.substring(value.indexOf(strings[14]) + 3);
                    }
                }
                // The descriptor is strings[9] plus the port text, followed by three prefixed
                // parameter values; a missing parameter throws and is reported through the
                // Throwable clause.
                port = strings[9] + value + "";
                Parameter e = configParams.get(strings[21]);
                port += (strings[19] + e.getValue() + "");
                e = configParams.get(strings[18]);
                port += (strings[16] + e.getValue() + "");
                e = configParams.get(strings[8]);
                port += (strings[11] + e.getValue() + "");                 
            }
            handler = POSNativeDriverHandler.getInstance(dllName, strings[23], port);
            // If the card session fails to start, the JposException thrown here is rewrapped by
            // the Throwable clause.
            if (!handler.beginMagneticCard()) {
                throw new JposException(0,
                        I18nMessage.getInstance().getTextMessage(strings[17]));
            }
            if (log.isDebugEnabled()) {
                log.debug(strings[22]);
            }
            opened = true;
        } catch (NativeDriverException e) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], e);
            }
            throw new JposException(0,
                    I18nMessage.getInstance().getErrorMessage(strings[2]));
        } catch (UnsatisfiedLinkError e) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], e);
            }
            throw new JposException(0,
                    I18nMessage.getInstance().getErrorMessage(strings[10]));
        } catch (Throwable t) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], t);
            }
            throw new JposException(0,
                    I18nMessage.getInstance().getErrorMessage(strings[2]));
        }
    }

    /**
     * Does nothing: claim requests are accepted without touching the device and never throw.
     */
    public synchronized void claim(int i) throws JposException {
    }

    /**
     * The native session is ended only after a successful open. If endMagneticCard returns false,
     * the exception escapes before handler and opened are reset.
     */
    public synchronized void release() throws JposException {
        try {
            if (opened && !handler.endMagneticCard()) {
                throw new JposException(0,
                        I18nMessage.getInstance().getTextMessage(strings[0]));
            }
            this.handler = null;
            opened = false;
        } catch (NativeDriverException e) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], e);
            }
            throw new JposException(0,
                    I18nMessage.getInstance().getErrorMessage(strings[2]));
        }
    }

    public synchronized void close() throws JposException {
        release();
    }

    /**
     * After the superclass applies the new state, any buffered input is discarded on every enable
     * or disable.
     */
    public void setDeviceEnabled(boolean b) throws JposException {
        super.setDeviceEnabled(b);
        this.clearInput();
    }

    /**
     * Only NativeDriverException is caught here, so the strings[7] JposException for a closed
     * driver or null data reaches the caller unchanged.
     */
    public byte[] getTrack2Data() throws JposException {
        String rk = null;
        String data = null;
        byte[] b = null;
        try {
            if (log.isDebugEnabled()) { log.debug(strings[6]); }
            if ((String) SessionContext.getInstance().get(strings[5]) == null) {
                rk = readerKey;
            }
            // The stored readerKey is always the key passed to the native read; a closed driver
            // yields null without calling the handler.
            data = opened ? (handler.readMagneticCard(readerKey)) : null;
            if (data!=null) {
                log.debug(strings[4]);
                // getBytes without a charset uses the platform default encoding.
                b = data.getBytes();
            } else {
                throw new JposException(0,
                        I18nMessage.getInstance().getErrorMessage(strings[7]));
            }
        } catch (NativeDriverException e) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], e);
            }
            throw new JposException(0,
                    I18nMessage.getInstance().getErrorMessage(strings[2]));
        }
        // Logged only on the success path, just before the data is returned.
        log.debug(strings[3]);        
        return b;
    }
    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError; the
     * static initializer uses it for the logger.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
    static Class class$com$selsavia$drivers$natives$MagneticCardNativeDriver;

	private static String strings[];

    static {
        // The array size must exceed the highest index used, which is 23.
        strings = new String[24];
        strings[0] = decodeString(toChars(""));
        strings[1] = decodeString(toChars(""));
        strings[2] = decodeString(toChars(""));
        strings[3] = decodeString(toChars(""));
        strings[4] = decodeString(toChars(""));
        strings[5] = decodeString(toChars(""));
        strings[6] = decodeString(toChars(""));
        strings[7] = decodeString(toChars(""));
        strings[8] = decodeString(toChars(""));
        strings[9] = decodeString(toChars(""));
        strings[10] = decodeString(toChars(""));
        strings[11] = decodeString(toChars(""));
        strings[12] = decodeString(toChars(""));
        strings[13] = decodeString(toChars(""));
        strings[14] = decodeString(toChars(""));
        strings[15] = decodeString(toChars(""));
        strings[16] = decodeString(toChars(""));
        strings[17] = decodeString(toChars(""));
        strings[18] = decodeString(toChars(""));
        strings[19] = decodeString(toChars(""));
        strings[20] = decodeString(toChars(""));
        strings[21] = decodeString(toChars(""));
        strings[22] = decodeString(toChars(""));
        strings[23] = decodeString(toChars(""));
        log = LogFactory.getLog(class$com$selsavia$drivers$natives$MagneticCardNativeDriver == null ? (class$com$selsavia$drivers$natives$MagneticCardNativeDriver = class$(decodeString(toChars(""))))
			: class$com$selsavia$drivers$natives$MagneticCardNativeDriver);
    }
    /**
     * A one-character input is XORed with 81 here, before decodeString XORs it again.
     */
    private static char[] toChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1)
        {
            c[0] ^= 81;
        }
        return c;
    }
    /**
     * Each character is XORed with a key chosen by position modulo 5 (positions 0 to 4 use 18, 76,
     * 31, 96 and 81), and the result is interned.
     */
    private static String decodeString(char c[])
    {
        for (int i = 0, l = c.length; i < l; i++)
        {
            int j = i % 5;
            c[i] ^= (j != 0 ? j != 1 ? j != 2 ? j != 3 ? 81 : 96 : 31 : 76 : 18);
        }
        return (new String(c)).intern();
    }


}
