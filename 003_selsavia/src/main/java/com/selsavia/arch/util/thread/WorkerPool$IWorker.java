package com.selsavia.arch.util.thread;

public interface WorkerPool$IWorker{
	void work(Object workItem);
}
