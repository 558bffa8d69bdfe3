/*
 * Returns the one worker given at construction on every newWorker call, so all callers share that
 * single instance.
 */
package com.selsavia.arch.util.thread;

class ConstantWorkerProvider implements WorkerPool.IWorkerProvider {

	private final WorkerPool.IWorker worker;
	
	ConstantWorkerProvider(WorkerPool.IWorker worker) {
		this.worker = worker;
	}
	
	public WorkerPool.IWorker newWorker() {
		return worker;
	}

}
