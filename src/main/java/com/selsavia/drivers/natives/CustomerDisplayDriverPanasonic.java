/*
 * Customer display service that builds on the serial customer display driver and checks that the
 * native library can start a display session. open runs the serial open, then takes the driver
 * name, encoding and character set from the registry entry, builds a configuration string from
 * port number, baud rate and row count, and begins and immediately ends a native session. At the
 * end it may change POSNativeDriverHandler.skipFlag, which is shared with CashDrawerNativeDriver
 * and its poller.
 */
package com.selsavia.drivers.natives;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.NativeDriverException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.drivers.general.CustomerDisplayDriverSerial;

import java.util.Map;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomerDisplayDriverPanasonic extends CustomerDisplayDriverSerial
{
    private static final Log LOG;
    /**
     * Default name passed as the first argument of getInstance; a registry parameter can replace
     * it.
     */
    private String driverName = strings[11];
    static Class customerDisplayDriverPanasonicClass;
    private static String strings[] =
            {
                    unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars(""))
            };

    public synchronized void open(String logicalName, EventCallbacks callbacks)
            throws JposException
    {
        boolean flag = POSNativeDriverHandler.skipFlag;
        trace(strings[6]);
        JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
        // The serial open runs first, so the port name, baud rate and rows used below come from
        // that setup.
        super.open(logicalName, callbacks);
        JposEntry entry = registry.getJposEntry(logicalName);
        if(entry != null)
        {
            Map map = (Map)entry.getPropertyValue(strings[10]);
            // The current name is passed as the default, so it is kept when the parameter is
            // absent.
            driverName = getParameterValueAsString(map, strings[3], driverName);
            super.setEncoding(getParameterValueAsString(map, strings[5], null));
            super.setCharacterSet(getParameterValueAsInt(map, strings[7], 0));
        }
        try
        {
            // Drops the first three characters of the port name, for example COM4 becomes 4.
            String withPort = (new StringBuffer()).append(strings[2]).append(super.getPortName().substring("COM".length())).append("").toString();
            String withBaudRate = (new StringBuffer()).append(withPort).append(strings[9]).append(super.getbaudRate()).append("").toString();
            String value = (new StringBuffer()).append(withBaudRate).append(strings[1]).append(super.getDeviceRows()).append("").toString();
            POSNativeDriverHandler handler = POSNativeDriverHandler.getInstance(driverName, strings[4], value);
            // The session is begun and ended at once only to confirm the library responds; return
            // values are not checked, and only a NativeDriverException fails open.
            handler.beginCustomerDisplay();
            handler.endCustomerDisplay();
        }
        catch(NativeDriverException e)
        {
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[8]), e);
        }
        // When RecoverableException.counter is nonzero, skipFlag is set to the opposite of the
        // value read at the start of open. CashDrawerNativeDriver increments that counter in its
        // open.
        if(RecoverableException.counter != 0)
        {
            POSNativeDriverHandler.skipFlag = !flag;
        }
    }

    private void trace(String message)
    {
    }

    /**
     * Errors go to debug level with the stack trace after a newline.
     */
    private void logError(String message, Throwable throwable)
    {
        logDebug((new StringBuffer()).append(strings[0]).append(message).append("\n").append(StringHelper.getStackTrace(throwable)).toString());
    }

    private void logDebug(String message)
    {
        LOG.debug((new StringBuffer()).append("").append(message).toString());
    }

    /**
     * Turns a missing class into NoClassDefFoundError during static initialization.
     */
    static Class loadClass(String className)
    {
        Class loadedClass;
        try
        {
            loadedClass = Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return loadedClass;
    }

    /**
     * A one-character input is XORed with 0x6e; others pass through unchanged.
     */
    private static char[] scrambleChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
        {
            int i = 0;
            ac[i] = (char)(ac[i] ^ 0x6e);
        }
        return ac;
    }

    /**
     * Decodes in place with five keys chosen by position modulo 5, then interns the result.
     */
    private static String unscramble(char ac[])
    {
        int i = ac.length;
        for(int j = 0; i > j; j++)
        {
            char c = ac[j];
            char c1;
            switch(j % 5)
            {
                case 0: // '\0'
                    c1 = 'Q';
                    break;

                case 1: // '\001'
                    c1 = '0';
                    break;

                case 2: // '\002'
                    c1 = '$';
                    break;

                case 3: // '\003'
                    c1 = 'z';
                    break;

                case 4: // '\004'
                default:
                    c1 = 'n';
                    break;
            }
            ac[j] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }

    static
    {
        // Resolves and caches the class by name to name the log.
        LOG = LogFactory.getLog(customerDisplayDriverPanasonicClass == null ? (customerDisplayDriverPanasonicClass = loadClass(unscramble(scrambleChars("")))) : customerDisplayDriverPanasonicClass);
    }
}
