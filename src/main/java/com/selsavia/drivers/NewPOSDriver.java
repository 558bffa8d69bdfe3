/*
 * Base type for every POS device driver. loadDriver creates a subclass by class name through
 * reflection, stores the logical name, then calls init with the parameter map and returns the
 * instance only if init reports success. Commands reach a driver through the package-private
 * execCmd, which yields a DriverResponse holding an int code and a byte payload, while claim,
 * release and close are left to subclasses. Static getValueAs helpers read positional string
 * arguments with defaults, getConfig reads the parameter map, and dispatchEvent forwards events
 * tagged with the logical name to one registered listener.
 */
package com.selsavia.drivers;

import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.Map;

/** This abstract class is the one exposed to anything using the drivers.
 * Use of this class is done via the loadDriver() static call. For this, you need the following:
 * - logical name
 * - driver class name
 * - the map of parameters
 */
public abstract class NewPOSDriver {

    /**
     * Immutable pair of result code and payload; the class has package access, so only code in
     * this package can name it.
     */
    static class DriverResponse {
        private final int code;
        private final byte[] payload;

        public DriverResponse(int code, byte[] payload) {
            this.code = code;
            this.payload = payload;
        }

        public int getCode() {
            return code;
        }

        public byte[] getPayload() {
            return payload;
        }
    }

    public static interface DriverEventListener {
        public void event(final DriverEvent evt);

        public final static class DriverEvent {
            private final int code;
            private final String logicalName;

            /**
             * Private, yet dispatchEvent can still build events because Java lets an enclosing
             * class reach private members of its nested types, so outside code only ever receives
             * them.
             */
            private DriverEvent(final int code, final String logicalName) {
                this.code = code;
                this.logicalName = logicalName;
            }

            public int getCode() {
                return code;
            }

            public String getLogicalName() {
                return logicalName;
            }
        }
    }

    /**
     * getCategoryId implementations return one of these, as SmartCardDriver returns SMARTCARD_ID.
     */
    public final static int CASH_DRAWER_ID = 0;
    public final static int CUSTOMER_DISPLAY_ID = 1;
    public final static int CASHLESS_ID = 2;
    public final static int SMARTCARD_ID = 3;

    public final static int ERR_DRV_NOT_INIT = 0;
    public final static int ERR_DRV_NOT_OPENED = 1;
    public final static int ERR_DRV_NOT_CLAIMED = 2;
    public final static int ERR_DRV_TIMEOUT = 3;

    /**
     * Computed during class initialization by passing the chars through encodeChars and then
     * decodeChars, so the constant is an interned String.
     */
    public final static String PARAM_LOGICAL_NAME = decodeChars(encodeChars(""));

    public final static BigDecimal ZERO = new BigDecimal("");

    /**
     * Single slot: one listener at a time, and null until registerListner is called.
     */
    private DriverEventListener listener = null;
    private String logicalName;

    /**
     * One shared instance with code 0 and an empty payload, returned by execCmd implementations
     * for unknown command IDs.
     */
    protected final static DriverResponse FUNCTION_NOT_FOUND = new DriverResponse(0, new byte[] {});

    /** Loads a new driver instance by reflection.
     *  If the params map is missing a required key, an InvalidParameterException may be thrown.
     */
    static final NewPOSDriver loadDriver(final String logicalName, final String driverClassName, final Map<String, String> params) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException, InvalidParameterException {
        // Needs an accessible no-arg constructor; a class that is not a NewPOSDriver fails here
        // with an unchecked ClassCastException that the throws clause does not list.
        final NewPOSDriver driver = (NewPOSDriver)Class.forName(driverClassName).newInstance();
        // Set before init so that init, and any event it dispatches, already sees the logical
        // name.
        driver.logicalName = logicalName;
        // A false result yields null, so callers must null-check; an InvalidParameterException
        // from getConfig propagates out of init unchanged.
        final boolean initOK = driver.init(params);
        if (initOK) {
            return driver;
        }  else {
            return null;
        }
    }

