/*
 * Base for flat-file persisters: it holds the queue name, starting as DEFAULT_QUEUE, and the
 * FlatFilePersistFactory connection that does the file work. Subclasses supply the current record
 * through getData, and delete passes queue and record to the connection. The transaction methods
 * only log a warning, so nothing is grouped or undone.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FlatFileAbstractPersist {
	/**
	 * The logger class is looked up by name once during static initialization and cached in the
	 * field declared below.
	 */
	public static final Log LOG = LogFactory.getLog(FlatFileAbstractPersist.flatFileAbstractPersistClass == null ? (FlatFileAbstractPersist.flatFileAbstractPersistClass = FlatFileAbstractPersist.loadClass(FlatFileAbstractPersist.decrypt(FlatFileAbstractPersist.toChars(""))))
			: FlatFileAbstractPersist.flatFileAbstractPersistClass);

	public static final String DEFAULT_QUEUE = FlatFileAbstractPersist.decrypt(FlatFileAbstractPersist.toChars(""));

	private String queue = FlatFileAbstractPersist.DEFAULT_QUEUE;

	private FlatFilePersistFactory connection;
	static Class flatFileAbstractPersistClass;
	private static String warning = decrypt(toChars(""));

	/**
	 * setConnection must have been called first, or connection is null; the record deleted is
	 * whatever getData returns at that moment.
	 */
	public void delete() throws PersistenceException {
		this.connection.delete(getQueueName(), getData());
	}

	/**
	 * setQueueName and setQueue write the same field, and getQueueName and getQueue read it.
	 */
	public void setQueueName(String queue) {
		this.queue = queue;
	}

	public String getQueueName() {
		return this.queue;
	}

	public void beginTrans() throws PersistenceException {
		LOG.warn(FlatFileAbstractPersist.warning);
	}

	public void rollbackTrans() throws PersistenceException {
		LOG.warn(FlatFileAbstractPersist.warning);
	}

	public void commitTrans() throws PersistenceException {
		LOG.warn(FlatFileAbstractPersist.warning);
	}

	public abstract FlatFileRegister getData();

	public FlatFilePersistFactory getConnection() {
		return this.connection;
	}

	public String getQueue() {
		return this.queue;
	}

	public void setConnection(FlatFilePersistFactory connection) {
		this.connection = connection;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] = ((char) (chars[0] ^ 95));
		}

		return chars;
	}

	// Decodes a string XOR-masked with a repeating five-value key.
	private static String decrypt(char[] chars) {
		// The given array is rewritten in place; index i takes key slot i % 5, and the result is
		// interned.
		char[] result = chars;
		int length = chars.length;
		int i;
		for (i = 0; length > i; i += 1) {
			char c = result[i];
			switch (i % 5) {
			case 0:
				c = ((char) (c ^ 52));
				break;
			case 1:
				c = ((char) (c ^ 65));
				break;
			case 2:
				c = ((char) (c ^ 56));
				break;
			case 3:
				c = ((char) (c ^ 10));
				break;
			default:
				c = ((char) (c ^ 95));
			}

			result[i] = c;
		}

		return new String(result).intern();
	}
}
