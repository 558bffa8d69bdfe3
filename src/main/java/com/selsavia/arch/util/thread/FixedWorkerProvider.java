/*
 * Hands out the same worker passed to its constructor for every request, so each thread built from
 * it shares that one worker.
 */
package com.selsavia.arch.util.thread;

 	class FixedWorkerProvider implements WorkerPool.IWorkerProvider {
		private final WorkerPool.IWorker worker;
		
		FixedWorkerProvider(WorkerPool.IWorker worker) {
			this.worker = worker;
		}
		public WorkerPool.IWorker newWorker() {
			return worker;
		}
	}
