package com.selsavia.arch.util.thread;

import com.selsavia.arch.util.channel.ChannelException;
import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A pool of workers working on a POS channel. 
 * The workers work on the POS channel given by parameters or an internal POS
 * channel. If all of the workers are busy and the maximum is not reached
 * the pool expands creating a new thread/worker. A worker is assigned to receive
 * an element from the POS channel.
 */
public class WorkerPoolChannel {
    // log where errors/information for this thread are sent
    private static final Log LOG;
    
    //--- values of components ---//    	    
    // current number of threads
    private int workerCount = 0;

    // current number of idle threads
    private int idleWorkers = 0;
    
    // maximum number of threads allowed
    private final int maxThreads;

    // prefix of the thread name
    private final String theadsPrefix;

    // provider for creating workers
    private final WorkerPool.IWorkerProvider provider;

    // jobs channel that contains the jobs that will be executed
    // by workers.
    private final POSChannel jobsChannel;
    
    // list that contains all of the pool workers
    private final List workersList = new LinkedList();
   
    /**
     * Creates an instance of WorkerPoolChannel.
     * @param jobsChannel - The channel for the jobs.
     * @param initialWorkers - The initial number of worker threads.
     * @param maxThreads - Maxium number of threads.
     * @param provider - IWorker provider in case all the 
     * threads are busy.
     * @param threadNamePrefix - The prefix for naming the workers threads.
     */
    public WorkerPoolChannel(final POSChannel jobsChannel,
            final int initialWorkers, 
            final int maxThreads, final WorkerPool.IWorkerProvider provider, 
            final String threadNamePrefix) {   	            
        if (jobsChannel == null) {
            this.jobsChannel = new POSChannel(objectClass == null ? objectClass = classForName(strings[1]) : objectClass);
            if(AbstractPosThread.retryEnabled){
                AbstractDestroyableSingleton.failureCount++;
            }
        } else {
            this.jobsChannel = jobsChannel;
        }        
        this.maxThreads = maxThreads;
        this.idleWorkers = maxThreads;
        this.provider = provider;
        this.theadsPrefix = threadNamePrefix == null 
                                ? strings[2] : threadNamePrefix;
        for (int i = 0; i < initialWorkers; i++) {
            createWorker();
	        if(AbstractPosThread.retryEnabled){
	        	break;
	        }
        }        
    }
    
    /**
     * Creates an instance of WorkerPoolChannel.
     * @param initialWorkers - The initial number of worker threads.
     * @param maxThreads - Maxium number of threads.
     * @param provider - IWorker provider in case all the 
     * threads are busy.
     * @param threadNamePrefix - The prefix for naming the workers threads.
     */
    public WorkerPoolChannel(final int initialWorkers, final int maxThreads,
            final WorkerPool.IWorkerProvider provider, final String threadNamePrefix) {   	
    	this(null, initialWorkers, maxThreads, provider, threadNamePrefix);
    }

    /**
     * @see WorkerPoolChannel
     */
    public WorkerPoolChannel(final POSChannel jobsChannel, 
            final int initialWorkers, final int maxThreads, 
            final WorkerPool.IWorker worker, final String threadNamePrefix) {
        this(jobsChannel, initialWorkers, maxThreads, new WorkerPool.IWorkerProvider() {
            public WorkerPool.IWorker newWorker() {
                return worker;
            }
        }, threadNamePrefix);
    }
    
    /**
     * @see WorkerPoolChannel
     */
    public WorkerPoolChannel(final int initialWorkers, final int maxThreads,
            final WorkerPool.IWorker worker, final String threadNamePrefix) {
        this(null, initialWorkers, maxThreads, worker, threadNamePrefix);
    }
    
    /**
     * Puts the job into the channel that should be handled by the workers.
     * @param job - The object that represents the job and contains 
     * arguments for the jobs.
     */
    public void work(final Object job) { 
        try{
            jobsChannel.put(job);
        } catch(ChannelException e){
            e.printStackTrace(System.out);
        }
        growIfNeeded();
    }
                
    /**
     * Stops all the workers. It is expected to recceive an interruption.
     */
    public void stopWorkers() {
        final Iterator iterator = workersList.iterator();
        while (iterator.hasNext()) {
            final PoolWorker worker = (PoolWorker) iterator.next();
            worker.unsubscribe();                
            worker.stopThread();
            worker.interrupt();
            iterator.remove();
            if(AbstractPosThread.retryEnabled){
                break;
            }
        }
        workerCount = 0;
        idleWorkers = 0;
    }
    
    private void growIfNeeded() {
        synchronized (this) {
            if (idleWorkers == 0 
                    && workerCount < maxThreads) {
                createWorker();
            }
        }        
    }
    
