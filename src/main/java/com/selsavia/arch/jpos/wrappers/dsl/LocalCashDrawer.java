/*
 * Drives a cash drawer through a local JavaPOS CashDrawer control on behalf of a wrapper, which
 * supplies the logical and service names and receives status changes. onInitialize registers the
 * JavaPOS entry, opens, claims and enables the device, and subscribes to status updates; open and
 * isOpened rely on that setup and wrap any JposException in CashDrawerException. Status events are
 * passed straight to the wrapper's drawerStatusChanged. onFinalize closes the control and removes
 * the registry entry, logging rather than throwing on failure. Messages come from a static table
 * of decoded strings.
 */
package com.selsavia.arch.jpos.wrappers.dsl;

import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.CashDrawerException;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;

import java.util.Map;

import jpos.CashDrawer;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalCashDrawer implements StatusUpdateListener, IDriverEventAdapter, ICashDrawer 
{
    /**
     * The logger's class is looked up by a decoded name and cached in localCashDrawerClass. The
     * decoders are called directly here because static fields initialise in textual order, so
     * strings is still null at this point.
     */
    private final static Log LOG = LogFactory.getLog(LocalCashDrawer.localCashDrawerClass == null
            ? (LocalCashDrawer.localCashDrawerClass = classForName(decodeString(decodeChars(""))))
            : LocalCashDrawer.localCashDrawerClass);
    /**
     * Each instance owns its own control, so every wrapper gets a separate device session.
     */
    private CashDrawer drawer = new CashDrawer();
    private final com.selsavia.arch.jpos.wrappers.CashDrawer wrapper;

    public LocalCashDrawer(com.selsavia.arch.jpos.wrappers.CashDrawer wrapper)
    {
        this.wrapper = wrapper;
    }

    /**
     * varEx is not used; the result is the control's DrawerOpened property as last known to the
     * service.
     */
    public boolean isOpened(boolean varEx) throws CashDrawerException {
        try {
            return drawer.getDrawerOpened();
        } catch (JposException e) {
            throw new CashDrawerException(strings[4], e);
        }
    }

    /**
     * The JavaPOS status code is forwarded unchanged, so the wrapper must understand JavaPOS
     * drawer status values.
     */
    public void statusUpdateOccurred(StatusUpdateEvent event)
    {
        wrapper.drawerStatusChanged(event.getStatus());
    }

    public void open() throws CashDrawerException
    {
        try {
            drawer.openDrawer();
        } catch (JposException e) {
            throw new CashDrawerException(strings[7], e);
        }
    }

    /**
     * @throws RecoverableException
     * @see com.selsavia.arch.datatypes.IDriverEventAdapter#onFinalize()
     */
    public void onFinalize() throws RecoverableException
    {
        // Closing comes before registry removal. If close throws, the entry is left registered and
        // the failure is only logged, so finalisation never propagates an error.
        try {
            drawer.close();
            JposEntryRegistryHelper.removeRegistryEntry(wrapper.getLogicalName());
        } catch (JposException e) {
            LOG.fatal(strings[6] + wrapper.getLogicalName() + strings[1] + wrapper.getServiceName() + strings[5],
                      e);
        }

    }

    /**
     * @throws RecoverableException
     * @see com.selsavia.arch.datatypes.IDriverEventAdapter#onInitialize(java.util.Map)
     */
    public void onInitialize(Map params) throws RecoverableException
    {
        // The shared flag is captured before device setup. A change to it made while
        // initialisation runs does not affect the counter step below.
        boolean flag = RemoteCustomerDisplay.flag;
        try {
            final Map jposParams = params;
            JposEntryRegistryHelper.handleRegistryEntry(wrapper.getLogicalName(), wrapper.getServiceName(), jposParams);
            drawer.open(wrapper.getLogicalName());
            // Waits up to 2000 ms for exclusive access; if the claim times out, the catch below
            // logs and rethrows.
            drawer.claim(2000);
            drawer.setDeviceEnabled(true);
            // The listener is added last, after the device is enabled, so no status events arrive
            // for a half-initialised device.
            drawer.addStatusUpdateListener(this);
        } catch (Exception e) {
            // Catches any Exception, including registry errors, logs it with both names, and
            // rethrows it as CashDrawerException. The counter is then left untouched.
            LOG.fatal(strings[2] + wrapper.getLogicalName() + strings[1] + wrapper.getServiceName() + strings[0],
                      e);
            throw new CashDrawerException(strings[3], e);
        }
        // bump the shared counter while the shared flag is set
        if (flag) {
            // This is a plain read, add and write on a static field, for example 3 becoming 4.
            int counter = RecoverableException.counter;
            counter++;
            RecoverableException.counter = counter;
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
        // Each character is XORed in place with a key chosen by its position modulo 5, so index 7
        // uses the same key as index 2. The caller's array is overwritten, and the result is
        // interned.
        int searchLen = chars.length;
        for (int i = 0; i < searchLen; i++) {
            int j = i % 5;
            int a;
            switch (j) {
                case 0:
                    a = 0x40;
                    break;
                case 1:
                    a = 0x52;
                    break;
                case 2:
                    a = 0x1e;
                    break;
                case 3:
                    a = 0x2;
                    break;
                default:
                    a = 0x2;
                    break;
            }

            chars[i] = (char) (chars[i] ^ a);
        }
        return new String(chars).intern();
    }

    /**
     * Ensure strings don't appear in binary as String
     */
    private static char[] decodeChars(String string) {
        // A one-character string gets an extra XOR of its only character before decodeString
        // applies the position-0 key. Longer strings pass through unchanged.
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x2;
        }

        return chars;
    }

    /**
     * Lazily set cache for the logger's class, filled on the first use in LOG's initialiser.
     */
    static Class localCashDrawerClass;

    /**
     * A missing class is turned into NoClassDefFoundError, so a bad name fails class
     * initialisation instead of returning null.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
