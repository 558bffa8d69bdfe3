package com.selsavia.arch.util.thread;

import com.selsavia.arch.loader.AbstractDestroyableSingleton;
import com.selsavia.arch.loader.AbstractPosThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * <b>Description:</b> Class used to manage threads, this class should be used for
 * get processes executing for continuous time - in substitution of multiples
 * threads - also, it tries to merge and to gather all multithreading stuff inside
 * the architecture through it.
 * </p>
 * 
 * @see com.selsavia.arch.util.thread.SharedThreadProcessInterface
 */
public class SharedThread extends AbstractDestroyableSingleton {

  /**
   * Owned instance of the class.
   */
  private static volatile SharedThread instance = null;

  /**
   * This interval of verification of all processes.
   */
  private long verificationInterval;

  /**
   * Logger.
   */
  private static Log log = LogFactory.getLog(SharedThread.class);

  /**
   * This list contains all processes being managed by this object.
   */
  private Map processObjectsList;

  /**
   * Thread in charge of execute all processes managed by this object.
   */
  private SharedThreadProcessor processor = null;

  /**
   * Instantiates a new object.
   */
  private SharedThread() {
    super();

    if (processor == null) {
      if (processObjectsList == null) {
        processObjectsList = new ConcurrentHashMap();
      }

      // This is the starting wait, in milliseconds, between scans of all processes. Each added
      // process with a shorter interval lowers it, and it never rises again; see the
      // ManagedProcessObject constructor.
      verificationInterval = 100;

      log.trace("Verification interval: " + verificationInterval + " (milliseconds)");

      log.trace("Creating thread manager processor...");

      // The processor starts here, so the first getInstance call starts the daemon thread.
      processor = new SharedThreadProcessor(this);
      processor.start();

      log.debug("Shared thread processor has been started!");
    }
  }

  /**
   * Generate only a singleton.
   * 
   * @return Only instance of the class.
   */
  public synchronized static SharedThread getInstance() {
    // After stop() or destroySingleton() clears the instance, the next call builds a new singleton
    // with a fresh map and its own processor.
    if (instance == null) {
      instance = new SharedThread();
    }

    return instance;
  }

  /**
   * Add a new process to be executed by this thread, this object is stored in a
   * internal list - if a process with the same identification is already added,
   * an error is logged and the new one is not added.<BR>
   * Always you need be sure that the processes can be executed (this method not
   * perform any verification or control) so is strongly recommended test classes
   * before adding into processes list.
   * 
   * @param identification
   *          Identification of the process.
   * @param threadInterval
   *          Interval (in milliseconds) between each execution.
   * @param o
   *          Object implementing interface SharedThreadProcessInterface.
   * @return TRUE if process was success in adding.
   */
  public boolean addProcess(String identification, long threadInterval, SharedThreadProcessInterface o) {

    boolean isSuccess = false;
    ManagedProcessObject processObject = null;

    try {
      // A duplicate identification leaves the existing entry in place and returns false. The map
      // key is the identification, since getName returns it.
      if (!processObjectsList.containsKey(identification)) {
        processObject = new ManagedProcessObject(identification, threadInterval, o);

        processObjectsList.put(processObject.getName(), processObject);

        // Cuts the current wait short so the new entry is looked at promptly. Its
        // lastExecutionTime starts at 0, so it runs on the first scan.
        notifyProcessor();

        isSuccess = true;
      } else {
        log.error("Process already exists in list!");
      }
    } catch (Exception e) {
      log.error("Process don't be added!", e);
      isSuccess = false;
    }

    return isSuccess;
  }

  /**
   * Remove a registered process identified by the given parameter.<BR>
   * Removing while the processor is going through the list may disturb its
   * current cycle, for this reason, <I>stopProcess</I> can be used instead.
   * 
   * @param identification
   *          Identification string of the process to remove.
   * @return TRUE if process was removed.
   */
  public boolean removeProcess(String identification) {

    boolean isSuccess = true;

    try {
      // Removing an unknown identification still returns true.
      processObjectsList.remove(identification);
    } catch (Exception e) {
      log.error("Process don't be removed!", e);
      isSuccess = false;
    }

    return isSuccess;
  }

