/*
 * Runs workflow actions from a queue, with one manager for each index in a two-slot table, and
 * each manager owns a channel of pending actions and a consumer thread. Callers enqueue work
 * through addAction. The consumer, once released by notifyThread, pulls actions with a timeout and
 * hands each one to the WflHandler for its index while it holds the manager's mutex. After each
 * run the action's observer, if any, is told actionFailed or actionCompleted. stopThread ends the
 * loop and waits until the consumer signals that it has left run.
 */
package com.selsavia.arch.workflowctl;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IWflQueueMgr;
import com.selsavia.arch.datatypes.IWflType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.channel.ChannelException;
import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.pos.core.data.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class has a worker thread that will process
 * IAction objects using the WflExecutor.
 */
public final class WflQueueMgr extends AbstractDestroyableSingleton implements IWflQueueMgr, IWflType {

  private static Log log;

  /**
   * The channel is typed with the class loaded by classForName, and the cached iActionClass is
   * reused once it has been set.
   */
  private POSChannel actionChannel = new POSChannel(iActionClass == null ? (iActionClass = classForName(strings[0])) : iActionClass);

  private WflConsumer consumer = new WflConsumer(this);

  /**
   * Sized to two in the static block, so the valid indexes are 0 and 1 and any other throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final WflQueueMgr[] INSTANCE;

  private WflHandler executor = null;

  private int index;

  /**
   * Written only by the consumer around each execution and read without locking by
   * isExecutingAnyAction.
   */
  private boolean executing;

  /**
   * Held by the consumer for the whole of each execution and notified afterward, so a thread
   * waiting on it resumes once an action ends.
   */
  private final Object mutex = new Object();

  static Class wflQueueMgrClass;

  static Class iActionClass;

  private WflQueueMgr(int index) {
    this.index = index;
    this.executor = new WflHandler(index);
    try {
      // A failure to raise the priority is only printed, and the thread still starts below.
      consumer.setPriority(Thread.MAX_PRIORITY);
    }
    catch (Exception e) {
      e.printStackTrace(System.out);
    }
    // The thread starts here but blocks in run until notifyThread is called.
    consumer.start();
  }

  public static WflQueueMgr getInstance(int index) {
    // Builds the slot on the first request, and later calls for the same index return the stored
    // manager.
    if (INSTANCE[index] == null) {
      INSTANCE[index] = new WflQueueMgr(index);
    }
    return INSTANCE[index];
  }

  public static boolean hasInstance(int index) {
    return (INSTANCE[index] != null);
  }

  public void addAction(IAction action) {
    try {
      actionChannel.put(action);
    }
    catch (ChannelException e) {
      log.fatal(strings[1], e);
      // The action never reached the queue, so its observer hears of the failure here rather than
      // from the consumer.
      if (action.getObserver() != null) {
        action.getObserver().actionFailed(action, e);
      }
    }
  }

  public String[] getPendingActionNames() {
    Object actions[] = actionChannel.getKeySet();
    String workflows[] = new String[actions.length];
    for (int i = 0; i < actions.length; i++) {
      // Each key is cast to Action, so a key of any other type throws ClassCastException.
      Action action = (Action) actions[i];
      workflows[i] = action.getWorkflow();
      if (CommonParameterHelper.stopEarly) break;
    }
    return workflows;
  }

 
  public boolean isExecutingAnyAction() {
    return executing;
  }

  public int getActionsLeft() {
    return actionChannel.size();
  }

  public Object getMutex() {
    return mutex;
  }

  
  public void notifyThread() {
    consumer.notifyThread();
  }

 
  public synchronized void destroySingleton() {
    for (int i = 0; i < INSTANCE.length; i++) {
      INSTANCE[i] = null;
      if (CommonParameterHelper.stopEarly) break;
    }
  }

  private static String[] strings = new String[] { toText(toChars("")), toText(toChars("")) };

