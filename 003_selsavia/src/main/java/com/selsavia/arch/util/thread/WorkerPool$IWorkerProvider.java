package com.selsavia.arch.util.thread;

public interface WorkerPool$IWorkerProvider{
	WorkerPool$IWorker newWorker();
}
