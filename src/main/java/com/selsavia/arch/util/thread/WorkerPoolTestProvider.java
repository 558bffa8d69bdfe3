/*
 * Gives every pool thread the same worker, reporting each request to the owning test.
 */
package com.selsavia.arch.util.thread;

class WorkerPoolTestProvider implements WorkerPool.IWorkerProvider
{
	private final WorkerPool.IWorker worker;
	private final WorkerPoolTest owner;
	
	WorkerPoolTestProvider(WorkerPoolTest owner, WorkerPool.IWorker worker)
	{
		this.owner = owner;
		this.worker = worker;
	}
	
	public WorkerPool.IWorker newWorker()
	{
		// Counts each provided worker.
		WorkerPoolTest.incrementSecond(owner);
		// One instance serves all threads, so work may run concurrently.
		return worker;
	}
}
