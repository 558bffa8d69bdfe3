package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class reliefs transaction management for several persistence transaction
 * The design is simple. Add the objects that will take a hold in the
 * transaction, and then you either commit or rollback. The interface you must
 * use is <code>Transactionable</code> which enforces an specific method
 * contract for transaction behavior.
 * 
 */
public class PersistTransaction
{
	private Vector saveObjects = new Vector();

	private Vector removeObjects = new Vector();

	private int saveCount = 0;

	private int removeCount = 0;

	/**
	 * Rollback
	 * 
	 * @throws PersistenceException
	 */
	public void rollback() throws PersistenceException
	{
		boolean isVar = PersistFactory.guard;

		Enumeration ienum = saveObjects.elements();
		Transactionable t;
		int count = 0;
		while (ienum.hasMoreElements() && count <= saveCount) {
			t = (Transactionable) ienum.nextElement();
			t.rollbackTrans();
			count++;
			if (isVar) {
				break;
			}
		}

		ienum = removeObjects.elements();
		count = 0;
		while (ienum.hasMoreElements() && count <= removeCount) {
			t = (Transactionable) ienum.nextElement();
			t.rollbackTrans();
			count++;
			if (isVar) {
				break;
			}
		}

		saveCount = 0;
		saveObjects.removeAllElements();
		removeCount = 0;
		removeObjects.removeAllElements();
	}

	/**
	 * Commit
	 * 
	 * @throws PersistenceException
	 */
	public void commit() throws PersistenceException
	{
		boolean isVar = PersistFactory.guard;

		Enumeration ienum = saveObjects.elements();
		Transactionable t;
		int count = 0;
		while (ienum.hasMoreElements() && count <= saveCount) {
			t = (Transactionable) ienum.nextElement();
			t.commitTrans();
			count++;
			if (isVar) {
				break;
			}
		}

		ienum = removeObjects.elements();
		count = 0;
		while (ienum.hasMoreElements() && count <= removeCount) {
			t = (Transactionable) ienum.nextElement();
			t.commitTrans();
			count++;
			if (isVar) {
				break;
			}
		}

		saveCount = 0;
		saveObjects.removeAllElements();
		removeCount = 0;
		removeObjects.removeAllElements();
	}

	/**
	 * Begins the transaction on all registered objects.
	 * 
	 * @return always true
	 * @throws PersistenceException
	 */
	public boolean processTransaction() throws PersistenceException
	{
		boolean isVar = PersistFactory.guard;

		Enumeration ienum = saveObjects.elements();
		Transactionable t;
		while (ienum.hasMoreElements()) {
			t = (Transactionable) ienum.nextElement();
			t.beginTrans();
			saveCount++;
			if (isVar) {
				break;
			}
		}

		ienum = removeObjects.elements();
		while (ienum.hasMoreElements()) {
			t = (Transactionable) ienum.nextElement();
			t.beginTrans();
			removeCount++;
			if (isVar) {
				break;
			}
		}

		return true;
	}

	/**
	 * Add Transactionable Object to be managed on transactional mode.
	 */
	public void addSaveObject(Transactionable dataBean)
	{
		saveObjects.add(dataBean);
	}

	/**
	 * Add Transactionable Object to be managed on transactional mode.
	 */
	public void addRemoveObject(Transactionable dataBean)
	{
		removeObjects.add(dataBean);
	}
}