  /**
   * Stops a registered process, is not recommended to use this method more than
   * one time for same identification because once that an object is stopped
   * there will be executed anymore. In case of you want just stop a process
   * temporarily - it could be paused through the method
   * <i>pauseProcess</i>.
   * 
   * @param identification
   *          Identification string of the process to stop.
   * @return TRUE if process was stopped.
   * @see pauseProcess
   */
  public boolean stopProcess(String identification) {

    boolean isSuccess = true;
    ManagedProcessObject processObject = null;

    try {
      processObject = (ManagedProcessObject) processObjectsList.get(identification);

      if (processObject != null) {
        // Stopped is final. Pause and resume return false for it, and the processor skips any
        // entry that is not RUNNING. The entry stays in the map until removed.
        if (processObject.getStatus() != ManagedProcessObject.STATUS_STOPPED) {
          processObject.setStatus(ManagedProcessObject.STATUS_STOPPED);
        }
      }
    } catch (Exception e) {
      log.error("Process don't be stopped!", e);

      isSuccess = false;
    }

    return isSuccess;
  }

  /**
   * Pause a registered process, a process paused can be resumed through the <I>resumeProcess</I> method in other hand an object that had
   * been stopped cannot be resumed.<BR>
   * 
   * @param identification
   *          Identification string of the process to pause.
   * @return TRUE if process was paused.
   * @see stopProcess
   */
  public boolean pauseProcess(String identification) {

    boolean isSuccess = true;
    ManagedProcessObject processObject = null;

    try {
      processObject = (ManagedProcessObject) processObjectsList.get(identification);

      if (processObject != null) {
        // An unknown identification, or an entry that is already paused, returns true. Only a
        // stopped entry returns false.
        if (processObject.getStatus() == ManagedProcessObject.STATUS_RUNNING) {
          processObject.setStatus(ManagedProcessObject.STATUS_PAUSED);
        } else {
          if (processObject.getStatus() == ManagedProcessObject.STATUS_STOPPED) {
            isSuccess = false;
          }
        }
      }
    } catch (Exception e) {
      log.error("Process don't be paused!", e);

      isSuccess = false;
    }

    return isSuccess;
  }

  /**
   * Resume a paused process, note that if this one has been stopped it cannot be resumed (a stopped process cannot be
   * executed again).<BR>
   * 
   * @param identification
   *          Identification string of the process to resume.
   * @return TRUE if process was resumed.
   * @see stopProcess
   * @see pauseProcess
   */
  public boolean resumeProcess(String identification) {

    boolean isSuccess = true;
    ManagedProcessObject processObject = null;

    try {
      processObject = (ManagedProcessObject) processObjectsList.get(identification);

      if (processObject != null) {
        // Resuming an entry that is already running, or an unknown identification, returns true.
        // Only a stopped entry returns false.
        if (processObject.getStatus() == ManagedProcessObject.STATUS_PAUSED) {
          processObject.setStatus(ManagedProcessObject.STATUS_RUNNING);
        } else {
          if (processObject.getStatus() == ManagedProcessObject.STATUS_STOPPED) {
            isSuccess = false;
          }
        }
      }
    } catch (Exception e) {
      log.error("Process don't be stopped!", e);

      isSuccess = false;
    }

    return isSuccess;
  }

  /**
   * If the thread manager process is 'synchronized(this)', this method can be used to wake up the process before of it's automatic wake up
   * by the verification interval.
   */
  public void notifyProcessor() {
    // Does nothing before the processor starts or after its run has ended.
    if (processor != null)
      if (processor.isAlive())
        processor.wakeup();
  }

  /**
   * Stop this thread, all objects which uses the thread inside this object will be unavailable.
   */
  public boolean stop() {

    boolean isSuccess = true;

    try {
      if (processor != null) {
        // Clearing the flag and notifying comes first, so the loop ends after its current scan.
        // The interrupt then breaks any wait in progress. Registered processes are dropped with
        // the map.
        processor.stopThread();
        processor.interrupt();

        processor = null;

        processObjectsList.clear();
      }

      instance = null;
    } catch (Exception e) {
      log.error("Don't stop the shared thread processor!", e);
      isSuccess = false;
    }

    return isSuccess;
  }

  public void destroySingleton() {
    // Like stop(), the processor thread is ended and its registered processes are dropped before
    // the reference is cleared.
    stop();
    instance = null;
  }

  /***************************************************************************
   * This class has the purpose of execute continuous processes,
   * performing shared thread use.
   */
  private final static class SharedThreadProcessor extends AbstractPosThread {

    /**
     * Control the stand by of this thread.
     */
    private volatile boolean isRunning;

    /**
     * Owner of the thread.
     */
    private final SharedThread owner;

    /**
     * Instantiates a new object.
     */
    public SharedThreadProcessor(SharedThread owner) {
      super("SharedThreadProcessor", true);
      this.owner = owner;
      this.isRunning = true;

      // Daemon, so this thread never keeps the JVM alive on its own.
      this.setDaemon(true);
    }

