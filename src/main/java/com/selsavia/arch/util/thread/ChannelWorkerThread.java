/*
 * Runs a loop that takes items from the pool's channel and passes each one to the pool's process
 * method with this thread's worker. While an item is being processed the pool's idle count is one
 * lower, and it goes back up afterwards. Both changes to the count are made while holding the
 * pool's monitor.
 */
package com.selsavia.arch.util.thread;

class ChannelWorkerThread extends AbstractPosThread
{
	private final WorkerPoolChannel pool;
	private boolean running = true;
	private final WorkerPool.IWorker worker;
    
	public ChannelWorkerThread(WorkerPoolChannel pool, String name, WorkerPool.IWorker worker)
	{	
		super(name, true); 
		this.pool = pool;
		running = true;
		this.worker = worker;
	}

	public final void run()
	{
		while (running) {
			try {
				Object item = WorkerPoolChannel.channelOf(pool).getNext(pool.pollTimeout());
				synchronized (pool) {
					WorkerPoolChannel.decrementIdle(pool);
				}
				try {
					// Anything thrown while processing is swallowed, so the idle count is always
					// restored and the thread keeps serving the channel.
					pool.process(worker, item);
				} catch (Throwable t) {
				}
				synchronized (pool) {
					WorkerPoolChannel.incrementIdle(pool);
				}
			} catch (InterruptedException e) {
				// An interrupt ends the loop only after stopThread has cleared running; otherwise
				// the thread goes back to waiting on the channel.
				if (!running) {
					break;
				}
			}
		}
	}

	public void stopThread()
	{
		running = false;
	}
}
