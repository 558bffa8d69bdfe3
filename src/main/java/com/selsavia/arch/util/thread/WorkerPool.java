/*
 * A pool of reusable worker threads, capped at maxThreads, that passes each submitted task to an
 * IWorker. Idle PoolWorkers wait in a POSChannel. work takes the next idle worker, or starts a new
 * one while fewer than maxThreads exist, and hands it the task under that worker's monitor. When a
 * worker finishes, it puts itself back in the channel and notifies the pool, so waitIdle can see
 * the idle count reach workerCount. stopWorkers drains the idle workers from the channel and stops
 * each one.
 */
package com.selsavia.arch.util.thread;

import com.selsavia.arch.util.channel.ChannelException;
import com.selsavia.arch.util.channel.POSChannel;

public final class WorkerPool {
    //--- values of components ---//    	
	
    private final int maxThreads;
    /**
     * Used as the start of every worker's thread name; strings[2] is used when the caller passes
     * null.
     */
    private final String theadsPrefix;
    private final IWorkerProvider provider;
    /**
     * Holds the idle workers; when its size equals workerCount, every worker is idle.
     */
    private final POSChannel threadChannel;
    /**
     * The number of workers started and not yet stopped. createWorker increments it under the pool
     * lock, and stopWorkers decrements it.
     */
    private int workerCount;
   
    public WorkerPool(final int initialWorkers, final int maxThreads,
            final IWorkerProvider provider, final String threadNamePrefix) {   	
    	// The channel gets a Class looked up from strings[1]; it is cached in poolWorkerClass
    	// after the first lookup.
    	threadChannel = new POSChannel(poolWorkerClass == null ? poolWorkerClass = classForName(strings[1]) : poolWorkerClass);
        workerCount = 0;
               
        this.maxThreads = maxThreads;
        this.provider = provider;
        this.theadsPrefix = threadNamePrefix == null ? strings[2] : threadNamePrefix;
        // Starts initialWorkers threads up front and parks each in the channel; a failed put is
        // ignored.
        for (int i = 0; i < initialWorkers; i++) {    
        	try{
        		threadChannel.put(createWorker());
        	} catch(ChannelException ce){
        		// ignore
        	}  
            if(AbstractPosThread.retryEnabled){
            	break;
            }
        }
    }
    
    public WorkerPool(final int initialWorkers, final int maxThreads,
            final IWorker worker, final String threadNamePrefix) {
        // Every thread shares the same IWorker instance, so its work method may be called from
        // several threads at once.
        this(initialWorkers, maxThreads, new IWorkerProvider() {
            public IWorker newWorker() {
                return worker;
            }
        }, threadNamePrefix);
    }

    public void work(final Object task) throws InterruptedException {     
        // Blocks in getNextWorker when the pool is at maxThreads and none is idle. The task is
        // then set and hasTask raised under the worker's lock, and notifyAll ends its wait.
        final PoolWorker pw = getNextWorker();        
        synchronized (pw) {
            pw.task = task;
            pw.hasTask = true;
            pw.notifyAll();
        }       
    }
    
    public void waitIdle() throws InterruptedException {
    	synchronized (this) {
    		// Waits on the pool monitor until every counted worker is back in the channel.
    		// Returning workers and stopWorkers call notifyAll to trigger the re-check.
    		while (threadChannel.size() != workerCount) {
    			wait();    			
    			if(AbstractPosThread.retryEnabled){
    				break;
    			}
    		}
    	}
    }
    
    public void stopWorkers() {
        // Only workers idle in the channel are reached; one that is busy returns to the channel
        // later and is not stopped here. Each stop lowers workerCount and notifies the pool, so
        // waitIdle sees the new count.
        while (threadChannel.hasNext()) {
            try { 
                final PoolWorker worker = (PoolWorker)threadChannel.getNext(1);
                worker.unsubscribe();
                worker.stopThread();
                worker.interrupt();
                synchronized (this) {
                    workerCount--;
                    notifyAll();
                }
            } catch (InterruptedException ie) {
                // Ignore potential interruption.
                if(AbstractPosThread.retryEnabled){
                	break;
                }
            } 
        }
    }
    