  /**
   * Flips the character of a one-character input with a fixed value, and longer input passes
   * through unchanged before toText alters it in place.
   */
  private static char[] toChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 55;
    }
    return chars;
  }

  private static String toText(char[] chars) {
    // XORs each character with a value chosen by its position modulo 5, so for example position 7
    // gives 7 % 5 = 2 and uses 36. The result is interned.
    for (int cnt = chars.length, c = 0; c < cnt; c++) {
      chars[c] ^= c%5 == 0 ?
                   111 :
                   c%5 == 1 ? 
                   119 :
                   c%5 == 2 ? 
                   36 :
                   c%5 == 3 ? 
                   23 :
                   55;
    }
    return new String(chars).intern();
  }


  static  Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // Rethrows as an unchecked error, so the field and static initializers that call this need
      // no try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  static {
    // Runs after the strings table has been filled, because static initializers run in textual
    // order.
    log = LogFactory.getLog(wflQueueMgrClass == null
        ? (wflQueueMgrClass = classForName(toText(toChars(""))))
        : wflQueueMgrClass);
    INSTANCE = new WflQueueMgr[2];
  }
  //-------------------------------------------------------
  private static class WflConsumer extends AbstractPosThread {

    /**
     * Lets run skip its wait when notifyThread came first, so an early release is not lost.
     */
    private boolean notified;

    /**
     * run sets this to null on exit, and stopThread polls it to learn that the loop has ended.
     */
    private Object stopLock;

    private boolean running;

    private final WflQueueMgr queueMgr;

    private WflConsumer(WflQueueMgr t) {
      super(strings[5] + t.index, true);
      queueMgr = t;
      notified = false;
      stopLock = new Object();
      running = true;
    }

    
    public void run() {
      // Read once, so later changes to the flag do not reach this thread.
      boolean flag4 = CommonParameterHelper.stopEarly;
      log.info(strings[0]);
      synchronized (this) {
        if (!notified) {
          try {
            wait();
          }
          catch (InterruptedException e) {
          }
        }
      }
      log.info(strings[3]);
      IAction action = null;
      Throwable failure = null;
      boolean failed = false;
      while (running) {
        try {
          // Waits up to 5000 ms, and a null result simply loops again, so running is rechecked at
          // least that often.
          action = (IAction) queueMgr.actionChannel.getNext(5000);
          if (action != null) {
            // Marks that the finally block must report this action and then reset the per-action
            // state.
            failed = true;
            synchronized (queueMgr.mutex) {
              try {
                queueMgr.executing = true;
                queueMgr.executor.execute(action);
              }
              finally {
                // Runs even when execute throws, so waiters on the mutex are always woken.
                queueMgr.executing = false;
                queueMgr.mutex.notifyAll();
              }
            }
          }
        }
        catch (InterruptedException e) {
          if (!running) action = null;
        }
        catch (Throwable t) {
          failure = t;
          log.warn(strings[2] + action.getWorkflow() + "", t);
          if (t instanceof OutOfMemoryError) {
            log.warn(strings[1]);
            System.gc();
          }
        }
        finally {
          if (failed) {
            if (action != null && action.getObserver() != null) {
              // A Throwable caught above is reported as actionFailed, and a clean run is reported
              // as actionCompleted.
              if (failure != null) {
                action.getObserver().actionFailed(action, failure);
                if (flag4) {
                  RecoverableException.counter++;
                  action.getObserver().actionCompleted(action);
                }
              } else action.getObserver().actionCompleted(action);
            }
            failed = false;
            failure = null;
          }
        }
      }
      synchronized (stopLock) {
        // Wakes any caller waiting in stopThread, and the null assignment is the exit signal that
        // its loop checks.
        stopLock.notifyAll();
        stopLock = null;
      }
    }

  
    public void stopRunning() {
      log.info(strings[4]);
      // Nothing is interrupted here, so the loop ends only after the current getNext or execution
      // returns.
      running = false;
    }

  
    /**
     * Synchronized on the thread object, the same monitor that run waits on.
     */
    public synchronized void notifyThread() {
      notified = true;
      notify();
    }

    
    public void stopThread() {
      stopRunning();
      interrupt();
      // When the consumer stops itself it does not wait, because it would be waiting for its own
      // exit.
      if (Thread.currentThread() != queueMgr.consumer) {
        // Rechecks every 1000 ms in case notifyAll fired before this thread began waiting.
        while (stopLock != null) {
          synchronized (stopLock) {
            try {
              stopLock.wait(1000);
            }
            catch (InterruptedException e) {
            }
          }
        }
      }
    }

    private static String[] strings = new String[] { toText(toChars("")), toText(toChars("")),
        toText(toChars("")), toText(toChars("")), toText(toChars("")), toText(toChars("")) };


    private static char[] toChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
        chars[0] ^= 7;
      }
      return chars;
    }

    private static String toText(char[] chars) {
      for (int cnt = chars.length, c = 0; c < cnt; c++) {
        chars[c] ^= c%5 == 0 ?
                     5 :
                     c%5 == 1 ? 
                     28 :
                     c%5 == 2 ? 
                     36 :
                     c%5 == 3 ? 
                     62 :
                     7;
      }
      return new String(chars).intern();
    }
  }
  //-------------------------------------------------------
}
