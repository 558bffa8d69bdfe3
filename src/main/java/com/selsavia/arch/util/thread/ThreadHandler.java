package com.selsavia.arch.util.thread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Centralize the thread handling of waits and notifies.
 */
public final class ThreadHandler 
{
    /**
     * Logger.
     */
    private static Log log = LogFactory.getLog(ThreadHandler.class);
    
    /**
     * Waits, but a timeout. Important: this method encapsulates the 
     * synchronized block, so you don't need to do so. 
     * @param monitor the monitor to synchronize and wait for.
     * @param timeout the timeout in milliseconds.
     */
    public static void doWait(Object monitor, long timeout)
    {
        // wait() requires owning the monitor; calling it without this lock throws
        // IllegalMonitorStateException.
        synchronized(monitor)
        {
            try
            {
                // A timeout of 0 waits with no limit. The call also returns on notify, on
                // interrupt or spuriously, so callers must re-check their own condition.
                monitor.wait(timeout);
            }
            catch(InterruptedException ex)
            {
                // The interrupt is logged and swallowed. Throwing InterruptedException clears the
                // interrupted status, so the caller cannot see it.
                log.warn("The Thread[" + Thread.currentThread() + "] has been " +
                        "interrupted while executing a wait for the monitor:" + monitor.getClass().getName());
            }
        }
    }
    
    /**
     * Waits without a timeout. Important: this method encapsulates the 
     * synchronized block, so you don't need to do so. 
     * @param monitor the monitor to synchronize and wait for.
     */
    public static void doWait(Object monitor)
    {
        synchronized(monitor)
        {
            try
            {
                // Returns only on notify, on interrupt, or spuriously.
                monitor.wait();
            }
            catch(InterruptedException ex)
            {
                log.warn("The Thread[" + Thread.currentThread() + "] has been " +
                        "interrupted while executing a wait for the monitor:" + monitor.getClass().getName());
            }
        }
    }
    
    /**
     * Notifies the monitor. Important: this method encapsulates the 
     * synchronized block, so you don't need to do so. 
     * @param monitor the monitor to synchronize and wait for.
     */
    public static void doNotify(Object monitor)
    {
        synchronized(monitor)
        {
            // Wakes one arbitrary waiter. Use doNotifyAll when several threads wait for different
            // conditions.
            monitor.notify();
        }
    }
    
    /**
     * Notifies all waiting threads on this monitor. Important: this method encapsulates the 
     * synchronized block, so you don't need to do so. 
     * @param monitor the monitor to synchronize and wait for.
     */
    public static void doNotifyAll(Object monitor)
    {
        synchronized(monitor)
        {
            monitor.notifyAll();
        }
    }
    
    /**
     * Sleep the thread "milis" milliseconds. If the thread has been
     * interrupted while sleeping, the exception, since sleep is a non-sense
     * to throw an specific exception and event, just logs the exception as info.
     * @param cls the class named in the log message.
     * @param milis the time to sleep in milliseconds.
     */
    public static void sleep(Class cls, long milis)
    {
        try
        {
            // A negative value makes Thread.sleep throw IllegalArgumentException, which is not
            // caught here.
            Thread.sleep(milis);
        }
        catch(final InterruptedException ignore)
        {
            // The interrupt is swallowed, and the interrupted status is cleared with it.
            log.info("This thread has been interrupted while executing the sleep method for the " + cls.toString());
        }
    }
}