    /**
     * A null argument is ignored, so once a listener is set it cannot be cleared, only replaced by
     * another non-null one.
     */
    public final void registerListner(final DriverEventListener l) { if (l != null) listener = l; }

    /** Initializes the driver using the logical name set previously and the parameters specified.
     */
    public abstract boolean init(final Map<String, String> params) throws InvalidParameterException;
    public abstract boolean claim(final int timeout);
    public abstract boolean release();
    public abstract boolean close();
    abstract DriverResponse execCmd(final int cmd, final String[] params);
    public final String getLogicalName() { return logicalName; };
    public abstract int getCategoryId();

    protected final String getConfig(final Map<String, String> params, final String id) throws InvalidParameterException {
        final String val = params.get(id);
        // A key that is absent and a key mapped to null are treated the same; the missing key
        // becomes the exception message.
        if (val == null) throw new InvalidParameterException(id);
        return val;
    }

    protected final String getConfig(final Map<String, String> params, final String id, final String _default) {
        final String val = params.get(id);
        if (val == null) { return _default; }
        return val;
    }

    public final static int getValueAsInt(final String[] params, final int pos, final int _default) {
        final String val = getValueAsStr(params, pos, null);
        if (val == null) return _default;
        // Absent values fall back to the default, but present non-numeric text throws
        // NumberFormatException. Example: for {"a","b","7"}, pos 2 gives 7 and pos 5 gives
        // _default.
        return Integer.parseInt(val);
    }

    /**
     * Unlike its siblings this is an instance method and not final, so it needs a driver object
     * and subclasses may override it.
     */
    public long getValueAsLong(final String[] params, final int pos, final long _default) {
        final String val = getValueAsStr(params, pos, null);
        if (val == null) return _default;
        return Long.parseLong(val);
    }

    public final static String getValueAsStr(final String[] params, final int pos, final String _default) {
        // A null array, a negative index or an index past the end returns the default instead of
        // throwing.
        if ((params == null) || (pos < 0) || (pos >= params.length)) return _default;
        final String val = params[pos];
        if (val == null) return _default;
        return val;
    }

    public final static boolean getValueAsBool(final String[] params, final int pos, final boolean _default) {
        final String val = getValueAsStr(params, pos, null);
        if (val == null) return _default;
        // Boolean.valueOf never throws: only "true", in any letter case, gives true and any other
        // present text gives false, so the default applies only when the value is absent.
        return Boolean.valueOf(val);
    }

    public final static BigDecimal getValueAsBigDecimal(final String[] params, final int pos, final BigDecimal _default) {
        final String val = getValueAsStr(params, pos, null);
        if (val == null) return _default;
        // Malformed text throws NumberFormatException rather than falling back to the default.
        return new BigDecimal(val);
    }

    protected final void dispatchEvent(final int evt) {
        // With no listener the event is dropped; otherwise the listener runs synchronously on the
        // calling thread.
        if (listener != null) {
            final DriverEventListener.DriverEvent _evt = new DriverEventListener.DriverEvent(evt, logicalName);
            listener.event(_evt);
        }
    }

    /**
     * toCharArray returns a fresh array, so the source string is untouched; only an array of
     * exactly one char is altered, by XOR with 0x07.
     */
    private static char[] encodeChars(final String str) {
        final char[] ca = str.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 0x07;
        }
        return ca;
    }

    private static String decodeChars(final char[] ca) {
        final int l = ca.length;
        for (int i = 0; i < l; i++) {
            final int k;
            // The XOR key cycles through five constants by index modulo 5; for example, index 7
            // gives 7 % 5 = 2 and so key 0x1c.
            switch (i % 5) {
                case 0: k = 0x71; break;
                case 1: k = 0x3c; break;
                case 2: k = 0x1c; break;
                case 3: k = 0x32; break;
                default: k = 0x07; break;
            }
            ca[i] ^= k;
        }
        // The array is changed in place before the String is built, and interning makes equal
        // results share one instance.
        return new String(ca).intern();
    }

}
