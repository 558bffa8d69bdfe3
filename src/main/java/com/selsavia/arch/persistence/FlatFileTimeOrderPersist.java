/*
 * Loads and saves one TimeOrderDataBean through the FlatFilePersistFactory that the superclass
 * keeps as its connection. save hands the current bean and the queue name to that connection.
 * getByPrimaryKey asks it for a record's bytes by queue, the bean's table name and an id, then
 * loads those bytes into the bean. A bean can be supplied with setTimeOrderData, or
 * getTimeOrderData creates one on first use.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a simple concrete implementation of TimeOrderPersist.
 */
public class FlatFileTimeOrderPersist extends FlatFileAbstractPersist implements
		TimeOrderPersist {
	/**
	 * The logger's class is resolved once from strings[1] and cached in the static
	 * classOrderPersist. This works because the static strings array is filled when the class
	 * loads, before any instance field initializer runs.
	 */
	private final Log log = LogFactory.getLog(
            classOrderPersist == null
                    ? (classOrderPersist = classForName(strings[1]))
                    : classOrderPersist);
	private TimeOrderDataBean timeOrderData;

	static Class classOrderPersist;

	private static String[] strings = {decodeString(decodeChars("")),
			decodeString(decodeChars(""))};
	
	FlatFileTimeOrderPersist(FlatFilePersistFactory connection, String queueName) {
		super();
		this.setConnection(connection);
		setQueue(queueName);
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.TimeOrderPersist#save()
	 */
	public boolean save() throws PersistenceException {
		// The field is passed as it stands, so it is null here if neither setTimeOrderData nor
		// getTimeOrderData has run. The method returns true whenever the call does not throw.
		getConnection().save(getQueueName(),timeOrderData);
		return true;
	}

	
	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.TimeOrderPersist#setTimeOrderData(TimeOrderDataBean)
	 */
	public void setTimeOrderData(TimeOrderDataBean timeOrderData) {
		this.timeOrderData = timeOrderData;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.persistence.TimeOrderPersist#getTimeOrderData()
	 */
	public TimeOrderDataBean getTimeOrderData() {
		if(timeOrderData == null){
			timeOrderData = new TimeOrderDataBean();
		}
		return timeOrderData;
	}

	public boolean getByPrimaryKey(String id) throws PersistenceException {
		try {
			// getTimeOrderData is used rather than the field, so a bean always exists to supply
			// the table name and receive the bytes.
			byte[] recovered = 
				this.getConnection().getByPrimaryKey(this.getQueue(),this.getTimeOrderData().getTableName(),id);
			// A null result means no record has this id, and the bean keeps its earlier contents.
			if(recovered == null)
				return false;
			getTimeOrderData().setBytes(recovered);
			return true; 
		} catch (IOException e) {
			// An IOException is logged, not rethrown, so the caller gets false just as for a
			// missing record.
			log.fatal(strings[0],e);
		}
		return false;
	}

	public FlatFileRegister getData() {
		// Unlike getTimeOrderData, this never creates a bean and may return null.
		return timeOrderData;
	}

	public ArrayList getAllRecords() throws PersistenceException {
		return null;
	}

	public void finalize() throws Throwable {
		super.finalize();
	}

	public void deleteAll() throws PersistenceException {
		
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// The checked ClassNotFoundException becomes an Error, so this can be called from a
			// field initializer.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Applies the single-character mask before the positional XOR decoding.
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x54;
		}
		return chars;
	}

	// Decodes the characters with a five-value repeating XOR key.
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 125;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 121;
					break;
				default:
					key = 84;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