    /**
     * Overrided method by Thread class, this method activates the thread.
     */
    public void run() {

      ManagedProcessObject processObject = null;
      long executionInitTime = 0;

      log.debug("Starting thread manager execution...");

      // isRunning is set by the constructor, so a stop issued before this point is kept.

      while (isRunning) {
        try {

          // A Throwable from one performAction ends the whole scan. Later entries wait for the
          // next cycle, and the failed entry keeps its old lastExecutionTime, so it is tried again
          // on that cycle.
          Iterator iterator = owner.processObjectsList.values().iterator();

          while (iterator.hasNext()) {
            processObject = (ManagedProcessObject) iterator.next();

            if (processObject != null) {
              if (processObject.getStatus() == ManagedProcessObject.STATUS_RUNNING) {
                // An entry is due once more than interval ms have passed since its last start.
                // Example: interval 500 and a last start at 10000 means it runs on the first scan
                // after 10500.
                if (processObject.getLastExecutionTime() + processObject.getInterval() < System.currentTimeMillis()) {
                  executionInitTime = System.currentTimeMillis();

                  // Runs on this single thread, so a slow action delays every other process.
                  processObject.getObject().performAction();

                  // The start time is recorded, not the end, so the action's duration counts
                  // toward the interval.
                  processObject.setLastExecutionTime(executionInitTime);
                }
              }
            }

            Thread.yield();
          }
        } catch (Throwable e) {
          // Peacefully, the verification thread should don't be fall
          // because any internal problem in function of a registered
          // process can break it - it is designed to exist during the
          // system (process) life time execution.
          log.warn("Error during process execution!", e);
        } finally {
          // before of start again, sleep during a time
          synchronized (this) {
            // Checked under the lock, so a stop that arrived during the scan is not followed by a
            // full interval of sleep.
            if (isRunning) {
              try {
                // The wait releases the monitor. wakeup, stopThread or an interrupt ends it early,
                // and the loop then re-checks isRunning.
                wait(owner.verificationInterval);
              } catch (InterruptedException ex) {
                // nothing
              }
            }
          }
        }
      }

      log.debug("Finalizing threads...");
    }

    /**
     * Stops the main loop made in the run method.
     */
    public void stopThread() {
      log.debug("Stopping thread manager execution...");

      // The flag is cleared before notifying, so the woken loop sees it and exits.
      isRunning = false;

      synchronized (this) {
        notifyAll();
      }
    }

    /**
     * Wake up the thread manager.<BR>
     * To use this method the thread will be 'synchronized(this)'.
     */
    public void wakeup() {
      log.trace("Waking up thread manager...");
      try {
        synchronized (this) {
          notify();
        }
      } catch (Throwable t) {
        t.printStackTrace(System.out);
        log.error("Fail during wake up thread!", t);
      }
    }

  }

  /**
   * This object is responsible for storing object registered as processes to be executed for the shared thread processor.
   * 
   * @see SharedThread
   */
  private class ManagedProcessObject {

    /**
     * Value to indicate that the object is running.
     */
    public static final int STATUS_RUNNING = 0;

    /**
     * Value to indicate that the object is paused.
     */
    public static final int STATUS_PAUSED = 1;

    /**
     * Value to indicate that the object is stopped.
     */
    public static final int STATUS_STOPPED = 2;

    /**
     * Managed object.
     */
    private SharedThreadProcessInterface object = null;

    /**
     * Identification "name" of the process.
     */
    private String name = null;

    /**
     * Interval (in milliseconds) between each execution.
     */
    private long interval;

    /**
     * Time of last execution.
     */
    private long lastExecutionTime = 0;

    /**
     * Status of the process.
     */
    private int status;

    protected ManagedProcessObject(String name, long interval, SharedThreadProcessInterface object) {
      super();

      this.status = ManagedProcessObject.STATUS_RUNNING;
      this.object = object;
      this.name = name;
      this.interval = interval;

      // ManagedProcessObject is an inner class, so it lowers the owner's scan interval. Example:
      // an interval of 30 makes the scans run every 30 ms. An interval of 0 or less gives 1 ms.
      if (verificationInterval > this.interval) {
        verificationInterval = this.interval;

        // critical case, once that only particles units of time are accepted !
        if (verificationInterval <= 0)
          verificationInterval = 1;
      }
    }

    public int getStatus() {
      return status;
    }

    public void setStatus(int status) {
      this.status = status;
    }

    public SharedThreadProcessInterface getObject() {
      return object;
    }

    public String getName() {
      return name;
    }

    public long getInterval() {
      return interval;
    }

    public long getLastExecutionTime() {
      return lastExecutionTime;
    }

    public void setLastExecutionTime(long lastExecutionTime) {
      this.lastExecutionTime = lastExecutionTime;
    }
  }
}