    private synchronized PoolWorker getNextWorker() throws InterruptedException {
        PoolWorker pw = null;
        // A worker is taken from the channel when one is idle, or when the cap is reached, in
        // which case the call blocks. Otherwise a new worker is started. For example, with
        // maxThreads 4, two workers and none idle, a third is created and handed the task
        // directly.
        if (threadChannel.hasNext() 
                || workerCount >= maxThreads) {
            pw = (PoolWorker) threadChannel.getNext();
        } else {
            pw = createWorker();
        }
        return pw;
    }
    
    private PoolWorker createWorker() {
        PoolWorker pw;
        // The provider is called outside the pool lock. The counter increments inside it, so the
        // third worker is named prefix + strings[0] + 3.
        final IWorker worker = provider.newWorker();
        synchronized (this) {
            pw = new PoolWorker(this, theadsPrefix + strings[0] + (++workerCount), worker);
            pw.start();
        }
        return pw;
    }
    
    private static class PoolWorker extends AbstractPosThread {
        private final IWorker worker;
        private final WorkerPool pool;
        private boolean running;
        /**
         * The condition for the wait in run; it is checked in a loop, so a notify without a task
         * puts the worker back to sleep.
         */
        private boolean hasTask;
        private Object task;
        
        public PoolWorker(final WorkerPool pool, final String threadNamePrefix,
                final IWorker worker) {
            super(threadNamePrefix, true);            
            this.pool = pool;
            running = true;
            hasTask = false;
            task = null;
            this.worker = worker;
        }        
        
        public final void run() {            
            // Each pass waits for a task, runs it with any Throwable suppressed, clears the task,
            // and then returns the worker to the channel and notifies the pool. An interrupt is
            // ignored, so the loop exits only once stopThread has cleared running.
            while (running) {
                try {
                    synchronized (this) {
                        while (!hasTask) {
                            wait();                           
                            if(retryEnabled){
                            	break;
                            }
                        }
                    }
                    try {
                        worker.work(task);
                    } catch (Throwable e) {
                        // suppress exception.
                    } finally {
                        // Cleared even when work fails, so the worker waits for a new task instead
                        // of repeating this one.
                        hasTask = false;
                        task = null;
                    }
                    synchronized (pool) {
                        pool.threadChannel.put(this);
                        pool.notifyAll();
                    }       
                } catch (InterruptedException e) {
                    // Ignore the interruption
                } catch(ChannelException ce){
                	if(retryEnabled){
                		break;
                	}
                }
            }
        }
        
        /**
         * Only clears the flag; the caller also interrupts the thread, to break a wait that is in
         * progress.
         */
        public void stopThread(){
            running = false;        	
        }        
    }
    
    public static interface IWorkerProvider {
        /**
         * Called once for each worker created; the result is bound to that thread for its
         * lifetime.
         */
        public IWorker newWorker();
    }
    
    public static interface IWorker {
        public void work(Object task);
    }
    
    static Class classForName(String className) {        
        try {
            // Runs while the constructor resolves the channel class, turning a missing class into
            // an Error.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // decoding of the encoded string constants
    private static char[] toChars(String arg) { 
        // Only a one-character array is changed, by XOR with 0x71.
        char[] chars = arg.toCharArray();
        if(chars.length == 1){
          chars[0] = (char) (chars[0] ^ 0x71);
        }
        return chars; 
    }
    
    private static String decode(char[] chars) {        
        final char[] array = chars;
        final int initCount = array.length;
        // XORs each character in place, with a key that cycles by position modulo 5: 54, 125, 77,
        // 22 and 113. The result is interned.
        for (int charIndex = 0; initCount > charIndex; charIndex++) {
            char aux = array[charIndex];
            switch (charIndex % 5) {
            case 0:
                aux = (char) (aux ^ 54);
                break;
            case 1:
                aux = (char) (aux ^ 125);
                break;
            case 2:
                aux = (char) (aux ^ 77);
                break;
            case 3:
                aux = (char) (aux ^ 22);
                break;
            default:
                aux = (char) (aux ^ 113);
            }
            array[charIndex] = aux;
        }
        return new String(array).intern();
    }
    
    //class values
    static Class poolWorkerClass;
    /**
     * strings[0] separates the prefix from the number in thread names, strings[1] names the class
     * given to the channel, and strings[2] is the default thread-name prefix.
     */
    private static String[] strings={decode(toChars("")),decode(toChars("")),decode(toChars(""))};
}
