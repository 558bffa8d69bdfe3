/*
 * Runs one background daemon thread that calls performAction on registered targets, each at its
 * own interval in milliseconds. getInstance builds the singleton, and the constructor creates the
 * process map and starts the SharedThreadProcessor, which holds a reference back to it. The add,
 * remove, pause, resume and stop methods change entries while holding the lock on the processes
 * map, and the processor holds the same lock while it scans. Between scans the processor waits on
 * a private mutex for minInterval milliseconds, and notifyProcessor ends that wait early. stop
 * ends the loop and releases the singleton, so a later getInstance starts a new thread.
 */
package com.selsavia.arch.util.thread;

import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides a 'general' thread with the following tasks:
 * (1) start a thread 
 * (2) receive a new process objects to be scheduled 
 * (3) call the scheduled process at given intervals 
 * (4) send action event to each process on every scheduling period on time. 
 * (5) pause process 
 * (6) restart process 
 * (7) cancel process 
 * (8) stop the thread
 *
 */

public class SharedThread extends AbstractDestroyableSingleton
{
   /** Reference to the singleton instance of the this class */
   private volatile static SharedThread instance = null;
   /**
    * Starts at 100 ms in the constructor. Each new process with a shorter interval lowers it, down
    * to a floor of 1. Nothing here raises it again, including removing that process.
    */
   private long minInterval;
   /**
    * Filled lazily by the log initializer through loadClass and then reused.
    */
   static Class sharedThreadClass;
   /** local logger */
   private static Log log = LogFactory.getLog(
      sharedThreadClass == null ? (sharedThreadClass = loadClass(decode(toChars(""))))
      		: sharedThreadClass);
   /**
    * Maps process name to ManagedProcessObject. The map object is also the lock shared by the
    * public methods and the processor loop.
    */
   private Map processes;
   /** The spawned initial processor */
   private SharedThreadProcessor processor = null;

   /**
    * Log texts built at class load by this class's toChars and decode; each method logs the entry
    * at its own index.
    */
   private static String[] messages = { decode(toChars("")), decode(
         toChars("")), decode(toChars("")), decode(toChars("")),
         decode(toChars("")), decode(toChars("")), decode(toChars("")),
         decode(toChars("")), decode(toChars("")),
         decode(toChars("")) };

   public boolean addProcess(final String name,
                             final long executionInterval, final SharedThreadProcessInterface target)
   {
         // Names are unique: a duplicate is logged and returns false, and the existing entry is
         // left untouched. A new entry starts RUNNING with lastExecutionTime 0, so it is due on
         // the next scan, and notifyProcessor makes that scan happen without waiting out the
         // current sleep. Any exception also yields false.
         boolean retval = false;
         try
         {
            synchronized (processes)
            {
               if (!processes.containsKey(name))
               {
                  final ManagedProcessObject process = new ManagedProcessObject(name, executionInterval, target);
                  processes.put(process.getName(), process);
                  // Process added - reschedule and start if necessary
                  notifyProcessor();
                  retval = true;
               } else
               {
                  log.error(messages[6]);
               }
            }
         } catch (Exception ex)
         {
            log.error(messages[5], ex);
            retval = false;
         }
         return retval;
   }

   /**
    * Method to wake up the processor thread if it is running.
    */
   public void notifyProcessor()
   {
         // The wakeup is skipped when the processor has been released by stop or has finished its
         // run loop.
         if ((processor != null) && (processor.isAlive()))
         {
               processor.wakeup();
         }
   }

   /**
    * This method stops the Shared Thread by stopping the processor from
    * executing processes any more. Afterwards the internal process list is
    * cleared and the processor and the singleton instance are released.
    */
   public boolean stop()
   {
         boolean retval = true;
         try
         {
            // stopThread clears the running flag before the interrupt, so a processor woken from
            // its wait leaves the loop instead of scanning again. The map is cleared only when a
            // processor existed. Nulling instance lets getInstance build a new SharedThread with
            // its own thread.
            if (processor != null)
            {
               processor.stopThread();
               processor.interrupt();
               processor = null;
               processes.clear();
            }
            instance = null;
         } catch (Exception ex)
         {
            log.error(messages[7], ex);
            retval = false;
         }
         return retval;
   }

