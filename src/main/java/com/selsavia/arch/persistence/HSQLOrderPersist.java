/*
 * Reads and writes order rows through HSQLPersistFactory, with SQL text built from the positional
 * strings table. Integer fields are concatenated into the text, while keys, payloads and
 * properties are bound to '?' parameters. orderData is the current order: receive replaces it, and
 * save, delete and beginTrans act on it. Its persisted flag decides whether a write is an UPDATE
 * or an INSERT. beginTrans writes through a second factory with autocommit off, and commitTrans or
 * rollbackTrans later ends that work and disposes of the factory. The select-last methods need
 * setQueueName to have been called first.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;
import com.selsavia.arch.exception.unrecoverable.HSQLException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <tt>HSQLOrderPersist</tt> is a HSQL implemention of
 * <tt>com.selsavia.arch.persistence.OrderPersist</tt>.
 * </p>
 * 
 * <tt>HSQLOrderPersist</tt> reads and writes orders in an SQL database table.
 */
public class HSQLOrderPersist implements OrderPersist, TimeOrderPersist {
	
	/**
	 * Non-null only between a successful beginTrans and the commitTrans or rollbackTrans that ends
	 * it. Its connection is separate from factory's, so transactional writes stay invisible until
	 * commit.
	 */
	private HSQLPersistFactory transactionFactory;
	/**
	 * Comes from the constructor and serves every query and write outside a transaction.
	 */
	private HSQLPersistFactory factory;
	/**
	 * Must be non-null before save, delete, beginTrans, commitTrans or rollbackTrans, since each
	 * of them dereferences it.
	 */
	private OrderDataBean orderData;
	/**
	 * Appended to the SQL of both selectLast methods and of selectLastSequence. It stays null
	 * until setQueueName is called.
	 */
	private String queueName;;

