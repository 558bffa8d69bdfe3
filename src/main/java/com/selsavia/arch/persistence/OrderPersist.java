package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface for DBMS.
 * 
 */
public interface OrderPersist extends Transactionable
{

	/**
	 * Set queue (table) name. This operation is mandatory.
	 * 
	 * @param queueName
	 */
	public void setQueueName(String queueName);

	/**
	 * Get queue (table) name
	 * 
	 * @return name of the queue.
	 */
	public String getQueueName();

	/**
	 * Deletes all entries that are older than date.
	 * 
	 * @param date
	 * @throws PersistenceException
	 */
	public List deleteOlderThan(long date) throws PersistenceException;

	/**
	 * Delete orderData referenced by this object or fails silently.
	 */
	public void delete() throws PersistenceException;

	/**
	 * Save orderData reference by this object.
	 * 
	 * @return <code>true</true> if the orderData
	 * has been saved. It return false if the orderData considers that have already a record in the storage mechanism which it does
	 * by reference a primary key.
	 */
	public boolean save() throws PersistenceException;

	/**
	 * Does nothing by default. Allows enqueue-protocol extended
	 * objects, to flag data as received from client.
	 * 
	 * @return true if the flag was set.
	 */
	public boolean receive(String primaryKey)
			throws PersistenceException;

	/**
	 * Does nothing by default. Allows enqueue-protocol extended objects, to
	 * flag data as received from client.
	 * 
	 * @return true if the flag was set.
	 */
	public boolean receive(int major, int minor, int packetID)
			throws PersistenceException;

	/**
	 * Query by major
	 */
	public ArrayList queryBy(int major) throws PersistenceException;

	public ArrayList queryLessThan(int value) throws PersistenceException;

	public ArrayList queryAll() throws PersistenceException;

	public void setOrderData(OrderDataBean orderData);

	public OrderDataBean getOrderData();

	public NumberingDataBean selectLast() throws PersistenceException;

	public NumberingDataBean selectLast(int major)
			throws PersistenceException;

	public int selectLastSequence() throws PersistenceException;

	public OrderDataBean delete(String key) throws PersistenceException;

}