   /**
    * Now as the system is stopped/shutdown, we destroy the singleton.
    */
   public void destroySingleton()
   {
         // Shutdown is delegated to stop; its boolean result is discarded here.
         stop();
         instance = null;
   }

   public boolean removeProcess(final String name)
   {
         boolean retval = true;
         try
         {
            // An unknown name is not an error and still returns true. minInterval is left as it
            // was.
            synchronized (processes)
            {
               processes.remove(name);
            }
         } catch (Exception ex)
         {
            log.error(messages[8], ex);
            retval = false;
         }

         return retval;
   }

   /**
    * Utility method to stop the process.
    *
    * @return boolean true if this method was success
    * @see ManagedProcessObject#STATUS_STOPPED
    */
   public boolean stopProcess(final String name)
   {
         boolean retval = true;
         ManagedProcessObject pro = null;
         try
         {
            synchronized (processes)
            {
               pro = (ManagedProcessObject) processes.get(name);
               // A STOPPED entry stays in the map, but the processor skips it, and pauseProcess
               // and resumeProcess do not change it. An unknown name still returns true.
               if ((pro != null) && (pro.getStatus() != ManagedProcessObject.STATUS_STOPPED))
               {
                  pro.setStatus(ManagedProcessObject.STATUS_STOPPED);
               }
            }
         } catch (Exception ex)
         {
            log.error(messages[4], ex);
            retval = false;
         }
         return retval;
   }

   public boolean pauseProcess(final String name)
   {
         boolean retval = true;
         ManagedProcessObject pro = null;
         try
         {
            synchronized (processes)
            {
               pro = (ManagedProcessObject) processes.get(name);
               if (pro != null)
               {
                  // Only RUNNING becomes PAUSED. A process that is already paused, or an unknown
                  // name, returns true; a stopped process returns false.
                  if (pro.getStatus() == ManagedProcessObject.STATUS_RUNNING)
                  {
                        pro.setStatus(ManagedProcessObject.STATUS_PAUSED);
                  }
                  if (pro.getStatus() == ManagedProcessObject.STATUS_STOPPED)
                  {
                     retval = false;
                  }
               }
            }
         } catch (Exception ex)
         {
            log.error(messages[9], ex);
            retval = false;
         }
         return retval;
   }

   public boolean resumeProcess(final String name)
   {
         boolean retval = true;
         ManagedProcessObject pro = null;
         try
         {
            synchronized (processes)
            {
               pro = (ManagedProcessObject) processes.get(name);
               if (pro != null)
               {
                  // Only PAUSED becomes RUNNING. lastExecutionTime is kept, so a process whose
                  // interval ran out during the pause runs on the next scan.
                  if (pro.getStatus() == ManagedProcessObject.STATUS_PAUSED)
                  {
                        pro.setStatus(ManagedProcessObject.STATUS_RUNNING);
                  }
                  if (pro.getStatus() == ManagedProcessObject.STATUS_STOPPED)
                  {
                     retval = false;
                  }
               }
            }
         } catch (Exception ex)
         {
            log.error(messages[4], ex);
            retval = false;
         }
         return retval;

   }

   /**
    * Return singleton instance of SharedThread.
    */
   public static SharedThread getInstance()
   {
         // The first call, or the first call after stop, constructs the singleton and starts its
         // processor thread.
         if (instance == null)
         {
            instance = new SharedThread();
         }

         return instance;
   }

   /**
    * Class constructor.
    */
   private SharedThread()
   {
         if (processor == null)
         {
            // Create the process map.
            if (processes == null)
            {
               processes = new HashMap();
            }
            // set the minimum interval to one tenth of a second
            minInterval = 100;
            log.trace(messages[3] + minInterval + messages[2]);
            log.trace(messages[0]);
            // The processor receives this instance so it can read processes and minInterval on
            // every cycle.
            processor = new SharedThreadProcessor(SharedThread.this);
            processor.start();
            log.debug(messages[1]);
         }
   }

