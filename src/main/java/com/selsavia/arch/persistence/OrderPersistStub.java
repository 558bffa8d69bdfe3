/*
 * Answers each OrderPersist call without touching any storage: void methods do nothing, boolean
 * methods return false, queries and getters return null, and selectLastSequence returns -1.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stub implementation of OrderPersist.
 * 
 */
public class OrderPersistStub implements OrderPersist
{

	public OrderPersistStub()
	{
		super();
	}

	/**
	 * @see OrderPersist#delete()
	 */
	public void delete() throws PersistenceException
	{
	}

	/**
	 * @see OrderPersist#save()
	 */
	public boolean save() throws PersistenceException
	{
		// Per the interface contract, false means the record counts as already stored, so callers
		// treat every save as a duplicate.
		return false;
	}

	/**
	 * @see OrderPersist#receive(String)
	 */
	public boolean receive(String primaryKey) throws PersistenceException
	{
		return false;
	}

	/**
	 * @see OrderPersist#receive(int, int, int)
	 */
	public boolean receive(int major, int minor, int packetID)
			throws PersistenceException
	{
		return false;
	}

	/**
	 * @see OrderPersist#queryBy(int)
	 */
	public ArrayList queryBy(int major) throws PersistenceException
	{
		// Callers get null, not an empty list, so iterating over the result without a null check
		// throws NullPointerException.
		return null;

	}

	/**
	 * @see com.selsavia.arch.persistence.OrderPersist#setOrderData(OrderDataBean)
	 */
	public void setOrderData(OrderDataBean orderData)
	{
	}

	/**
	 * @see com.selsavia.arch.persistence.OrderPersist#getOrderData()
	 */
	public OrderDataBean getOrderData()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.Transactionable#deleteTrans()
	 */
	public void deleteTrans() throws PersistenceException
	{
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.Transactionable#beginTrans()
	 */
	public void beginTrans() throws PersistenceException
	{
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.Transactionable#rollbackTrans()
	 */
	public void rollbackTrans() throws PersistenceException
	{
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.Transactionable#commitTrans()
	 */
	public void commitTrans() throws PersistenceException
	{
	}

	/**
	 * @see com.selsavia.arch.persistence.OrderPersist#queryAll()
	 */
	public ArrayList queryAll() throws PersistenceException
	{
		return null;
	}

	/**
	 * @see com.selsavia.arch.persistence.OrderPersist#deleteOlderThan(long)
	 */
	public List deleteOlderThan(long date) throws PersistenceException
	{
		return null;
	}

	/**
	 * @see com.selsavia.arch.persistence.OrderPersist#selectLast()
	 */
	public NumberingDataBean selectLast() throws PersistenceException
	{
		// With this stub, Numbering's constructor and getNextMajor always reach their
		// PersistenceException branch.
		return null;
	}

	/**
	 * @see com.selsavia.arch.persistence.OrderPersist#selectLast(int)
	 */
	public NumberingDataBean selectLast(int major)
			throws PersistenceException
	{
		// A null here makes Numbering.getNextMinor throw PersistenceException for any major.
		return null;
	}

	/**
	 * @see com.selsavia.arch.persistence.OrderPersist#selectLastSequence()
	 */
	public int selectLastSequence() throws PersistenceException
	{

		// With this stub, Numbering.getNextTandem computes -1 + 100 = 99 as the next sequence.
		return -1;
	}

	/**
	 * @see com.selsavia.arch.persistence.OrderPersist#setQueueName(java.lang.String)
	 */
	public void setQueueName(String queueName)
	{
	}

	/**
	 * @see com.selsavia.arch.persistence.OrderPersist#getQueueName()
	 */
	public String getQueueName()
	{
		// setQueueName does not store the name, so this stays null even after it is called.
		return null;
	}

	/**
	 * @see com.selsavia.arch.persistence.OrderPersist#queryLessThan(int)
	 */
	public ArrayList queryLessThan(int value) throws PersistenceException
	{
		return null;
	}

	/**
	 * @see com.selsavia.arch.persistence.OrderPersist#delete(String)
	 */
	public OrderDataBean delete(String primaryKey) throws PersistenceException
	{
		return null;
	}
}
