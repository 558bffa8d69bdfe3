/*
 * Owns a single JDBC connection, opened in the constructor from DRIVER, DBURL, the user strings[1]
 * and an empty password. HSQLOrderPersist runs all its SQL through executeSQL and retreiveData,
 * which bind values to '?' parameters in order. startTrans, commitTrans and rollbackTrans switch
 * autocommit on this connection, and dispose closes it. Both persist getters return a new
 * HSQLOrderPersist tied to this factory and ignore the table name.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class HSQLPersistFactory extends PersistFactory {

	public static final String DRIVER = 
			decodeString(decodeChars(""));
	public static final String DBURL =
			decodeString(decodeChars(""));

	private static String[] strings = new String[] {
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))};
	
	private Connection connection;
	/**
	 * Generates a hsql persistence factory.
	 * @throws PersistenceException if cannon open a new connection 
	 *                              with the hsql database. 
	 */
	public HSQLPersistFactory() throws PersistenceException {
		super();
		try {
			// Loading the driver class lets DriverManager find the driver. Both failure types are
			// wrapped with the same message.
			Class.forName(DRIVER);
			connection = DriverManager.getConnection(DBURL,strings[1],""); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			throw new PersistenceException(strings[0],e);
		} catch (SQLException e) {
			throw new PersistenceException(strings[0],e);
		}	
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.PersistFactory#getOrderPersist(java.lang.String)
	 */
	public OrderPersist getOrderPersist(String tableName) {
		// Each call returns a new persist object that shares this factory's connection.
		return new HSQLOrderPersist(this);
	}

	public void dispose() throws PersistenceException {
		try {
			// After this, the connection is closed and the factory cannot run further SQL.
			connection.close();
		} catch (SQLException e) {
			throw new PersistenceException(strings[0],e);
		}
	}

	void executeSQL(String query, Object... values) throws SQLException{
		PreparedStatement statement = prepare(query, values);
		statement.executeUpdate();
		statement.close();
	}
	
	ResultSet retreiveData(String query, Object... values) throws SQLException{
		// The returned ResultSet stays open until the caller closes it, as HSQLOrderPersist does
		// after reading.
		return prepare(query, values).executeQuery();
	}

	// The values fill the query's '?' parameters in order.
	private PreparedStatement prepare(String query, Object[] values) throws SQLException{
		PreparedStatement statement = connection.prepareStatement(query);
		// JDBC parameters count from 1, so values[0] fills the first '?'. With no values, such as
		// retreiveData(query), nothing is bound.
		for (int i = 0; i < values.length; i++)
			statement.setObject(i + 1, values[i]);
		return statement;
	}

	public void startTrans() throws SQLException{
		// Turning autocommit off starts the transaction. commitTrans and rollbackTrans turn it
		// back on, so later writes commit on their own again.
		connection.setAutoCommit(false);	
	}
	
	public void commitTrans() throws SQLException{
		connection.commit();
		connection.setAutoCommit(true);
	}
	public void rollbackTrans() throws SQLException{
		connection.rollback();
		connection.setAutoCommit(true);
	}

	public TimeOrderPersist getUniqueTimeOrderPersist(String keyName)
		throws PersistenceException {
		// Not implemented
		return null;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.PersistFactory#getUniqueBELogMessagePersist(java.lang.String)
	 */
	public BELogMessagePersist getUniqueBELogMessagePersist(String keyName)
		throws PersistenceException {	
		//Not implemented 
		return null;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.PersistFactory#getUniqueBELogPersist(java.lang.String)
	 */
	public BELogPersist getUniqueBELogPersist(String keyName)
		throws PersistenceException {
		// Not implemented
		return null;
	}

	/**
	 * @see PersistFactory#getTimeOrderPersist(String)
	 */
	public TimeOrderPersist getTimeOrderPersist(String tableName)
		throws PersistenceException {
		return new HSQLOrderPersist(this);
	}

	// Applies the single-character mask before the positional XOR decoding.
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6d;
		}
		return chars;
	}

	// Decodes the characters with a five-value repeating XOR key.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 47;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 27;
					break;
				case 3:
					key = 120;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
