package com.selsavia.drivers.natives;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.NativeDriverException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.services.AbstractCashDrawer;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.types.StringHelper;

import java.util.Map;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CashDrawerNativeDriver extends AbstractCashDrawer

{
    private String deviceName;
    private boolean opened;
    private EventCallbacks eventCallbacks;
    private int drawerNumber;
    static Class cashDrawerNativeDriverClass;
    private POSNativeDriverHandler handler;
    private int lastStatus;
    private boolean drawerOpen;
    private DrawerVerificatorThread verificatorThread;
    private int closedPollSeconds;
    private int openPollSeconds;
    private static final Log LOG;
    private static String strings[] =
            {
                    unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars(""))
            };

    private void trace(String s)
    {
    }

    private void logError(String s, Throwable throwable)
    {
        logDebug((new StringBuffer()).append(strings[31]).append(s).append("\n").append(StringHelper.getStackTrace(throwable)).toString());
    }

    private void logDebug(String s)
    {
        String s1 = (new StringBuffer()).append("").append(deviceName).append(strings[34]).append(drawerOpen ? strings[32] : strings[35]).append(strings[33]).append(s).toString();
        LOG.debug(s1);
    }

    private synchronized int verifyCashDrawerStatus()
    {
        int i = -1;
        int j = 0;
        try
        {
            int k = handler.getCashDrawerStatus(drawerNumber);
            if(k != i && k != lastStatus)
                j = 1;
            else
                j = 0;
            if(j != 0)
            {
                com.selsavia.arch.jpos.wrappers.CashDrawer.log((new StringBuffer()).append(strings[41]).append(drawerNumber).append(strings[43]).append(deviceName).append(strings[39]).append(k).append("").toString());
                fireEvent(k);
                if(!POSNativeDriverHandler.skipFlag)
                    return k;
            }
            i = k;
            if(i == -1)
            {
                trace(strings[38]);
                if(!handler.beginCashDrawer())
                    throw new Exception(strings[42]);
            }
        }
        catch(Throwable throwable)
        {
            logError(strings[40], throwable);
        }
        return i;
    }

    private synchronized void fireEvent(int i)
    {
        com.selsavia.arch.jpos.wrappers.CashDrawer.log((new StringBuffer()).append(strings[24]).append(drawerNumber).append("").toString());
        lastStatus = i;
        drawerOpen = i == 1;
        eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(deviceName, i));
    }

    public void openDrawer()
            throws JposException
    {
        com.selsavia.arch.jpos.wrappers.CashDrawer.log((new StringBuffer()).append(strings[26]).append(drawerNumber).append("").toString());
        try
        {
            if(!opened)
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[27]));
            if(handler.openCashDrawer(drawerNumber))
            {
                fireEvent(1);
                if(!POSNativeDriverHandler.skipFlag)
                    return;
            }
            com.selsavia.arch.jpos.wrappers.CashDrawer.log((new StringBuffer()).append(strings[25]).append(drawerNumber).append("").toString());
        }
        catch(NativeDriverException nativedriverexception)
        {
            logError(strings[28], nativedriverexception);
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[10]));
        }
    }

    public CashDrawerNativeDriver()
    {
        drawerNumber = 1;
        lastStatus = -1;
        drawerOpen = false;
        verificatorThread = null;
        closedPollSeconds = 0;
        openPollSeconds = 0;
    }

    public synchronized void open(String s, EventCallbacks eventcallbacks)
            throws JposException
    {
        boolean flag = POSNativeDriverHandler.skipFlag;
        trace((new StringBuffer()).append(strings[1]).append(s).toString());
        String s1 = null;
        String s2 = null;
        String s3 = null;
        JposEntryRegistry jposentryregistry = JposServiceLoader.getManager().getEntryRegistry();
        JposEntry jposentry = null;
        String s4 = null;
        String s5 = null;
        deviceName = s;
        try
        {
            opened = false;
            eventCallbacks = eventcallbacks;
            drawerOpen = false;
            JposEntry jposentry1 = jposentryregistry.getJposEntry(s);
            String s8 = null;
            if(jposentry1 != null)
            {
                Map map = (Map)jposentry1.getPropertyValue(strings[13]);
                s8 = ((Parameter)map.get(strings[19])).getValue();
                Parameter parameter = (Parameter)map.get(strings[4]);
                if(parameter == null)
                {
                    drawerNumber = 1;
                    if(flag)
                    {
                        RecoverableException.counter++;
                        drawerNumber = Integer.parseInt(parameter.getValue());
                    }
                } else
                {
                    drawerNumber = Integer.parseInt(parameter.getValue());
                }
                System.out.println((new StringBuffer()).append(strings[8]).append(drawerNumber).toString());
                String s10 = ((Parameter)map.get(strings[2])).getValue();
                if(s10 == null || s10.equals(""))
                    s10 = "";
                closedPollSeconds = Integer.parseInt(s10);
                String s11 = ((Parameter)map.get(strings[17])).getValue();
                if(s11 == null || s11.equals(""))
                    s11 = "";
                openPollSeconds = Integer.parseInt(s11);
                if(openPollSeconds > closedPollSeconds)
                    openPollSeconds = closedPollSeconds;
                String s12 = ((Parameter)map.get(strings[23])).getValue();
                if(s12 == null)
                    s12 = "";
                String s14 = s12.toUpperCase();
                if(!s14.toUpperCase().startsWith(strings[11]))
                    throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[15]));
                String s15 = s14.substring(s14.indexOf(strings[11]) + 3);
                s2 = (new StringBuffer()).append(strings[22]).append(s15).append("").toString();
                Parameter parameter1 = (Parameter)map.get(strings[21]);
                s3 = (new StringBuffer()).append(s2).append(strings[14]).append(parameter1.getValue()).append("").toString();
            }
            trace((new StringBuffer()).append(strings[6]).append(s8).append(strings[12]).append(s3).append(strings[3]).toString());
            handler = POSNativeDriverHandler.getInstance(s8, strings[16], s3);
            if(!handler.beginCashDrawer())
                throw new JposException(0, I18nMessage.getInstance().getTextMessage(strings[7]));
            opened = true;
            trace(strings[5]);
            if(verificatorThread == null)
            {
                trace(strings[20]);
                verificatorThread = new DrawerVerificatorThread(this);
                verificatorThread.start();
                trace(strings[0]);
            }
        }
        catch(NativeDriverException nativedriverexception)
        {
            logError(strings[18], nativedriverexception);
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[10]));
        }
        catch(UnsatisfiedLinkError unsatisfiedlinkerror)
        {
            logError(strings[18], unsatisfiedlinkerror);
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[9]));
        }
        catch(Throwable throwable)
        {
            logError(strings[18], throwable);
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[10]));
        }
    }

    public synchronized void claim(int i)
            throws JposException
    {
    }

    public synchronized void release()
            throws JposException
    {
        try
        {
            if(verificatorThread != null && verificatorThread.isAlive())
            {
                verificatorThread.interrupt();
                verificatorThread.stopThread();
                verificatorThread.interrupt();
                verificatorThread = null;
            }
            if(opened && !handler.endCashDrawer())
                throw new JposException(0, I18nMessage.getInstance().getTextMessage(strings[37]));
            handler = null;
            opened = false;
        }
        catch(NativeDriverException nativedriverexception)
        {
            logError(strings[36], nativedriverexception);
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[10]));
        }
    }

    public synchronized void close()
            throws JposException
    {
        release();
    }

    public void setDeviceEnabled(boolean flag)
            throws JposException
    {
        super.setDeviceEnabled(flag);
    }

    public boolean getDrawerOpened()
            throws JposException
    {
        try
        {
            if(!opened)
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[30]));
            drawerOpen = handler.getCashDrawerStatus(drawerNumber) == 1;
            return drawerOpen;
        }
        catch(NativeDriverException nativedriverexception)
        {
            logError(strings[29], nativedriverexception);
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[10]));
        }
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
            ac[i] = (char)(ac[i] ^ 0x5c);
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
                    c1 = '!';
                    break;

                case 1: // '\001'
                    c1 = '\004';
                    break;

                case 2: // '\002'
                    c1 = '$';
                    break;

                case 3: // '\003'
                    c1 = 'c';
                    break;

                case 4: // '\004'
                default:
                    c1 = '\\';
                    break;
            }
            ac[j] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }

    // Polls the drawer status periodically; the interval depends on whether the drawer is open
    private static class DrawerVerificatorThread extends AbstractPosThread

    {
        private boolean running;
        private final CashDrawerNativeDriver driver;
        private static String strings[] =
                {
                        unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars(""))
                };

        public void run()
        {
            driver.trace(strings[4]);
            running = true;
            do
            {
                driver.trace(strings[7]);
                driver.verifyCashDrawerStatus();
                driver.trace((new StringBuffer()).append(strings[6]).append(driver.drawerOpen ? driver.openPollSeconds : driver.closedPollSeconds).append(strings[5]).toString());
                long l = (driver.drawerOpen ? driver.openPollSeconds : driver.closedPollSeconds) * 1000;
                try
                {
                    synchronized(this)
                    {
                        wait(l);
                    }
                }
                catch(Throwable throwable) { }
                Thread.yield();
                if(POSNativeDriverHandler.skipFlag)
                    break;
            } while(running);
            driver.trace(strings[8]);
        }

        public void interrupt()
        {
            driver.trace(strings[3]);
            running = false;
            super.interrupt();
        }

        public void wakeup()
        {
            driver.trace(strings[2]);
            try
            {
                synchronized(this)
                {
                    driver.trace(strings[1]);
                    notify();
                }
            }
            catch(Throwable throwable)
            {
                driver.logError(strings[0], throwable);
            }
        }

        public void stopThread()
        {
            running = false;
        }

        DrawerVerificatorThread(CashDrawerNativeDriver driver)
        {
            super(strings[9], true);
            this.driver = driver;
            running = false;
        }

        private static char[] scrambleChars(String s)
        {
            char ac[] = s.toCharArray();
            if(ac.length == 1)
            {
                int i = 0;
                ac[i] = (char)(ac[i] ^ 0x49);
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
                        c1 = 'i';
                        break;

                    case 1: // '\001'
                        c1 = '\036';
                        break;

                    case 2: // '\002'
                        c1 = ']';
                        break;

                    case 3: // '\003'
                        c1 = '&';
                        break;

                    case 4: // '\004'
                    default:
                        c1 = 'I';
                        break;
                }
                ac[j] = (char)(c ^ c1);
            }

            return (new String(ac)).intern();
        }
    }

    static
    {
        LOG = LogFactory.getLog(cashDrawerNativeDriverClass == null ? (cashDrawerNativeDriverClass = loadClass(unscramble(scrambleChars("")))) : cashDrawerNativeDriverClass);
    }
}
