package com.selsavia.arch.util.thread;

import com.selsavia.arch.exception.recoverable.ChannelException;
import com.selsavia.arch.loader.AbstractPosThread;
import com.selsavia.arch.util.channel.POSChannel;

/**
 * Pool of worker threads. Each job given to {@link #work(Object)} is run by an
 * idle worker, new workers being created on demand up to the maximum.
 */
public final class WorkerPool
{
    /**
     * <p>
     * <b>Title:</b> Worker object for the pooling
     * </p>
     * <p>
     * <b>Description:</b> Thread that holds the data and when the monitor will 
     * be notifyed it will wake up and do the needed work.
     * </p>
     */
    private static class PoolWorker extends AbstractPosThread
    {
        /**
         * Hold the pool of jobs.
         */
        private final WorkerPool pool;

        /**
         * Will be true until the worker is stopped.
         */
        private boolean running;

        /**
         * Will be true if there's a valid working data.
         */
        private boolean hasJob;

        /**
         * Worker for this instance.
         */
        private final IWorker worker;

        /**
         * Hold the data that will be processed by the next job.
         */
        private Object workData;

        public PoolWorker(WorkerPool pool, String name, IWorker worker)
        {
            super(name, true);
            this.pool = pool;
            this.running = true;
            this.hasJob = false;
            this.workData = null;
            this.worker = worker;
        }

        public final void run()
        {
            while(running) // Keeps running until the thread get down 
            {
                try
                {
                    // Only gets to work when the thread has a valid data to work with
                    synchronized(this)
                    {
                        // The loop guards against spurious wakeups and against a notify that comes
                        // without a job. work() sets hasJob under this same lock.
                        while(!hasJob)
                        {
                            wait();
                        }
                    }

                    try // Working with an user's pool thread
                    {
                        // Any Throwable from the user's job is swallowed, so the thread survives
                        // and goes back to the idle channel.
                        worker.work(workData);
                    }
                    catch(Throwable ignore)
                    {
                        /* ignore */
                    }

                    // Resets the job condition, and places back in the pool of 
                    // free threads waiting for a job. If not, next time hasJob
                    // will be false (since it was never turned into true again)
                    hasJob = false;
                    // The data is dropped so a finished job's object is not held until the next
                    // one.
                    workData = null;
                    // Only once the worker is back in the idle channel can getNextWorker hand it
                    // out again.
                    pool.threadChannel.put(this);
                    
                    // when the thread ends the job, the thread notify the 
                    // AGENT that we have finished. When the agent check if there 
                    // is no more threads available, it can check the state of 
                    // the channel she's waiting for new elements.
                    synchronized(pool)
                    {
                        // Wakes waitIdle callers, which wait on the pool object.
                        pool.notifyAll();
                    }
                }
                catch(InterruptedException ignore)
                {
                    /* ignore */
                }
                catch(ChannelException ignore)
                {
                    /* ignore */
                }
            }
        }

        /**
         * Do .. nothing, just stop the worker.
         */
        public void stopThread()
        {
            // Only clears the flag. stopWorkers also interrupts the thread to break its wait();
            // the caught InterruptedException lets the loop re-check running.
            running = false;
        }
    }

    /**
     * <p>
     * <b>Title:</b> Interface that will be implemented whenever a new Worker needs
     * to be instantiated.
     * </p>
     * <p>
     * <b>Description:</b> {@link IWorker} provider. The users of the 
     * the {@link WorkerPool} implements this interface to provide instances of 
     * any IWorker implementation they need.
     * </p>
     */
    public interface IWorkerProvider
    {
        /**
         * Instantiates a new {@link IWorker}
         */
        IWorker newWorker();
    }

    /**
     * <p>
     * <b>Title:</b> Workers interface
     * </p>
     * <p>
     * <b>Description:</b> Implements this interface to provide what it should 
     * work with.
     * </p>
     */
    public interface IWorker
    {
        /**
         * User's job.
         * @param data the data given to the pool for this job.
         */
        void work(Object data);
    }

    /**
     * The max number of threads that can be maintained in the pool.
     */
    private final int maxThreads;

    /**
     * Tag that will be applied in each thread in the pool.
     */
    private final String theadsPrefix;

    /**
     * Provides the workers.
     */
    private final IWorkerProvider provider;

    /**
     * Channel used for holding only idle threads.
     */
    private final POSChannel threadChannel = new POSChannel(PoolWorker.class);

    /**
     * Number of threads in the pool. 
     * Synchronize on 'this'.
     */
    private int qtyWorkers = 0;

