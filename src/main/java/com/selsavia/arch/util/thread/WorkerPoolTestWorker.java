/*
 * Ignores the job data; each run only reports to the owning test through incrementFirst.
 */
package com.selsavia.arch.util.thread;

class WorkerPoolTestWorker implements WorkerPool.IWorker
{
	private final WorkerPoolTest owner;
	
	WorkerPoolTestWorker(WorkerPoolTest owner)
	{
		this.owner = owner;
	}
	
	public void work(Object workData)
	{
		// Counts each executed job.
		WorkerPoolTest.incrementFirst(owner);
	}
}