	/**
	 * Methods read entries by index, so reordering them changes which SQL fragment or message each
	 * method uses.
	 */
	private static String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars(""))};

	/**
	 * Build a <tt>com.selsavia.arch.persistence.OrderPersist</tt> from PersistFactory.
	 * @param persistFactory the <tt>com.selsavia.arch.persistence.PersistFactory</tt> to build
	 * 		  <tt>com.selsavia.arch.persistence.OrderPersist</tt>.
	 */
	public HSQLOrderPersist(PersistFactory persistFactory) {
		// A factory that is not an HSQLPersistFactory fails here with a ClassCastException.
		factory = (HSQLPersistFactory) persistFactory;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.OrderPersist#getOrderData()
	 */
	public OrderDataBean getOrderData() {
		return orderData;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.OrderPersist#receive(java.lang.String)
	 */
	public boolean receive(String key) throws PersistenceException {
		String query = strings[16]
					+ "?"; //$NON-NLS-1$
		try {
			ResultSet receivedData = factory.retreiveData(query, key);
			// Only the first row is used, and the result set is closed on both paths. Marking the
			// bean persisted makes a later save issue an UPDATE instead of an INSERT.
			if (receivedData.next()) {
				orderData = toOrderData(receivedData);
				receivedData.close();
				orderData.setPersisted(true);
				return true;
			}
			receivedData.close();
			return false;
		} catch (SQLException e) {
			throw new PersistenceException(
				strings[5], e);
		}
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.OrderPersist#receive(int, int, int)
	 */
	public boolean receive(
		int major,
		int minor,
		int sequence)
		throws PersistenceException {
		
		// The three ints are concatenated into the text, giving for major 3, minor 1 and sequence
		// 7 the string strings[36] + "3" + strings[39] + "1" + strings[37] + "7". Unlike
		// receive(String), this path does not call setPersisted.
		String query = strings[36]
			+ Integer.toString(major) + strings[39]
			+ Integer.toString(minor) + strings[37]
			+ Integer.toString(sequence); //$NON-NLS-1$
		try {
			ResultSet receivedData = factory.retreiveData(query);
			if (receivedData.next()) {
				orderData = toOrderData(receivedData);
				receivedData.close();
				return true;
			}
			receivedData.close();
			return false;
		} catch (SQLException e) {
			// The detail text lists the three numbers separated by strings[24].
			throw new PersistenceException(
				strings[5], 
				e,
				new String[] {
						strings[38]
						+ major + strings[24]
						+ minor + strings[24]
						+ sequence });
		}
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.OrderPersist#queryBy(int)
	 */
	public ArrayList queryBy(int major) throws PersistenceException {
		// Each row becomes a new OrderDataBean, and the list is empty when nothing matches.
		// orderData is left unchanged.
		String query = strings[13]
					+ major + ""; //$NON-NLS-1$
		try {
			ResultSet orderIterator = factory.retreiveData(query);
			ArrayList orders = new ArrayList();
			while (orderIterator.next()) {
				orders.add(toOrderData(orderIterator));
			}
			orderIterator.close();
			return orders;
		} catch (SQLException e) {
			throw new PersistenceException(
				strings[5],
				e,
				new String[] { strings[12]
					+ major });
		}
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.OrderPersist#save()
	 */
	public boolean save() throws PersistenceException {
		boolean result;
		// Writes through factory in autocommit mode, not through the transaction factory.
		// persistOrder returns true or throws, so the flag is set only after a successful write.
		result = persistOrder(factory);
		orderData.setPersisted(result);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.OrderPersist#delete()
	 */
	public void delete() throws PersistenceException {
		try {
			// Deletes by the current bean's key. The bean itself and its persisted flag are left
			// as they are.
			factory.executeSQL(
				strings[41]
				+ "?", orderData.getKey()); //$NON-NLS-1$
		} catch (SQLException e) {
			throw new PersistenceException(
				strings[42],
				e,
				new String[] { orderData.getKey()});
		}
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.OrderPersist#setOrderData(com.selsavia.arch.persistence.OrderDataBean)
	 */
	public void setOrderData(OrderDataBean orderData) {
		this.orderData = orderData;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.OrderPersist#deleteTrans()
	 */
	public void deleteTrans() {
		// The method declares no throws, so HSQLException must be unchecked, and every call fails
		// at run time.
		throw new HSQLException(strings[15], strings[14]);
	}
	
	public void rollbackTrans() throws PersistenceException{
		try {
			// Does nothing when no transaction is open. The row written by beginTrans is
			// discarded, hence persisted is false. If rollbackTrans throws, dispose is not reached
			// and transactionFactory stays set.
			if (transactionFactory != null) {
				transactionFactory.rollbackTrans();
				orderData.setPersisted(false);
				transactionFactory.dispose();
				transactionFactory = null;
			}
		} catch (SQLException e) {
			throw new PersistenceException(
				strings[40],
				e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.OrderPersist#commitTrans()
	 */
	public void commitTrans() throws PersistenceException {
		try {
			if (transactionFactory != null) {
				// On success the flag is set true and the transaction factory is closed and
				// cleared. On failure the flag is set false and the factory is kept.
				transactionFactory.commitTrans();
				orderData.setPersisted(true);
				transactionFactory.dispose();
				transactionFactory = null;
			}
		} catch (SQLException e) {
			orderData.setPersisted(false);
			throw new PersistenceException(
				strings[44],
				e);
		}

	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.OrderPersist#beginTrans()
	 */
	public void beginTrans() throws PersistenceException {
		// startTransaction returns true or throws, so the write always follows a successful start.
		// The write goes through transactionFactory and is committed only by commitTrans. A second
		// beginTrans reuses the same factory and writes again.
		if (startTransaction())
			persistOrder(transactionFactory);
	}

	/**
	 * The parameter hides the field of the same name, so the caller chooses autocommit or
	 * transactional writing.
	 */
	private boolean persistOrder(HSQLPersistFactory factory)
		throws PersistenceException {
		String query = null;
		Object[] values = null;
		if (orderData.isPersited()) {
			// The UPDATE branch concatenates major, minor, sequence and status into the text. It
			// binds payload, properties and key to the three '?' in that order.
			query =
				strings[30]
					+ orderData.getMajor()
					+ strings[23]
					+ orderData.getMinor()
					+ strings[35]
					+ orderData.getSequence()
					+ strings[26]
					+ orderData.getStatus() + ""
				+ strings[21]
					+ "?"
				+ strings[28]
					+ "?"
				+ strings[29]
					 + "?"; //$NON-NLS-1$
			values = new Object[] { orderData.getPayload(), orderData.getProperties(), orderData.getKey() };
		} else {
			// The INSERT branch binds key first, then payload and properties. The order of values
			// must match the order of the '?' marks in the text.
			query =
				strings[25]
				+ "?"
				+ strings[22]
					+ orderData.getMajor() 
					+ strings[24]
					+ orderData.getMinor() 
					+ strings[24]
					+ orderData.getSequence() 
					+ strings[33]
					+ orderData.getStatus()
					+ strings[31]
					+ "?"
					+ strings[31]
					+ "?"
					+ strings[34]; //$NON-NLS-1$
			values = new Object[] { orderData.getKey(), orderData.getPayload(), orderData.getProperties() };
		}
		try {
			// Returns true or throws, never false.
			factory.executeSQL(query, values);
			return true;
		} catch (SQLException e) {
			throw new PersistenceException(
				strings[27],
				e,
				new String[] {
					strings[32]
					 });
		}
	}

	private boolean startTransaction() throws PersistenceException {
		try {
			// An existing transaction factory is reused. Otherwise one comes from
			// PersistFactory.getFactory(1) and is cast. Any failure, including the cast, clears
			// the field and is wrapped.
			if (transactionFactory == null) {
				transactionFactory =
					(HSQLPersistFactory) PersistFactory.getFactory(1);
			}
			transactionFactory.startTrans();
			return true;
		} catch (Exception e) {
			transactionFactory = null;
			throw new PersistenceException(
				strings[43],
				e);
		}
	}

	private OrderDataBean toOrderData(ResultSet result) throws SQLException {
		// The key column feeds both the constructor and setKey, and the constructor's second
		// argument is null. Column names come from the strings table.
		OrderDataBean orderData = new OrderDataBean(result.getString(strings[18]),null);
		orderData.setKey(result.getString(strings[18]));
		orderData.setMajor(result.getInt(strings[7]));
		orderData.setMinor(result.getInt(strings[11]));
		orderData.setSequence(result.getInt(strings[0]));
		orderData.setStatus(result.getInt(strings[20]));
		orderData.setPayload(result.getBytes(strings[19]));
		orderData.setProperties(result.getString(strings[17]));
		return orderData;
	}
	public ArrayList queryAll() throws PersistenceException {
		return null;
	}

	public List deleteOlderThan(long milis) throws PersistenceException {
		return null;
	}

	public NumberingDataBean selectLast() throws PersistenceException {
		// The queue name is concatenated as is, so a null queueName becomes the text "null". The
		// result carries only major, or is null when there is no row.
		String query = strings[6] + this.queueName; //$NON-NLS-1$
		try{
			ResultSet selected = factory.retreiveData(query);
			if(selected.next()){
				NumberingDataBean nDB = new NumberingDataBean();
				nDB.setMajor(selected.getInt(strings[7]));
				nDB.setPersisted(true);
				selected.close();
				return nDB;
			}
			selected.close();
			return null;
		}catch (SQLException e) {
			throw new PersistenceException(strings[5],new String[]{strings[4]});
		}
	}

	/**
	 * The given major is copied into the result, and only minor is read from the row.
	 */
	public NumberingDataBean selectLast(int major) throws PersistenceException {
		String query = 
			strings[10]
			+ this.queueName 
			+ strings[9]
			+ Integer.toString(major);
		try{
			ResultSet selected = 
				factory.retreiveData(query);
			if(selected.next()){
				NumberingDataBean numeredOrder = new NumberingDataBean();
				numeredOrder.setMajor(major);
				numeredOrder.setMinor(selected.getInt(strings[11]));
				// getInt returns 0 for SQL NULL, and wasNull tells that apart, so a NULL minor
				// throws instead of returning minor 0.
				if(selected.wasNull()){
					throw new PersistenceException(
							strings[5],new String[]{strings[8]});
				}
				numeredOrder.setPersisted(true);
				selected.close();
				return numeredOrder; 
			}
			selected.close();
			return null; 
		}catch (SQLException e) {
			throw new PersistenceException(
					strings[1],new String[]{strings[3]});
		}
	}

	/**
	 * Returns -1 when there is no row. Otherwise it reads the same column, strings[0], that
	 * toOrderData uses for the sequence.
	 */
	public int selectLastSequence() throws PersistenceException {
		String query = strings[2] + this.queueName; //$NON-NLS-1$
		try{
			ResultSet selected = factory.retreiveData(query);
			if(selected.next()){
				int sequence = selected.getInt(strings[0]);
				selected.close();
				return sequence;
			}
			selected.close();
			return -1;
		}
		catch (SQLException e) {
			throw new PersistenceException(
				strings[1],
				new String[] { strings[3] });
		}
	}

	/**
	 * @param queueName The queueName to set.
	 */
	public void setQueueName(String queueName) {
		// Must be called before selectLast, selectLast(int) or selectLastSequence.
		this.queueName = queueName;
	}
	
	/**
	 * @return Returns the queueName.
	 */
	public String getQueueName() {
		return queueName;
	}

	public boolean getByPrimaryKey(String id) throws PersistenceException {
		// TODO Not Implemented
		return false;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.TimeOrderPersist#setTimeOrderData(com.selsavia.arch.persistence.TimeOrderDataBean)
	 */
	public void setTimeOrderData(TimeOrderDataBean timeOrderData) {
	}

	public ArrayList getAllRecords() throws PersistenceException {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.TimeOrderPersist#getTimeOrderData()
	 */
	public TimeOrderDataBean getTimeOrderData() {
		return null;
	}

	public void finalize() throws Throwable {
		super.finalize();
	}

	public void deleteAll() throws PersistenceException {
		
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.OrderPersist#queryLessThan(int)
	 */
	public ArrayList queryLessThan(int i) throws PersistenceException {
		// Works like queryBy, but with the query prefix strings[45] and i in place of major.
		String query = strings[45]
				+ i + ""; //$NON-NLS-1$
			try {
				ResultSet orderIterator = factory.retreiveData(query);
				ArrayList orders = new ArrayList();
				while (orderIterator.next()) {
					orders.add(toOrderData(orderIterator));
				}
				orderIterator.close();
				return orders;
			} catch (SQLException e) {
				throw new PersistenceException(
					strings[5],
					e,
					new String[] { strings[12]
						+ i });
			}
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.OrderPersist#delete(java.lang.String)
	 */
	public OrderDataBean delete(String key) throws PersistenceException {
		// TODO Not implemented
		return null;
	}

	// Applies the single-character mask before the positional XOR decoding.
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2e;
		}
		return chars;
	}

	// Decodes the characters with a five-value repeating XOR key.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 10;
					break;
				case 1:
					key = 97;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 46;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