    /**
     * Class constructor
     * @param initialQtyWorkers - number of threads created at once.
     * @param maxQtyThreads - max number of threads in the pool.
     * @param workerProvider - provides the worker of each thread.
     * @param prefixName - prefix of the thread names, "Worker" when null.
     */
    public WorkerPool(int initialQtyWorkers, int maxQtyThreads, IWorkerProvider workerProvider, String prefixName)
    {
        // The initial workers are created up front, started, counted in qtyWorkers and placed in
        // the idle channel.
        this.maxThreads = maxQtyThreads;
        this.provider = workerProvider;
        this.theadsPrefix = (prefixName == null) ? "Worker" : prefixName;
        
        // Instantiates and places in the pool, the initial qty of workers
        for(int nIdx=0; nIdx<initialQtyWorkers; nIdx++)
            try{ threadChannel.put(newWorker()); } catch(ChannelException ignore){}
    }

    /**
     * For cases where all threads share one worker object.
     * @param initialQtyWorkers - number of threads created at once.
     * @param maxQtyThreads - max number of threads in the pool.
     * @param worker - client "worker" object.
     * @param prefixName - prefix of the thread names, "Worker" when null.
     */
    public WorkerPool(int initialQtyWorkers, int maxQtyThreads, final IWorker worker, String prefixName)
    {
        // Every thread shares this one worker, so its work method must cope with calls from
        // several threads at once.
        this(initialQtyWorkers, maxQtyThreads, new IWorkerProvider()
        {
            public IWorker newWorker()
            {
                return worker;
            }
        }, prefixName);
    }

    /**
     * Called by client to assign work to a thread in the pool. If there is an
     * idle thread then that thread will be woken up to do the work, 
     * otherwise the client will wait for a thread to become idle (this 
     * behavior can be changed). 
     * @param workData - client supplied data, it can be null.
     * @throws InterruptedException of the thread get interrupted while is waiting for a job.
     */
    public void work(Object workData) throws InterruptedException 
    {
        // May block until some worker becomes idle.
        PoolWorker worker = getNextWorker();
        // The data and the flag are set under the worker's lock, so its wait loop sees both
        // together. A worker created just now may not have reached wait yet. hasJob being true
        // lets it skip the wait.
        synchronized(worker)
        {
            worker.workData = workData;
            worker.hasJob = true;
            worker.notifyAll();
        }
    }
    
    /**
     * Waits all workers stay idle.
     * @throws InterruptedException
     */
    public void waitIdle() throws InterruptedException
    {
        // will enter while as soon there's a job in the channel
        synchronized(this)
        {
            while(threadChannel.size() != qtyWorkers)
            {
                // Woken by the notifyAll on the pool after each job. The pool is idle when the channel
                // holds every worker.
                wait();
            }
        }
    }
    
    /**
     * Asks for workers to stop they job. If a worker has been stopped, he will
     * not be able to be reused again.
     */
    public void stopWorkers()
    {
        // Only idle workers are in the channel, so only they are stopped here. A stopped worker is
        // never reused.
        while(threadChannel.hasNext())
        {
            try
            {
                PoolWorker free = (PoolWorker) threadChannel.getNext(1);
                free.unsubscribe();
                free.stopThread();
                free.interrupt();
                synchronized(this)
                {
                    qtyWorkers--;
                    notifyAll();
                }
            }
            catch(InterruptedException ingore)
            {
                // Can get another free thread until it not throws an interrupt exception.
                /* Ignore */
            }
        }
    }

    /**
     * The worker is depitcting a thread that is waiting for work.
     */
    private PoolWorker getNextWorker() throws InterruptedException
    {
        // The lock on the channel keeps the emptiness check and the create-or-take step together
        // among concurrent work() callers.
        synchronized(threadChannel) // Enqueue or dequeue.
        {
            // A new worker is created only when none is idle and the count is below the maximum.
            // It goes straight to the caller, not through the channel.
            if(!threadChannel.hasNext() && (qtyWorkers < maxThreads))
                return newWorker();
            
            // blocks the current thread in this channel
            return (PoolWorker) threadChannel.getNext();
        }
    }

    /**
     * Creates and starts a new thread of the pool.
     * @return the started worker thread.
     */
    private PoolWorker newWorker()
    {
        // Creates the IWorker to be used in the pool.
        IWorker localWorker = provider.newWorker();
        
        // Guards the qtyWorkers increment. Names count from 1: with no prefix they are "Worker
        // #1", "Worker #2", and so on.
        synchronized(this)
        {
            // Creates the physical thread...
            PoolWorker newWorker = new PoolWorker(this, theadsPrefix +" #" + (++qtyWorkers), localWorker);
            
            // ...and starts it...
            newWorker.start();
            
            // ...and returns it
            return newWorker;
        }
    }
}
