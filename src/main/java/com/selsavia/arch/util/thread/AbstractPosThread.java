package com.selsavia.arch.util.thread;

/**
 * Base class for all threads should have their termination
 * triggering from ThreadManager.
 * In ThreadManager, there is defined termination priority
 * so that dependencies among different threads will be
 * met with a reasonable approximation.
 *
 */

public abstract class AbstractPosThread extends Thread
{
   private boolean destroyable;

   protected static final int NORMAL_STOP_PRIORITY = 1000;

   /** Constants denoting last stop priority */
   protected static final int LAST_STOP_PRIORITY = 0x7fffffff;

   /** Constants denoting first stop priority */
   protected static final int FIRST_STOP_PRIORITY = -0x80000000;

   public static boolean retryEnabled = false;

   /**
    * Constructor for an AbstractPosThread
    * @param threadName Name of thread to be used as thread name
    * @param destroyable Flag defining whether or not the trhead is destroyable
    */
   public AbstractPosThread(final String threadName, final boolean destroyable)
   {
         super(threadName);
         setDestroyable(destroyable);
   }

   /**
    * Constructor for an AbstractPosThread
    * @param prunnable target thread's runnable
    * @param threadName Name of thread to be used as thread name
    * @param destroyable Flag defining whether or not the trhead is destroyable
    */
   public AbstractPosThread(final Runnable prunnable, final String threadName,
                            final boolean destroyable)
   {
         super(prunnable, threadName);
         setDestroyable(destroyable);
   }

   private void setDestroyable(final boolean destroyable)
   {
         this.destroyable = destroyable;
         ThreadManager.subscribePosThread(this);
   }

   /**
    * Check if thread can be stopped
    */
   public boolean isDestroyable()
   {
         return destroyable;
   }

   /**
    * Method to be overwritten by derived classes
    * which requires higher stopping priority for thread termination.
    */
   protected int getStopPriority()
   {
         return NORMAL_STOP_PRIORITY;
   }

   /**
    * Method for outside of this class to remove the thread
    * from the ThreadManager
    */
   public final void unsubscribe()
   {
         ThreadManager.unsubscribePosThread(this);
   }

   /**
    * Abstract method which definitely has to be overwritten
    * by derived classes for stopping the thread.
    */
   public abstract void stopThread();

}
