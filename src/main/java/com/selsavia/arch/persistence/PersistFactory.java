package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.sql.SQLException;

/**
 * Factory for the persistence layers.
 * 
 * To add support for a new persistence layer, create a subclass of
 * PersistFactory, add a constant similar to HSQL_DB and FLAT_DB and extend
 * the getFactory method with a case that creates the new factory.
 */
public abstract class PersistFactory
{
	private static PersistFactory testFactory = null;

	/**
	 * Used to specify HSQL_DB Data Bases.
	 */
	public static final int HSQL_DB = 1;
	/**
	 * Used to specify Flat File DB.
	 */
	public static final int FLAT_DB = 2;

	// When set, numbering requests fail and transaction loops stop after the
	// first object
	public static boolean guard;

	/**
	 * Obtain Transactionable object.
	 * 
	 * @return created from Persistence Factories
	 */
	public abstract OrderPersist getOrderPersist(String tableName)
			throws PersistenceException;

	/**
	 * Obtain Time Ordered Transactionable object. This implies a DATA key.
	 * 
	 * @return created from Persistence Factories
	 */
	public abstract TimeOrderPersist getTimeOrderPersist(String tableName)
			throws PersistenceException;

	/**
	 * Obtain Time Ordered Transactionable object. This implies a KEY key. The
	 * key cannot be repeated.
	 * 
	 * @return created from Persistence Factories
	 */
	public abstract TimeOrderPersist getUniqueTimeOrderPersist(String tableName)
			throws PersistenceException;

	/**
	 * Obtain Time Ordered Transactionable object. This implies a KEY key. The
	 * key cannot be repeated.
	 * 
	 * @return created from Persistence Factories
	 */
	public abstract BELogMessagePersist getUniqueBELogMessagePersist(
			String tableName) throws PersistenceException;

	/**
	 * Obtain Time Ordered Transactionable object. This implies a KEY key. The
	 * key cannot be repeated.
	 * 
	 * @return created from Persistence Factories
	 */
	public abstract BELogPersist getUniqueBELogPersist(String tableName)
			throws PersistenceException;

	/**
	 * This method closes/destroys the persistance connection to the storage.
	 */
	public abstract void dispose() throws PersistenceException;

	/**
	 * Starts transaction.
	 */
	public abstract void startTrans() throws SQLException;

	/**
	 * Commits transaction.
	 */
	public abstract void commitTrans() throws SQLException;

	/**
	 * Rollbacks transaction.
	 */
	public abstract void rollbackTrans() throws SQLException;

	/**
	 * This method is used just for test. It replaces a test factory to be used
	 * instead return by getFactory(int) method.
	 */
	public static void setTestFactory(PersistFactory f)
	{
		testFactory = f;
	}

	/**
	 * Returns the factory for the given storage type, or the test factory if
	 * one has been set.
	 * 
	 * @param whatDB
	 * @return the persistence factory
	 * @throws PersistenceException
	 */
	public static PersistFactory getFactory(int whatDB)
			throws PersistenceException
	{
		PersistFactory factory;

		if (testFactory != null) {
			factory = testFactory;
		} else {
			switch (whatDB) {
			case HSQL_DB:
				factory = new HSQLPersistFactory();
				break;
			case FLAT_DB:
				factory = new FlatFilePersistFactory();
				break;
			default:
				throw new PersistenceException(factoryError,
						new String[] { Integer.toString(whatDB) });
			}
		}

		return factory;
	}

	public static PersistFactory getFactory() throws PersistenceException
	{
		return getFactory(FLAT_DB);
	}

	private static String factoryError;

	private static char[] toChars(String string)
	{
		char[] cs = string.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 65;
		}
		return cs;
	}

	private static String decode(char[] cs)
	{
		int l = cs.length;
		for (int i = 0; i < l; i++) {
			switch(i % 5) {
			case 2: cs[i] ^= 1 ; break;
			case 0: cs[i] ^= 109; break;
			case 3: cs[i] ^= 29; break;
			case 4: cs[i] ^= 65; break;
			case 1: cs[i] ^= 115; break;
			}
		}	
		return new String(cs).intern();
	}
	static {
		factoryError = decode(toChars(""));
	}

}
