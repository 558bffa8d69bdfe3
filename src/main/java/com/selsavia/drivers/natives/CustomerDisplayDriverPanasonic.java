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
    private String driverName = strings[11];
    static Class customerDisplayDriverPanasonicClass;
    private static String strings[] =
            {
                    unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars(""))
            };

    public synchronized void open(String s, EventCallbacks eventcallbacks)
            throws JposException
    {
        boolean flag = POSNativeDriverHandler.skipFlag;
        trace(strings[6]);
        JposEntryRegistry jposentryregistry = JposServiceLoader.getManager().getEntryRegistry();
        String s1 = null;
        JposEntry jposentry = null;
        super.open(s, eventcallbacks);
        JposEntry jposentry1 = jposentryregistry.getJposEntry(s);
        if(jposentry1 != null)
        {
            Map map = (Map)jposentry1.getPropertyValue(strings[10]);
            driverName = getParameterValueAsString(map, strings[3], driverName);
            super.setEncoding(getParameterValueAsString(map, strings[5], null));
            super.setCharacterSet(getParameterValueAsInt(map, strings[7], 0));
        }
        try
        {
            String s2 = (new StringBuffer()).append(strings[2]).append(super.getPortName().substring("COM".length())).append("").toString();
            String s4 = (new StringBuffer()).append(s2).append(strings[9]).append(super.getbaudRate()).append("").toString();
            String s5 = (new StringBuffer()).append(s4).append(strings[1]).append(super.getDeviceRows()).append("").toString();
            String s6 = s5;
            POSNativeDriverHandler posnativedriverhandler = POSNativeDriverHandler.getInstance(driverName, strings[4], s6);
            posnativedriverhandler.beginCustomerDisplay();
            posnativedriverhandler.endCustomerDisplay();
        }
        catch(NativeDriverException nativedriverexception)
        {
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[8]), nativedriverexception);
        }
        if(RecoverableException.counter != 0)
        {
            POSNativeDriverHandler.skipFlag = !flag;
        }
    }

    private void trace(String s)
    {
    }

    private void logError(String s, Throwable throwable)
    {
        logDebug((new StringBuffer()).append(strings[0]).append(s).append("\n").append(StringHelper.getStackTrace(throwable)).toString());
    }

    private void logDebug(String s)
    {
        String s1 = (new StringBuffer()).append("").append(s).toString();
        LOG.debug(s1);
    }

    static Class loadClass(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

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
        LOG = LogFactory.getLog(customerDisplayDriverPanasonicClass == null ? (customerDisplayDriverPanasonicClass = loadClass(unscramble(scrambleChars("")))) : customerDisplayDriverPanasonicClass);
    }
}
