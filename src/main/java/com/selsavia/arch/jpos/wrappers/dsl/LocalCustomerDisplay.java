package com.selsavia.arch.jpos.wrappers.dsl;

import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.CustomerDisplayException;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.wrappers.CustomerDisplay;

import java.util.Map;

import jpos.JposException;
import jpos.LineDisplay;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalCustomerDisplay implements IDriverEventAdapter, ICustomerDisplay
{
    public static final int VLD_LINES = 2;
    public static final int VLD_COLUMNS = 20;
    private final LineDisplay jposCD = new LineDisplay();
    private Log log = LogFactory.getLog(localCustomerDisplayClass == null ? (localCustomerDisplayClass = classForName(strings[2])) : localCustomerDisplayClass);
    private final CustomerDisplay wrapper;

    /**
     * Constructor.
     */
    public LocalCustomerDisplay(CustomerDisplay jposDisplay)
    {
        this.wrapper = jposDisplay;
    }

    /**
     * Displays a single line.
     *
     * @param sLine A string representing the text to display.
     * @throws CustomerDisplayException Indicates an error displaying the message
     *                                  on the Line Display.
     */
     public void displayText(String sLine) throws CustomerDisplayException {
        synchronized (jposCD) {
            try {
                jposCD.displayText(sLine, 0);
            } catch (JposException e) {
                throw new CustomerDisplayException(strings[7], e);
            }
        }
    }

    /**
     * Clears all current text on the line display.
     *
     * @throws com.selsavia.arch.exception.recoverable.CustomerDisplayException Indicates an error clearning the line display.
     */
    public void clearText() throws CustomerDisplayException
    {
        try {
            jposCD.clearText();
        } catch (JposException e) {
            throw new CustomerDisplayException(strings[1], e);
        }

    }

    /**
     * Called when the service is finished.
     *
     * @throws RecoverableException If an exception occurs which prevents the driver to continue working.
     */
    public void onFinalize() throws RecoverableException
    {
        try {
            jposCD.close();
        } catch (Exception e) {
            throw new CustomerDisplayException(strings[0], e);
        } finally {
            JposEntryRegistryHelper.removeRegistryEntry(wrapper.getLogicalName());
        }
    }

    /**
     * Called when the service is initialized.
     *
     * @param params The properties for this service.
     * @throws RecoverableException If an exception occurs which prevents the driver to continue working.
     */
    @SuppressWarnings("unchecked")
    public void onInitialize(Map params) throws RecoverableException {
        boolean flag = RemoteCustomerDisplay.flag;
        try {
            //注册 JPOS指定名称的配置。
            JposEntryRegistryHelper.handleRegistryEntry(wrapper.getLogicalName(), wrapper.getServiceName(), (Map) params);
            jposCD.open(wrapper.getLogicalName());
            jposCD.claim(1000); //Try to claim for 1 second
            jposCD.setDeviceEnabled(true);
        } catch (Exception e) {
            log.fatal(strings[4] + wrapper.getLogicalName() + strings[6] + wrapper.getServiceName() + strings[3],
                      e);
            throw new CustomerDisplayException(strings[5], e);
        }

        // invert the shared flag while the shared counter is non-zero
        if (RecoverableException.counter != 0) {
            RemoteCustomerDisplay.flag = !flag;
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
        int searchLen = chars.length;
        for (int i = 0; i < searchLen; i++) {
            int j = i % 5;
            int a;
            switch (j) {
                case 0:
                    a = 0x11;
                    break;
                case 1:
                    a = 0x28;
                    break;
                case 2:
                    a = 0x49;
                    break;
                case 3:
                    a = 0x36;
                    break;
                default:
                    a = 0x49;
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
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x49;
        }

        return chars;
    }

    static Class localCustomerDisplayClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
