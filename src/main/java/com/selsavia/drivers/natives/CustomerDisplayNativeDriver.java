/*
 * Bridges the JavaPOS line display service to a native customer-display library reached through
 * POSNativeDriverHandler. open reads the device's parameter map from the JPOS entry registry and
 * builds a port descriptor from the configured port and two more parameters. It then gets a
 * handler for the named library, sends one parameter to it and starts the display; opened records
 * whether all of this succeeded. clearText and displayText write through that handler and fail
 * while opened is false, and close delegates to release, which ends the display session and drops
 * the handler. Native failures are logged and rethrown as JposException with an i18n message.
 */
package com.selsavia.drivers.natives;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.recoverable.NativeDriverException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.services.AbstractCustomerDisplay;
import com.selsavia.arch.util.types.StringHelper;

import java.util.Map;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is a bridge for JPOS LineDisplay service to native code layer.
 */
public class CustomerDisplayNativeDriver extends AbstractCustomerDisplay {

    /**
     * Set only at the very end of a successful open and cleared by release; the write methods
     * check it before touching handler, which is null before open and after release.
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
    private static final String PARAM_REPLACE_LF = decodeString(toChars(""));
    /**
     * Defaults to true; open changes it only when the configured parameter exists with a non-null
     * value.
     */
    private boolean replaceNewlines = true;

