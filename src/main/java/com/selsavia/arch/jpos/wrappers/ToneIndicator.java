/*
 * Wraps one JavaPOS tone indicator device, identified by the logical and service names passed in
 * at initialisation. onInitialize stores both names, registers a JPOS entry for them and opens the
 * device; onFinalize disables and closes it and removes that entry. soundTone claims, enables,
 * beeps, then disables and releases, so the device is held only while a tone plays. onInitialize
 * must therefore run before soundTone or onFinalize. Open and close failures are rethrown as
 * I18nJposException, while soundTone only logs its failures.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.I18nJposException;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;

import java.util.Map;

import jpos.JposException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ToneIndicator implements IDriverEventAdapter {

    /**
     * The log category is a class looked up by name on first use and cached in toneIndicatorClass;
     * a lookup failure surfaces as NoClassDefFoundError during class initialisation.
     */
    private static final Log LOG = LogFactory.getLog(ToneIndicator.toneIndicatorClass == null
            ? (ToneIndicator.toneIndicatorClass = classForName(decodeString(decodeChars(""))))
            : ToneIndicator.toneIndicatorClass);

    private jpos.ToneIndicator device = new jpos.ToneIndicator();

    private String logicalName;

    private String serviceName;

	/*
	 * (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IDriverEventAdapter#onInitialize(java.util.Map)
	 */
    public void onInitialize(Map params) throws RecoverableException {
        try {
            // Both map values must be Parameter objects; a missing key yields null here and a
            // NullPointerException that the JposException handler does not catch.
            logicalName = ((Parameter) params.get(strings[3])).getValue();
            serviceName = ((Parameter) params.get(strings[2])).getValue();
            // Registration runs before open, and a failed registration or open leaves logicalName
            // and serviceName already set.
            JposEntryRegistryHelper.handleRegistryEntry(logicalName, serviceName, params);
            device.open(logicalName);
        } catch (JposException e) {
            throw new I18nJposException(strings[0], new String[]{strings[1]}, e);
        }
    }

	/*
	 * (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IDriverEventAdapter#onFinalize()
	 */
    public void onFinalize() throws RecoverableException {
        try {
            // The registry entry is removed only after disable and close both succeed; if either
            // throws, the entry stays.
            device.setDeviceEnabled(false);
            device.close();
            JposEntryRegistryHelper.removeRegistryEntry(logicalName);
        } catch (JposException e) {
            throw new I18nJposException(strings[5], e);
        }
    }

    /**
     * @return the logicalName
     */
    public String getLogicalName() {
        return logicalName;
    }

    /**
     * @return the serviceName
     */
    public String getServiceName() {
        return serviceName;
    }

    public void soundTone() {
        try {
            // Under JavaPOS, a claim timeout of 0 fails at once if another holder has the device,
            // rather than waiting.
            device.claim(0);
            device.setDeviceEnabled(true);
            // The inner finally disables and releases even when soundImmediate throws, so a failed
            // tone never leaves the device claimed.
            try {
                device.soundImmediate();
            } finally {
                device.setDeviceEnabled(false);
                device.release();
            }
        } catch (JposException e) {
            // Failures are logged, not rethrown, so callers cannot tell whether the tone sounded.
            LOG.error(strings[4], e);
        }
    }

    /**
     * Ensure strings don't appear in binary as String
     */
    private static String[] strings =
            {
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
                    decodeString(decodeChars("")),
            };

    /**
     * Decode a string.
     *
     * @param chars String to be decoded.
     * @return Decoded string.
     */
    private static String decodeString(char[] chars) {
        int searchLen = chars.length;
        for (int i = 0; i < searchLen; i++) {
            // Each char is XORed in place with one of five keys chosen by index mod 5; for
            // example, index 7 gives j = 2 and uses the case 2 key.
            int j = i % 5;
            int a;
            switch (j) {
                case 0:
                    a = 0x5d;
                    break;
                case 1:
                    a = 0x52;
                    break;
                case 2:
                    a = 0x3a;
                    break;
                case 3:
                    a = 0x4a;
                    break;
                default:
                    a = 0x3;
                    break;
            }

            chars[i] = (char) (chars[i] ^ a);
        }
        // The passed array is overwritten, and the interned result is the canonical String
        // instance.
        return new String(chars).intern();
    }

    /**
     * Ensure strings don't appear in binary as String
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        // Only a one-char input gets this extra XOR; longer arrays are returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x3;
        }

        return chars;
    }

    static Class toneIndicatorClass;

    /**
     * Turns the checked ClassNotFoundException into an Error so the method can be called from
     * static field initialisers.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
