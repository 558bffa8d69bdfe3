/*
 * Runs work items handed to it by its pool, one at a time. The thread waits on its own monitor
 * until hasItem is set through the static setters, runs the worker on the item, then clears it. It
 * then puts itself back into the pool's thread channel and notifies the pool's waiters.
 */
package com.selsavia.arch.util.thread;

import com.selsavia.arch.util.channel.ChannelException;

class WorkerThread extends AbstractPosThread
{
	private final WorkerPool pool;
	private boolean running = true;
	private boolean hasItem = false;
	private Object item = null;
	private final WorkerPool.IWorker worker;
    
	public WorkerThread(WorkerPool pool, String name, WorkerPool.IWorker worker)
	{	
		super(name, true); 
		this.pool = pool;
		running = true;
		hasItem = false;
		item = null;
		this.worker = worker;
	}

	public final void run()
	{
		while (running) {
			try {
				synchronized (this) {
					// The loop guards against spurious wakeups. wait returns only when this
					// thread's monitor is notified, so whoever sets hasItem must also notify it.
					while (!hasItem) {
						wait();
					}
				}
				try {
					// Worker failures are swallowed so the thread still returns itself to the
					// channel.
					worker.work(item);
				} catch (Throwable t) {
				}
				// The item is cleared before the thread rejoins the channel, so a new item can be
				// assigned as soon as the pool takes it back.
				hasItem = false;
				item = null;
				// Hand this thread back to the pool's idle channel.
				synchronized (pool) {
					WorkerPool.getThreadChannel(pool).put(this);
                    // Wakes any thread waiting on the pool's monitor, for example one waiting for
                    // a free worker.
                    pool.notifyAll();
				}
			} catch (InterruptedException e) {
			} catch (ChannelException ignored) {
			}
		}
	}

	public void stopThread()
	{
		running = false;
	}
	
	static Object setItem(WorkerThread wt, Object item) {
		return wt.item = item;
	}
	
    static boolean setHasItem(WorkerThread wt, boolean hasItem) {
        return wt.hasItem = hasItem;
    }


   
}
