/*
 * Declares begin, commit and rollback of a transaction, each able to throw PersistenceException.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

public interface Transactionable {
    public void beginTrans() throws PersistenceException;

    public void rollbackTrans() throws PersistenceException;

    public void commitTrans() throws PersistenceException;
}
