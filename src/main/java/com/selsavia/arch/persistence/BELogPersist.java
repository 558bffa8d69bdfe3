/*
 * Declares the same queue-bound persistence contract as the message variant, but for a log data
 * bean, with Transactionable's methods.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.util.ArrayList;

public abstract interface BELogPersist extends Transactionable {
	public abstract void setQueueName(String queueName);

	public abstract String getQueueName();

	public abstract void deleteAll() throws PersistenceException;

	public abstract boolean save() throws PersistenceException;

	/**
	 * The raw ArrayList leaves record types unchecked by the compiler, so callers must cast each
	 * element.
	 */
	public abstract ArrayList getAllRecords() throws PersistenceException;

	public abstract void setBELogData(BELogDataBean data);

	public abstract BELogDataBean getBELogData();

	public abstract void finalize() throws Throwable;
}
