/*
 * Gives a PersistFactory whose getters return null and whose dispose and transaction methods do
 * nothing. Once it is installed through PersistFactory.setTestFactory, getFactory returns it for
 * any storage type, so callers get null persisters from it.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.sql.SQLException;

/**
 * This is used for factory overriding
 * 
 */
public class PersistFactoryStub extends PersistFactory
{

	/**
	 * Returns null, not an OrderPersistStub, so the caller gets no persister object at all.
	 */
	public OrderPersist getOrderPersist(String tableName)
			throws PersistenceException
	{
		return null;
	}

	public void dispose() throws PersistenceException
	{
	}

	public void startTrans() throws SQLException
	{
	}

	public void commitTrans() throws SQLException
	{
	}

	public void rollbackTrans() throws SQLException
	{
	}

	public TimeOrderPersist getTimeOrderPersist(String tableName)
			throws PersistenceException
	{
		return null;
	}

	public TimeOrderPersist getUniqueTimeOrderPersist(String tableName)
			throws PersistenceException
	{
		return null;
	}

	public BELogMessagePersist getUniqueBELogMessagePersist(String tableName)
			throws PersistenceException
	{
		return null;
	}

	public BELogPersist getUniqueBELogPersist(String tableName)
			throws PersistenceException
	{
		return null;
	}

}
