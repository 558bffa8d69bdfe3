/*
 * Lifecycle of a queue node: start with a QueueService, run, then end.
 */
package com.selsavia.newprod.core;

public interface IQueueNode {
	boolean startNode(final QueueService queueService);
	void endNode();
	void runNode();
}
