/*
 * Keeps a shared registry of AbstractPosThread instances and stops them on demand. Threads join
 * and leave the registry through the subscribe methods. stopAllDestroyableThreads sorts the
 * registry by stop priority, empties it, and passes each live destroyable thread to stopThread,
 * which retries the stop and logs the outcome. The public methods synchronize on the class, so the
 * registry cannot change while a stop pass runs.
 */
package com.selsavia.arch.loader;

import com.selsavia.arch.util.thread.AbstractPosThread;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class ThreadManager
{
    private static final Log LOG = LogFactory.getLog(ThreadManager.class);

    /**
     * Holds AbstractPosThread objects, and a thread added twice appears twice.
     */
    private static LinkedList subscribedThreads = new LinkedList();


    /** Subscribes a thread for being stopped by stopAllDestroyableThreads */
    public static synchronized void subscribePosThread(AbstractPosThread thread)
    {
        subscribedThreads.add(thread);
    }

    /** Removes a thread */
    public static synchronized void unsubscribePosThread(AbstractPosThread thread)
    {
        subscribedThreads.remove(thread);
    }

    /** Stops all subscribed threads that are destroyable and send a message if one doesn't stop */
    public static synchronized void stopAllDestroyableThreads()
    {
        //Se ordenan los threads por prioridad de parada
        Collections.sort(subscribedThreads, new PosThreadsComparator());
        // The iterator walks the old sorted list while the field is replaced with an empty one.
        // Threads skipped below, because they are not destroyable or are already dead, are no
        // longer subscribed after this call.
        Iterator threadsIt = subscribedThreads.iterator();
        //Se limpia la lista ya que se van a parar todos
        subscribedThreads = new LinkedList();
        AbstractPosThread thread;
        while (threadsIt.hasNext())
        {
            thread = (AbstractPosThread)threadsIt.next();
            if (thread.isDestroyable() && thread.isAlive())
            {
                stopThread(thread);
            }
        }
    }

    /**
     * Makes up to 20 attempts, each calling stopThread() and interrupt() and then waiting 50 ms if
     * the thread is still alive. A stuck thread therefore gets about one second before the
     * RuntimeException is thrown, caught below and logged as an error. If the target is the
     * calling thread, the loop ends after one attempt, since a thread cannot wait for itself to
     * stop.
     */
    private static void stopThread(AbstractPosThread thread)
    {
        boolean interrumpido = false;
        try
        {
            int intentoDeParada = 0;
            do
            {
                if(intentoDeParada < 20)
                {
                    thread.stopThread();
                    thread.interrupt();

                    if(thread.isAlive())
                    {
                        // An interrupt of the calling thread during the wait is remembered and
                        // restored in the finally block, so the caller still sees it.
                        try
                        {Thread.sleep(50);}
                        catch (InterruptedException e)
                        {interrumpido = true;}
                    }
                    intentoDeParada++;
                }
                else
                {
                    throw new RuntimeException("Thread has not stopped after " + intentoDeParada + " tries.");
                }
            }while(thread.isAlive() && Thread.currentThread() != thread);
            if(Thread.currentThread() != thread)
            {
                LOG.info("Stopped thread: ['" + thread.getName() + "']");
            }
            else
            {
                LOG.info("Thread ['" + thread.getName() + "'] has not been stopped, since its the current thread.");
            }
        }
        catch (Exception e)
        {
            LOG.error("Error stopping thread: ['" + thread.getName() + "'] (" + thread.getClass().getName() + ")", e);
        }
        finally
        {
            if (interrumpido)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Orders by ascending stop priority, so a thread with priority 1 is stopped before one with
     * priority 5.
     */
    private static class PosThreadsComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            return ((AbstractPosThread) o1).getStopPriority() - ((AbstractPosThread) o2).getStopPriority();
        }
    }
}