   /**
    * Container class to manage the process objects.
    */
   private class ManagedProcessObject
   {
         /**
          * RUNNING entries are executed when due, PAUSED ones are skipped until resumed, and
          * STOPPED ones are skipped for good.
          */
         public static final int STATUS_RUNNING = 0;
         public static final int STATUS_PAUSED = 1;
         public static final int STATUS_STOPPED = 2;
         private int status;
         private SharedThreadProcessInterface target = null;
         private String name = null;
         private long interval;
         /**
          * Zero makes the first due check pass at once, because 0 + interval is below the current
          * time in milliseconds.
          */
         private long lastExecutionTime = 0;

         protected ManagedProcessObject(final String processName, final long processInterval,
                           final SharedThreadProcessInterface processObject)
         {
               this.status = ManagedProcessObject.STATUS_RUNNING;
               target = processObject;
               name = processName;
               interval = processInterval;
               // Lowers the shared scan period to this interval. For example, with minInterval at
               // 100, an interval of 40 sets it to 40, an interval of 0 or less sets it to 1, and
               // 250 leaves it at 100. Keeping it at least 1 matters because Object.wait(0) would
               // block until notified.
               if (minInterval > interval)
               {
                  minInterval = interval;
                  // the new interval is less than the minimum
                  // therefore, be sure that it is greater than zero
                  if (minInterval <= 0)
                  {
                        // Uh-oh- a user has scheduled a very fast process
                        // Set the minimum interval to 1 millisecond.
                        minInterval = 1;
                  }
               }
         }

         public int getStatus()
         {
               return status;
         }

         public void setStatus(final int status)
         {
               this.status = status;
         }

         public SharedThreadProcessInterface getObject()
         {
               return target;
         }

         public String getName()
         {
               return name;
         }

         public long getInterval()
         {
               return interval;
         }

         public long getLastExecutionTime()
         {
               return lastExecutionTime;
         }

         public void setLastExecutionTime(final long time)
         {
               lastExecutionTime = time;
         }
   }

   /** Internal processing thread. */
   private static final class SharedThreadProcessor extends AbstractPosThread
   {
         /**
          * Cleared by stopThread; the run loop and its sleep both check it.
          */
         private boolean running;
         private final SharedThread owner;
         /**
          * A private monitor for the timed sleep, so wakeup and stopThread can notify it without
          * touching the processes lock.
          */
         private final Object waitMutex;

         /**
          * messages[0] is used as the thread name; the other entries are log texts, decoded by
          * this nested class's own decode.
          */
         private static String[] messages = { decode(toChars("")),
               decode(toChars("")), decode(toChars("")), decode(toChars("")),
               decode(toChars("")), decode(toChars("")), decode(toChars("")) };

         public SharedThreadProcessor(final SharedThread owner)
         {
               super(SharedThreadProcessor.messages[0], true);
               this.owner = owner;
               running = true;
               waitMutex = new Object();
               // As a daemon thread, the processor does not keep the JVM running on its own.
               setDaemon(true);
         }

