package com.selsavia.arch.util.thread;

public interface WorkerTimedChannel$IWorkerTimer extends WorkerPool$IWorker {
		public void schedule(long elapsedTime);
	}
