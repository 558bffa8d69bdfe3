/*
 * Bridges Java callers over JNI to a native point-of-sale library that drives a cash drawer, a
 * customer display and a magnetic card reader. The library is loaded once at class initialisation.
 * getInstance must then get a 0 from the native create routine, because every instance method
 * throws NativeDriverException while the static driverLoaded flag is false. Device calls other
 * than setParameters run inside a block synchronized on the shared LOCK, so only one of them
 * reaches the native side at a time. Each call turns a native return code into a boolean, an int
 * or a string.
 */
package com.selsavia.drivers.natives;

import com.selsavia.arch.exception.recoverable.NativeDriverException;
import com.selsavia.arch.jpos.wrappers.CashDrawer;
import com.selsavia.arch.util.io.EncodingUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class POSNativeDriverHandler {

    /**
     * Set true only after createJni returns 0 in getInstance. It is cleared when the library load
     * fails or when a step in getInstance throws, and every instance method refuses to run while
     * it is false.
     */
    private static boolean driverLoaded = false;
    private static Log log;
    private static POSNativeDriverHandler instance;
    /**
     * Monitor shared by the native device calls. The static block creates it after the singleton,
     * which works because the constructor never uses it.
     */
    private static final Object LOCK;
    /**
     * Table of messages and names, filled once at class initialisation through the two decode
     * methods below and read by index throughout the class.
     */
    private static String strs[] = {
        decode(decode("")), decode(decode("")),
        decode(decode("")), decode(decode("")), decode(decode("")),
        decode(decode("")), decode(decode("")), decode(decode("")),
        decode(decode("")), decode(decode("")),
        decode(decode("")), decode(decode("")),
        decode(decode("")), decode(decode("")), decode(decode("")),
        decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")) };

    /**
     * getInstance treats a return of 0 as a successful create and any other code as a failed one.
     */
    private native static int createJni(String args);

    private native static int setParametersJni(String argN, String argV);

    private native void destroyJni();

    private native int getCashDrawerStatusJni(int argV);

    private native int openCashDrawerJni(int mili);

    private native int beginCustomerDisplayJni();

    private native int endCustomerDisplayJni();

    private native int writeMessageAtCustomerDisplayJni(String argV);

    private native int writeBytesAtCustomerDisplayJni(byte[] bytes);

    private native int beginMagneticCardJni();

    private native int endMagneticCardJni();

    private native int beginCashDrawerJni();

    private native int endCashDrawerJni();

    private native String readMagneticCardJni(String msg);

    /**
     * Runs once, from the static block, so the library load happens during class initialisation. A
     * load failure is logged and swallowed, which leaves driverLoaded false so that later device
     * calls throw instead.
     */
    private POSNativeDriverHandler() {
        try {
            log.debug(strs[9]);
            System.loadLibrary(strs[8]);
            log.debug(strs[7]);
        } catch (Throwable e) {
            log.error(strs[10], e);
            driverLoaded = false;
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot both run createJni. On the first
     * successful call the path is normalised with format, createJni runs, and the optional
     * parameter pair is applied only when key and value are both non-null. A nonzero create code
     * returns the instance without marking the driver loaded. Once the driver is loaded, later
     * calls only reapply the parameter pair. Any Throwable clears driverLoaded and is rethrown
     * wrapped.
     */
    public synchronized static POSNativeDriverHandler getInstance(String libPath, String key, String value)
            throws NativeDriverException {
        int ret_code = -1;
        try {
            log.debug(strs[2] + value + "");
            libPath = format(libPath);
            log.debug(strs[3] + libPath);
            if (!driverLoaded) {
                log.debug(strs[1]);
                ret_code = createJni(libPath);
                if (ret_code == 0) {
                    if (key != null && value != null) {
                        setParametersJni(key, value);
                    }
                    driverLoaded = true;
                    // With skipFlag true the method falls through and applies the parameter pair a
                    // second time below.
                    if (!skipFlag) {
                        return instance;
                    }
                } else {
                    return instance;
                }

            }
            if (key != null && value != null) {
                setParametersJni(key, value);
            }
        } catch (Throwable e) {
            driverLoaded = false;
            throw new NativeDriverException(strs[0], e);
        }
        return instance;
    }

    /**
     * Normalises a library file name before createJni. When the system property named by strs[17]
     * starts with strs[15] and the name ends with strs[18], the last four characters are cut. When
     * the name starts with strs[16] and ends with strs[14], ignoring case, three characters are
     * cut from each end, so a 12-character name keeps its middle 6.
     */
    public static String format(String source) {
        String target = source;
        if (System.getProperty(strs[17]).toLowerCase().startsWith(strs[15]) && target.endsWith(strs[18])) {
            target = target.substring(0, target.length() - 4);
            // While skipFlag is false, the first cut ends the method. When it is true, the second
            // check also runs, on the already shortened name.
            if (!skipFlag) {
                return target;
            }
        }
        if (target.toLowerCase().startsWith(strs[16]) && target.toLowerCase().endsWith(strs[14])) {
            target = target.substring(3, target.length() - 3);
        }
        return target;
    }

    /**
     * Shuts the three devices down in a fixed order, then lets destroyJni release the native side,
     * all under LOCK so no device call can interleave. The native return codes are not examined,
     * so the method returns true whenever nothing throws.
     */
    public boolean close() throws NativeDriverException {
        boolean ret = true;
        if (driverLoaded) {
            try {
                synchronized (LOCK) {
                    endMagneticCardJni();
                    endCustomerDisplayJni();
                    endCashDrawerJni();
                    destroyJni();
                }
            } catch (Throwable e) {
                ret = false;
                throw new NativeDriverException(strs[0], e);
            }
        } else {
            throw new NativeDriverException(strs[0]);
        }
        return ret;
    }

    /**
     * The begin and end wrappers all follow one pattern. Each refuses to run when the driver is
     * not loaded, makes one native call under LOCK, reports true only for return code 0, and wraps
     * any Throwable in NativeDriverException.
     */
    public boolean endMagneticCard() throws NativeDriverException {
        boolean ret = false;
        if (driverLoaded) {
            try {
                synchronized (LOCK) {
                    ret = endMagneticCardJni() == 0;
                }
            } catch (Throwable e) {
                ret = false;
                throw new NativeDriverException(strs[0], e);
            }
        } else {
            throw new NativeDriverException(strs[0]);
        }
        return ret;
    }

    public boolean endCustomerDisplay() throws NativeDriverException {
        boolean ret = false;
        if (driverLoaded) {
            try {
                synchronized (LOCK) {
                    ret = endCustomerDisplayJni() == 0;
                }
            } catch (Throwable e) {
                ret = false;
                throw new NativeDriverException(strs[0], e);
            }
        } else {
            throw new NativeDriverException(strs[0]);
        }
        return ret;
    }

    public boolean endCashDrawer() throws NativeDriverException {
        boolean ret = false;
        if (driverLoaded) {
            try {
                synchronized (LOCK) {
                    ret = endCashDrawerJni() == 0;
                }
            } catch (Throwable e) {
                ret = false;
                throw new NativeDriverException(strs[0], e);
            }
        } else {
            throw new NativeDriverException(strs[0]);
        }
        return ret;
    }

    public boolean beginCustomerDisplay() throws NativeDriverException {
        boolean ret = false;
        if (driverLoaded) {
            try {
                synchronized (LOCK) {
                    ret = beginCustomerDisplayJni() == 0;
                }
            } catch (Throwable e) {
                ret = false;
                throw new NativeDriverException(strs[0]);
            }
        } else {
            throw new NativeDriverException(strs[0]);
        }
        return ret;
    }

    public boolean beginMagneticCard() throws NativeDriverException {
        boolean ret = false;
        if (driverLoaded) {
            try {
                synchronized (LOCK) {
                    ret = beginMagneticCardJni() == 0;
                }
            } catch (Throwable e) {
                ret = false;
                throw new NativeDriverException(strs[0], e);
            }
        } else {
            throw new NativeDriverException(strs[0]);
        }
        return ret;
    }

    public boolean beginCashDrawer() throws NativeDriverException {
        boolean ret = false;
        if (driverLoaded) {
            try {
                synchronized (LOCK) {
                    ret = beginCashDrawerJni() == 0;
                }
            } catch (Throwable e) {
                ret = false;
                throw new NativeDriverException(strs[0]);
            }
        } else {
            throw new NativeDriverException(strs[0]);
        }
        return ret;
    }

    /**
     * Opens the given drawer number and logs the native code together with that number through
     * CashDrawer.log. Code 0 gives true and code 1 gives false. Code -1 also gives false but adds
     * a warning, and any other code leaves the initial false.
     */
    public boolean openCashDrawer(int cashdrawer) throws NativeDriverException {
        boolean ret = false;
        int jniRetValue = -1;
        if (driverLoaded) {
            try {
                synchronized (LOCK) {
                    jniRetValue = openCashDrawerJni(cashdrawer);
                    CashDrawer.log(strs[11] + jniRetValue + strs[12] + cashdrawer);
                    if (jniRetValue == 1) {
                        ret = false;
                        if (skipFlag == true)
                            ;
                    }
                    if (jniRetValue == 0) {
                        ret = true;
                    }
                    if (jniRetValue == -1) {
                        log.warn(strs[13]);
                    }
                }
            } catch (Throwable e) {
                ret = false;
                throw new NativeDriverException(strs[0], e);
            }
        } else {
            throw new NativeDriverException(strs[0]);
        }
        return ret;
    }

    /**
     * Returns the native status code unchanged, since its meaning comes from the native library.
     * The -1 here is only the local value before the call.
     */
    public int getCashDrawerStatus(int cashdrawer) throws NativeDriverException {
        int status = -1;
        if (driverLoaded) {
            try {
                synchronized (LOCK) {
                    status = getCashDrawerStatusJni(cashdrawer);
                }
            } catch (Throwable e) {
                status = -1;
                throw new NativeDriverException(strs[0]);
            }
        } else {
            throw new NativeDriverException(strs[0]);
        }
        return status;
    }

    public boolean writeMessageAtCustomerDisplay(String data) throws NativeDriverException {
        boolean ret = false;
        if (driverLoaded) {
            try {
                synchronized (LOCK) {
                    // Accents are removed before the text is sent. Success means the native call
                    // returned a positive value, so a return of 0 or below gives false.
                    ret = writeMessageAtCustomerDisplayJni(EncodingUtility.removeAccents(data)) > 0;
                }
            } catch (Throwable e) {
                ret = false;
                throw new NativeDriverException(strs[0], e);
            }
        } else {
            throw new NativeDriverException(strs[0]);
        }
        return ret;
    }

    /**
     * Reads a card while showing the accent-stripped prompt. The native result is compared with
     * two table entries: a match with strs[4] becomes null, a match with strs[6] becomes an empty
     * string, and anything else is returned as read. A null from the native side fails on equals
     * inside the try and surfaces as NativeDriverException.
     */
    public String readMagneticCard(String msg) throws NativeDriverException {
        String ret = null;
        if (driverLoaded) {
            try {
                synchronized (LOCK) {
                    ret = readMagneticCardJni(EncodingUtility.removeAccents(msg));
                    if (ret.equals(strs[4])) {
                        ret = null;
                    } else if (ret.equals(strs[6])) {
                        ret = "";
                    }
                }
            } catch (Throwable e) {
                ret = null;
                throw new NativeDriverException(strs[0], e);
            }
            // Logged after LOCK is released, so the monitor is held only for the native read.
            log.debug(strs[5]);
        } else {
            throw new NativeDriverException(strs[0]);
        }
        return ret;
    }

    /**
     * Forwards a named parameter to the native library and reports true for code 0. This call does
     * not take LOCK. On failure, the stack trace goes to standard error when error logging is
     * enabled, and the Throwable is then wrapped.
     */
    public boolean setParameters(String paramN, String paramV) throws NativeDriverException {
        boolean ret = false;
        if (driverLoaded) {
            try {
                ret = setParametersJni(paramN, paramV) == 0;
            } catch (Throwable e) {
                if (log.isErrorEnabled()) {
                    e.printStackTrace();
                }
                ret = false;
                throw new NativeDriverException(strs[0], e);
            }
        } else {
            throw new NativeDriverException(strs[0]);
        }
        return ret;
    }

    /**
     * Caches the Class used to name the logger, so the lookup runs at most once.
     */
    static Class handlerClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a bad logger class name fails
     * class initialisation with an Error.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static {
        // The order matters here. log must exist before the constructor runs because the
        // constructor logs. strs is already filled, because its field initialiser comes earlier in
        // the text than this block.
        driverLoaded = false;
        log = LogFactory.getLog(handlerClass == null ? (handlerClass = classForName(decode(decode("")))) : handlerClass);
        instance = new POSNativeDriverHandler();
        LOCK = new Object();
    }

    /**
     * First decoding stage. Only a one-character input is changed, by XOR with 0x1C; longer input
     * comes back as its characters unchanged.
     */
    private final static char[] decode(String targetString) {
        char[] chars = targetString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ (char) 0x1C);
        }
        return chars;
    }

    /**
     * Second stage: XORs each character in place with a key chosen by its index modulo 5 (0x18,
     * 0x38, 0x36, 0x04, then 0x1C), so index 7 uses 0x36. The result is interned, so equal entries
     * share one String.
     */
    private final static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char aKey;
            switch (i % 5) {
            case 0:
                aKey = (char) 0x18;
                break;
            case 1:
                aKey = (char) 0x38;
                break;
            default:
                aKey = (char) 0x1C;
                break;
            case 2:
                aKey = (char) 0x36;
                break;
            case 3:
                aKey = (char) 0x4;
                break;
            }
            chars[i] = (char) (chars[i] ^ aKey);
        }
        return new String(chars).intern();
    }

    /**
     * Public switch read by getInstance, format and openCashDrawer. While it keeps its default of
     * false, getInstance and format take their early returns.
     */
    static public boolean skipFlag;

}