    /**
     * Steps run in a fixed order: configuration lookup, handler creation, setParameters,
     * beginCustomerDisplay. opened becomes true only after all of them succeed. If the registry
     * has no entry for logicalName, the configuration block is skipped and dllName and port stay
     * null. JposExceptions thrown inside the try are caught by the Throwable clause and replaced
     * by one carrying the strings[15] message, so callers never see strings[14] or strings[17].
     */
    public synchronized void open(String logicalName, EventCallbacks cb) throws JposException {
        Map<String, Parameter> configParams= null;
        JposEntry entry = null;
        String dllName = null;
        String initParams = null;
        String port = null;
        JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
        String sapCash = null;
        try {
            // Cleared first so that a failed reopen leaves the driver marked closed.
            opened = false;
            eventCallbacks = cb;
            entry = registry.getJposEntry(logicalName);
            if (entry != null) {
                configParams = (Map<String, Parameter>) entry.getPropertyValue(strings[9]);
                dllName = (configParams.get(strings[5])).getValue();
                Parameter replaceNln = configParams.get(PARAM_REPLACE_LF);
                if ((replaceNln != null) && (replaceNln.getValue() != null)) {
                    // A value equal to strings[13], ignoring case, keeps replacement on; any other
                    // non-null value turns it off.
                    this.replaceNewlines = replaceNln.getValue().equalsIgnoreCase(strings[13]);
                }
                port = configParams.get(strings[4]).getValue();
                // A null port becomes an empty string so that the upper-casing and prefix check
                // below don't throw NullPointerException.
                if (port == null) {
                    port = "";
                }
                port = port.toUpperCase();                
                if (port.toUpperCase().startsWith(strings[6])) {
                    // Keeps everything from three characters after the first occurrence of
                    // strings[6]; with the prefix at index 0, a seven-character port keeps its
                    // last four characters.
                    port = port.substring(port.indexOf(strings[6])+3);                    
                } else {
                    throw new JposException(0,
                            I18nMessage.getInstance().getErrorMessage(strings[14]));                    
                }
                // The descriptor is strings[10] plus the remaining port text, then strings[7] plus
                // the strings[0] parameter, then strings[18] plus the strings[12] parameter. A
                // missing parameter makes getValue throw, which ends up in the Throwable clause.
                port = strings[10] + port + "";                
                Parameter e = configParams.get(strings[0]);
                port += (strings[7] + e.getValue() + "");
                e = configParams.get(strings[12]);
                port += (strings[18] + e.getValue() + "");
            }
            // The handler is held by this driver until release sets the field to null.
            handler = POSNativeDriverHandler.getInstance(dllName, strings[16], port);
            Parameter parameter = configParams.get(strings[12]);
            // The strings[12] parameter is used a second time here, prefixed with strings[11], as
            // the value sent under key strings[3].
            sapCash = strings[11] + parameter.getValue() + "";  
            if (!handler.setParameters(strings[3], sapCash)) {
                throw new JposException(0,
                        I18nMessage.getInstance().getErrorMessage(strings[17]));
            }
            // Display startup comes only after setParameters has succeeded; a false result from
            // either call aborts the open.
            if (!handler.beginCustomerDisplay()) {
                throw new JposException(0,
                        I18nMessage.getInstance().getErrorMessage(strings[17]));
            }
            if (log.isDebugEnabled()) { 
                log.debug(strings[2]);
            }
            opened = true;
        } catch (NativeDriverException e) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], e);
            }
            throw new JposException(0,
                    I18nMessage.getInstance().getErrorMessage(strings[15]));
        } catch (UnsatisfiedLinkError e) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], e);
            }
            throw new JposException(0,
                    I18nMessage.getInstance().getErrorMessage(strings[8]));
        } catch (Throwable t) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], t);
            }
            throw new JposException(0,
                    I18nMessage.getInstance().getErrorMessage(strings[15]));
        }
    }

    /**
     * The native session is ended only if open succeeded, so releasing a never-opened or already
     * released driver just clears the fields. If endCustomerDisplay returns false, the exception
     * escapes before handler and opened are reset.
     */
    public synchronized void release() throws JposException {
        try {
            if (opened && !handler.endCustomerDisplay()) {
                throw new JposException(0,
                        I18nMessage.getInstance().getTextMessage(strings[20]));
            }
            this.handler = null;
            opened = false;
        } catch (NativeDriverException e) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], e);
            }
            throw new JposException(0,
                    I18nMessage.getInstance().getErrorMessage(strings[15]));
        }
    }

    /**
     * close and release do the same thing here.
     */
    public synchronized void close() throws JposException {
        release();
    }

    /**
     * Clears the display by writing a single space through the same native write call used by
     * displayText. Unlike open and release, it is not synchronized.
     */
    public void clearText() throws JposException {
        try {
            log.debug(strings[21]);
            // Short-circuit evaluation means a closed driver never dereferences handler, which may
            // be null after release.
            if(!opened || !handler.writeMessageAtCustomerDisplay(" ")) {
                throw new JposException(0,
                        I18nMessage.getInstance().getErrorMessage(strings[19]));
            }
        } catch (NativeDriverException e) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], e);
            }
            throw new JposException(0,
                    I18nMessage.getInstance().getErrorMessage(strings[15]));
        }

    }

    /**
     * The int argument is ignored. With replaceNewlines on, each '\n' is replaced by an empty
     * string, so "AB\nCD" is written as "ABCD".
     */
    public void displayText(String s, int i) throws JposException {
        try {
            if (this.replaceNewlines) {
                s = StringHelper.replaceAll(s, '\n', "");
            }
            if(!opened || !handler.writeMessageAtCustomerDisplay(s)) {
                throw new JposException(0,
                        I18nMessage.getInstance().getErrorMessage(strings[19]));
            }
        } catch (NativeDriverException e) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], e);
            }
            throw new JposException(0,
                    I18nMessage.getInstance().getErrorMessage(strings[15]));
        }
    }
    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError; the
     * static initializer uses it only to get the logger's class.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
    /**
     * Caches the Class object the first time the static initializer needs it.
     */
    static Class class$com$selsavia$drivers$natives$CustomerDisplayNativeDriver;

	/**
	 * Text constants referenced by index throughout the class; they are all built in the static
	 * block before any method can run.
	 */
	private static String strings[];

    static {
        // The array size must exceed the highest index used, which is 21.
        strings = new String[22];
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
        // The logger is created last, after every strings entry has been built.
        log = LogFactory.getLog(class$com$selsavia$drivers$natives$CustomerDisplayNativeDriver == null ? (class$com$selsavia$drivers$natives$CustomerDisplayNativeDriver = class$(decodeString(toChars(""))))
			: class$com$selsavia$drivers$natives$CustomerDisplayNativeDriver);
    }
    /**
     * Copies the text into a char array; only for a one-character input is that character XORed
     * with 0x52, so it is later XORed a second time by decodeString.
     */
    private static char[] toChars(String s) {
	char c[] = s.toCharArray();
	if(c.length == 1)
	{
	    c[0] ^= 0x52;
	}
	return c;
    }
    /**
     * XORs each character in place with a key chosen by position modulo 5 (positions 0 to 4 use
     * 83, 70, 85, 124 and 82, and position 5 starts again at 83), then interns the result so equal
     * constants share one instance.
     */
    private static String decodeString(char c[])
    {
        for (int i = 0, l = c.length; i < l; i++)
        {
            int j = i % 5;
            c[i] ^= (j != 0 ? j != 1 ? j != 2 ? j != 3 ? 82 : 124 : 85 : 70 : 83);
        }
        return (new String(c)).intern();
    }

}