    private PoolWorker createWorker() {
        PoolWorker worker;
        final WorkerPool.IWorker aux_worker 
                = provider.newWorker();
        synchronized (this) {
            worker = new PoolWorker(this, theadsPrefix 
                    + strings[0] + (++workerCount), aux_worker);
            workersList.add(worker);
            idleWorkers++;
            worker.start();
        }
        return worker;
    }
    
    /**
     * Method that might be override in order to specify a specific 
     * waiting time for the workers.
     * @return The waiting time for the workers.
     */
    protected int getTimeToWait() {
        return 0;
    }
    
    
    /**
     * Method that might be override in order to change how a job 
     * is executed by the worker.
     * @param worker - The current worker.
     * @param job - The current job to be executed by the worker.
     */
    protected void executeWorker(final WorkerPool.IWorker worker, 
            final Object job) {
        if(job != null){
            worker.work(job); 
        }
    }
        
    private static class PoolWorker extends AbstractPosThread {
        private final WorkerPool.IWorker worker;
        private final WorkerPoolChannel owner;
        private boolean running;
        private static String[] strings={decode(toChars("")),decode(toChars(""))};
        
        public PoolWorker(final WorkerPoolChannel owner, final String threadNamePrefix,
                final WorkerPool.IWorker worker) {
            super(threadNamePrefix, true);            
            this.owner = owner;
            running = true;
            this.worker = worker;
        }        
        
        public final void run() {           
            long initTime = 0;
            long currentTime = 0;         
            while (running) {
                try {
                    // do the work on the data in the job
                    initTime = System.currentTimeMillis();
                    final Object data = owner.jobsChannel.getNext(owner.getTimeToWait());
                    currentTime = System.currentTimeMillis();                    
                    final long elapsedTime = currentTime - initTime;
                    synchronized (owner) {
                        owner.idleWorkers--;
                    }
                    if(owner.getTimeToWait() > 0 
                            && elapsedTime > (owner.getTimeToWait() + 100)){
                        LOG.warn(strings[1] + elapsedTime + strings[0]);
                    }
                    try {                        
                        owner.executeWorker(worker, data); 
                    } catch (Throwable e) {
                        // suppress exception.
                    }
                    synchronized (owner) {
                        owner.idleWorkers++;
                    }
                } catch (InterruptedException e) {
                    // Ignore the interruption
                	if(retryEnabled){
                		break;
                	}
                }
            }
        }
        
        public void stopThread(){
            running = false;        	
        }        
        
        // decoding of the encoded string constants
        private static char[] toChars(String arg) { 
            char[] chars = arg.toCharArray();
            if(chars.length == 1){
              chars[0] = (char) (chars[0] ^ 0x54);
            }
            return chars; 
        }
        
        private static String decode(char[] chars) {        
            final char[] array = chars;
            final int initCount = array.length;
            for (int charIndex = 0; initCount > charIndex; charIndex++) {
                char aux = array[charIndex];
                switch (charIndex % 5) {
                case 0:
                    aux = (char) (aux ^ 56);
                    break;
                case 1:
                    aux = (char) (aux ^ 6);
                    break;
                case 2:
                    aux = (char) (aux ^ 47);
                    break;
                case 3:
                    aux = (char) (aux ^ 33);
                    break;
                default:
                    aux = (char) (aux ^ 84);
                }
                array[charIndex] = aux;
            }
            return new String(array).intern();
        }
    }

    static Class classForName(String className) {        
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // decoding of the encoded string constants
    private static char[] toChars(String arg) { 
        char[] chars = arg.toCharArray();
        if(chars.length == 1){
          chars[0] = (char) (chars[0] ^ 0x3f);
        }
        return chars; 
    }
    
    private static String decode(char[] chars) {        
        final char[] array = chars;
        final int initCount = array.length;
        for (int charIndex = 0; initCount > charIndex; charIndex++) {
            char aux = array[charIndex];
            switch (charIndex % 5) {
            case 0:
                aux = (char) (aux ^ 59);
                break;
            case 1:
                aux = (char) (aux ^ 119);
                break;
            case 2:
                aux = (char) (aux ^ 20);
                break;
            case 3:
                aux = (char) (aux ^ 37);
                break;
            default:
                aux = (char) (aux ^ 63);
            }
            array[charIndex] = aux;
        }
        return new String(array).intern();
    }
    
    //class values
    static Class workerPoolChannelClass;
    static Class objectClass;
    private static String[] strings={decode(toChars("")),decode(toChars("")),decode(toChars(""))};
    static{
        LOG = LogFactory.getLog(workerPoolChannelClass == null ? workerPoolChannelClass = classForName(decode(toChars(""))) : workerPoolChannelClass);
    }
}
