package com.selsavia.arch.util.thread;

import com.selsavia.arch.util.channel.POSChannel;

/**
 * Pool created for executing the IWorker based on a timer or on the 
 * information that was put into the POSChannel. 
 * For that a delay for a message in the channel is threated as a timer signal.
 * When no message arrives, the worker is scheduled only if the period 
 * has passed since the last execution.
 */
public class WorkerTimedChannel extends WorkerPoolChannel {
    
    /**
     * IWorker specialized for working with the WorkerTimedChannel pool. 
     * It could be executed based on the timer or based on a message received 
     * from the channels for the work. If no message in the POSChannel, 
     * the work should be performed using the timer instead. 
     * If executed because of a data received from the channel, 
     * the time is reset and the waiting starts again.
     */
	public interface IWorkerTimer extends WorkerPool.IWorker {
		void schedule(long diffTime); 
			// Execute the algorithm based on the time between executions
	}
	
	private final long period;
	private final int timeToWait;
	private long lastExecuted = 0;
        
    /**
     * Creates an instance of WorkerTimedChannel.
     * @param period - The period of time to execute the job. Half of it 
     * is the time for waiting for the data in the channel to arrive.
     * @param jobsChannel - The channel for the jobs.
     * @param worker - The wroker to be executed.
     * @param threadNamePrefix - The prefix for naming the workers threads.
     */
	public WorkerTimedChannel(final long period, final POSChannel jobsChannel,
	        final IWorkerTimer worker, final String threadNamePrefix) {
		super(jobsChannel, 1, 1, worker, threadNamePrefix);
		this.period = period;		
		this.timeToWait = (int)(period / 2);
		this.lastExecuted = System.currentTimeMillis();
	}
	
	protected int getTimeToWait(){
	    return this.timeToWait;
	}
	
	/**
	 * @see WorkerPoolChannel#stopWorkers()
	 */
	public void stopWorkers() {
		super.stopWorkers();
	}
	
	/**
	 * Specifies that for a worker timed channel, the 
	 * executions might be executed based on a time or on input data.
	 */
	protected void executeWorker(final WorkerPool.IWorker worker, final Object job) {
	    if (job == null) {
		    final long currentTime = System.currentTimeMillis();	
		    if (Math.abs(currentTime - lastExecuted) < period) {
		        //wait for message or period acomplishment
		        return;
		    }
		    ((IWorkerTimer) worker).schedule(currentTime - lastExecuted);
		    lastExecuted = System.currentTimeMillis();
		    if(!AbstractPosThread.retryEnabled){
		    	return;
		    }
		}
        super.executeWorker(worker, job);
        lastExecuted = System.currentTimeMillis();
	}
}
