/*
 * Implements a JavaPOS cash drawer service on top of a native library reached through
 * POSNativeDriverHandler. open reads the drawer number, the poll intervals and the library
 * settings from the registry entry for the logical name, gets a handler, begins the native drawer
 * session and starts a background polling thread. release stops that thread and ends the session,
 * and close just calls release. The poller calls verifyCashDrawerStatus, which reports status
 * changes through fireEvent as StatusUpdateEvents, and openDrawer fires an open event directly.
 * lastStatus and drawerOpen are shared by caller threads and the poller, and openDrawer and
 * getDrawerOpened throw unless open has succeeded.
 */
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
    /**
     * Logical name given to open; used as the event source and as the prefix of every log line.
     */
    private String deviceName;
    /**
     * Set only after beginCashDrawer succeeds in open and cleared in release; it gates openDrawer,
     * getDrawerOpened and the endCashDrawer call.
     */
    private boolean opened;
    private EventCallbacks eventCallbacks;
    /**
     * Drawer index passed to each native call; it is 1 unless the registry entry supplies one.
     */
    private int drawerNumber;
    static Class cashDrawerNativeDriverClass;
    private POSNativeDriverHandler handler;
    /**
     * Last status sent through fireEvent, starting at -1, so the first readable status after
     * construction always counts as a change.
     */
    private int lastStatus;
    /**
     * True when the last fired or read status was 1; it picks the poll interval and the state
     * marker in log lines.
     */
    private boolean drawerOpen;
    private DrawerVerificatorThread verificatorThread;
    /**
     * Poll intervals in seconds, read in open; openPollSeconds is capped so it never exceeds
     * closedPollSeconds.
     */
    private int closedPollSeconds;
    private int openPollSeconds;
    private static final Log LOG;
    private static String strings[] =
            {
                    unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars(""))
            };

    private void trace(String message)
    {
    }

    private void logError(String message, Throwable throwable)
    {
        // Errors are logged at debug level with the full stack trace appended after a newline.
        logDebug((new StringBuffer()).append(strings[31]).append(message).append("\n").append(StringHelper.getStackTrace(throwable)).toString());
    }

    private void logDebug(String message)
    {
        // Each message is prefixed with the device name and one of two markers chosen by
        // drawerOpen.
        LOG.debug((new StringBuffer()).append("").append(deviceName).append(strings[34]).append(drawerOpen ? strings[32] : strings[35]).append(strings[33]).append(message).toString());
    }

    /**
     * Called by the poller and reads the live status from the handler, where -1 means the read
     * failed. A valid status that differs from lastStatus is logged and fired; for example,
     * lastStatus 0 and a read of 1 fires 1, and a second read of 1 fires nothing. Any exception
     * leaves result at -1.
     */
    private synchronized int verifyCashDrawerStatus()
    {
        int result = -1;
        int changed = 0;
        try
        {
            int status = handler.getCashDrawerStatus(drawerNumber);
            // The check against -1 keeps a failed read from being reported to listeners as a
            // change.
            if(status != result && status != lastStatus)
                changed = 1;
            else
                changed = 0;
            if(changed != 0)
            {
                com.selsavia.arch.jpos.wrappers.CashDrawer.log((new StringBuffer()).append(strings[41]).append(drawerNumber).append(strings[43]).append(deviceName).append(strings[39]).append(status).append("").toString());
                fireEvent(status);
                if(!POSNativeDriverHandler.skipFlag)
                    return status;
            }
            result = status;
            // After an unreadable status the native session is begun again so that later polls can
            // read; if that fails, the exception below is logged and -1 is returned.
            if(result == -1)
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
        return result;
    }

    /**
     * Synchronized on the driver like verifyCashDrawerStatus. lastStatus and drawerOpen are
     * updated before dispatch, so the poller picks its next interval from the new state.
     */
    private synchronized void fireEvent(int status)
    {
        com.selsavia.arch.jpos.wrappers.CashDrawer.log((new StringBuffer()).append(strings[24]).append(drawerNumber).append("").toString());
        lastStatus = status;
        drawerOpen = status == 1;
        eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(deviceName, status));
    }

    /**
     * Requires open. On a successful native open, status 1 is fired at once, so lastStatus becomes
     * 1 and the poller will not fire 1 again. A false return from the native call is only logged
     * and does not throw.
     */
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
        catch(NativeDriverException e)
        {
            logError(strings[28], e);
            // Native failures surface to JavaPOS callers as a JposException with error code 0.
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

    /**
     * Resets the open state, then reads the registry entry, whose property map holds Parameter
     * objects. If no entry exists, libPath and value stay null and go to getInstance unchanged. A
     * poll value that is not an integer makes parseInt throw, and the Throwable handler turns that
     * into a JposException.
     */
    public synchronized void open(String logicalName, EventCallbacks callbacks)
            throws JposException
    {
        boolean flag = POSNativeDriverHandler.skipFlag;
        trace((new StringBuffer()).append(strings[1]).append(logicalName).toString());
        String s2 = null;
        String value = null;
        JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
        deviceName = logicalName;
        try
        {
            opened = false;
            eventCallbacks = callbacks;
            drawerOpen = false;
            JposEntry entry = registry.getJposEntry(logicalName);
            String libPath = null;
            if(entry != null)
            {
                Map map = (Map)entry.getPropertyValue(strings[13]);
                libPath = ((Parameter)map.get(strings[19])).getValue();
                // The drawer-number parameter may be missing, in which case drawer 1 is used; when
                // present, its value must parse as an integer.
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
                String closedPoll = ((Parameter)map.get(strings[2])).getValue();
                if(closedPoll == null || closedPoll.equals(""))
                    closedPoll = "";
                closedPollSeconds = Integer.parseInt(closedPoll);
                String openPoll = ((Parameter)map.get(strings[17])).getValue();
                if(openPoll == null || openPoll.equals(""))
                    openPoll = "";
                openPollSeconds = Integer.parseInt(openPoll);
                // Caps the open interval, for example closed 5 and open 10 gives open 5.
                if(openPollSeconds > closedPollSeconds)
                    openPollSeconds = closedPollSeconds;
                String s12 = ((Parameter)map.get(strings[23])).getValue();
                if(s12 == null)
                    s12 = "";
                String s14 = s12.toUpperCase();
                // Because startsWith has passed, indexOf returns 0, so s15 is the upper-cased
                // value from its fourth character on.
                if(!s14.toUpperCase().startsWith(strings[11]))
                    throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[15]));
                String s15 = s14.substring(s14.indexOf(strings[11]) + 3);
                s2 = (new StringBuffer()).append(strings[22]).append(s15).append("").toString();
                Parameter parameter1 = (Parameter)map.get(strings[21]);
                // The combined string of s2, a separator and another registry parameter is the
                // configuration handed to getInstance.
                value = (new StringBuffer()).append(s2).append(strings[14]).append(parameter1.getValue()).append("").toString();
            }
            trace((new StringBuffer()).append(strings[6]).append(libPath).append(strings[12]).append(value).append(strings[3]).toString());
            handler = POSNativeDriverHandler.getInstance(libPath, strings[16], value);
            // If the drawer session cannot begin, open fails and opened stays false, so later
            // calls are rejected.
            if(!handler.beginCashDrawer())
                throw new JposException(0, I18nMessage.getInstance().getTextMessage(strings[7]));
            opened = true;
            trace(strings[5]);
            // Only one poller is started; release sets the field back to null so that a later open
            // starts a new one.
            if(verificatorThread == null)
            {
                trace(strings[20]);
                verificatorThread = new DrawerVerificatorThread(this);
                verificatorThread.start();
                trace(strings[0]);
            }
        }
        catch(NativeDriverException e)
        {
            logError(strings[18], e);
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[10]));
        }
        catch(UnsatisfiedLinkError e)
        {
            logError(strings[18], e);
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[9]));
        }
        catch(Throwable throwable)
        {
            logError(strings[18], throwable);
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[10]));
        }
    }

    /**
     * Claiming does nothing, so access to the drawer depends only on open.
     */
    public synchronized void claim(int timeout)
            throws JposException
    {
    }

    /**
     * Stops the poller first. interrupt clears its running flag and breaks its wait, stopThread
     * clears the flag again, and the second interrupt also interrupts the thread. The native
     * session is then ended if it was opened. If endCashDrawer returns false the JposException
     * propagates, leaving handler and opened unchanged although the thread is already gone.
     */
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
        catch(NativeDriverException e)
        {
            logError(strings[36], e);
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[10]));
        }
    }

    public synchronized void close()
            throws JposException
    {
        release();
    }

    public void setDeviceEnabled(boolean enable)
            throws JposException
    {
        super.setDeviceEnabled(enable);
    }

    /**
     * Reads the live status instead of the cached one and updates drawerOpen. It neither fires an
     * event nor changes lastStatus, so the poller still reports the change on its next read.
     */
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
        catch(NativeDriverException e)
        {
            logError(strings[29], e);
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[10]));
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so the static initializer fails when
     * loading fails.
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
     * A one-character input has that character XORed with 0x5c; empty or longer inputs pass
     * through unchanged for unscramble.
     */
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

    /**
     * XORs each character in place with a key that cycles every five positions, for example
     * position 7 uses the key for 7 % 5 = 2. The result is interned.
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
        /**
         * Loop condition of run; cleared by interrupt and stopThread.
         */
        private boolean running;
        private final CashDrawerNativeDriver driver;
        private static String strings[] =
                {
                        unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars(""))
                };

        /**
         * Polls, then waits on its own monitor for the interval matching drawerOpen times 1000,
         * for example 2 open seconds gives 2000 ms. An interval of 0 makes wait block until wakeup
         * or interrupt. Exceptions from wait, including interruption, are ignored, and the loop
         * then rechecks running or exits when skipFlag is set.
         */
        public void run()
        {
            driver.trace(strings[4]);
            running = true;
            do
            {
                driver.trace(strings[7]);
                driver.verifyCashDrawerStatus();
                driver.trace((new StringBuffer()).append(strings[6]).append(driver.drawerOpen ? driver.openPollSeconds : driver.closedPollSeconds).append(strings[5]).toString());
                long waitMillis = (driver.drawerOpen ? driver.openPollSeconds : driver.closedPollSeconds) * 1000;
                try
                {
                    synchronized(this)
                    {
                        wait(waitMillis);
                    }
                }
                catch(Throwable throwable) { }
                Thread.yield();
                if(POSNativeDriverHandler.skipFlag)
                    break;
            } while(running);
            driver.trace(strings[8]);
        }

        /**
         * Running is cleared before the interrupt, so the loop ends once wait returns instead of
         * polling again.
         */
        public void interrupt()
        {
            driver.trace(strings[3]);
            running = false;
            super.interrupt();
        }

        /**
         * notify uses the same monitor that run waits on, which cuts the current wait short and
         * triggers an immediate poll.
         */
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

        /**
         * running starts false and is only set to true inside run.
         */
        DrawerVerificatorThread(CashDrawerNativeDriver driver)
        {
            super(strings[9], true);
            this.driver = driver;
            running = false;
        }

        /**
         * Same scheme as the outer class, with 0x49 used for one-character inputs.
         */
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

        /**
         * Same cycling XOR decoding as the outer class, with this class's own five keys.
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
        // Resolves the class by name once, caches it in the static field, and uses it to name the
        // log.
        LOG = LogFactory.getLog(cashDrawerNativeDriverClass == null ? (cashDrawerNativeDriverClass = loadClass(unscramble(scrambleChars("")))) : cashDrawerNativeDriverClass);
    }
}