         /**
          * Main loop for processing threads and process objects
          */
         public void run()
         {
               ManagedProcessObject proObj = null;
               SharedThread.log.debug(SharedThreadProcessor.messages[3]);

               // Thread will stop running after calling the stopThread
               // method, even when called before this point.
               while (running)
               {
                  try
                  {
                        // Each target's performAction runs while the processes lock is held, so
                        // addProcess, removeProcess and the status changes block until it returns.
                        // An exception from one target ends that cycle's scan; it is logged below,
                        // and the loop goes on after the sleep.
                        synchronized (owner.processes)
                        {
                           for (final Iterator iter = owner.processes.values().iterator(); iter.hasNext();)
                           {
                              proObj = (ManagedProcessObject) iter.next();
                              if ((proObj != null) && (proObj.getStatus() == ManagedProcessObject.STATUS_RUNNING))
                              {
                                 // A process is due once its last start plus its interval is
                                 // strictly below the current time. For example, with interval 500
                                 // and last start 1000, it runs at time 1600 and records 1600.
                                 if ((proObj.getLastExecutionTime() + proObj.getInterval()) < System
                                       .currentTimeMillis())
                                 {
                                       // The time is read before the call, so intervals are
                                       // measured from one start to the next, whatever the action
                                       // takes.
                                       final long iTime = System.currentTimeMillis();
                                       proObj.getObject().performAction();
                                       proObj.setLastExecutionTime(iTime);
                                 }
                              }
                              // Gives other threads a chance to run between entries.
                              Thread.yield();
                              // when set, only one process is handled per cycle
                              if (AbstractPosThread.retryEnabled)
                                 break;
                           }
                        }
                  } catch (Throwable ex)
                  {
                     SharedThread.log.warn(SharedThreadProcessor.messages[4], ex);
                  } finally
                  {
                     // the following code is put in the FINALLY to
                     // ensure it is called
                     synchronized (waitMutex)
                     {
                        // Re-checking running avoids sleeping after stopThread. The wait lasts at
                        // most minInterval ms, ends early on notify, and an interrupt simply ends
                        // the sleep.
                        if (running)
                        {
                              try
                              {
                                 waitMutex.wait(owner.minInterval);
                              } catch (InterruptedException ignored)
                              {
                              }
                        }
                     }
                  }
               }
               // let the world know that we have stopped running:
               SharedThread.log.debug(SharedThreadProcessor.messages[5]);
         }

         /** Stops current thread. */
         public void stopThread()
         {
               SharedThread.log.debug(SharedThreadProcessor.messages[6]);

               // The flag is set before the notify, so a thread woken from waitMutex sees it
               // cleared and leaves the loop.
               running = false;
               synchronized (waitMutex)
               {
                  waitMutex.notifyAll();
               }
         }

         /**
          * Wakeups the thread
          */
         public void wakeup()
         {
               SharedThread.log.trace(SharedThreadProcessor.messages[2]);

               try
               {
                  synchronized (waitMutex)
                  {
                     // A single notify is enough, because only the processor thread waits on
                     // waitMutex.
                     waitMutex.notify();
                  }
               } catch (Throwable ex)
               {
                  ex.printStackTrace(System.out);
                  SharedThread.log.error(SharedThreadProcessor.messages[1], ex);
               }
         }

         private static char[] toChars(String obj) {
               char[] ch = obj.toCharArray();
               // Only a one-character array is changed, by XOR with 70.
               if (ch.length == 1) ch[0] ^= 70;
               return ch;
             }

         private static String decode(char[] a) {
           char[] b;
           // XORs each character in place, with a key that cycles by position modulo 5: index 0
           // uses 65, and index 5 uses 65 again. The result is interned.
           for (int i = 0, j = (b = a).length; j > i; i++) {
             switch (i % 5) {
             case 0:
                b[i] ^= 65;
               break;
             case 1:
                b[i] ^= 118;
               break;
             case 2:
                b[i] ^= 90;
               break;
             case 3:
                b[i] ^= 24;
               break;
             default:
                b[i] ^= 70;
               break;
             }
           }

           return new String(a).intern();
         }
   }

   static Class loadClass(String clsName) {
         try {
           // Called from static initialisation, so a missing class becomes an Error rather than a
           // checked exception.
           return Class.forName(clsName);
         } catch (ClassNotFoundException cnfe) {
           throw new NoClassDefFoundError(cnfe.getMessage());
         }
       }

       private static char[] toChars(String obj)
       {
         char[] ch = obj.toCharArray();
         // The outer class's variant: only a one-character array is changed, by XOR with 8.
         if (ch.length == 1) ch[0] ^= 8;
         return ch;
       }

       private static String decode(char[] a)
       {
         char[] b;
         // Same position-cycled XOR as the nested decode, with keys 27, 29, 110, 15 and 8.
         for (int i = 0, j = (b = a).length; j > i; i++) {
           switch (i % 5) {
           case 0:
              b[i] ^= 27;
             break;
           case 1:
              b[i] ^= 29;
             break;
           case 2:
              b[i] ^= 110;
             break;
           case 3:
              b[i] ^= 15;
             break;
           default:
              b[i] ^= 8;
             break;
           }
         }

         return new String(a).intern();
       }
}
