/*
 * Declares persistence of a TimeOrderDataBean within a named queue: save, delete, lookup by
 * primary key, bulk delete and listing, plus the transaction steps inherited from Transactionable.
 */
package com.selsavia.arch.persistence;

import com.selsavia.arch.exception.recoverable.PersistenceException;

import java.util.ArrayList;

public interface TimeOrderPersist
extends Transactionable {
    public boolean save() throws PersistenceException;

    public void delete() throws PersistenceException;

    public boolean getByPrimaryKey(String key) throws PersistenceException;

    public void deleteAll() throws PersistenceException;

    public ArrayList getAllRecords() throws PersistenceException;

    public void finalize() throws Throwable;

    public void setTimeOrderData(TimeOrderDataBean data);

    public TimeOrderDataBean getTimeOrderData();

    public String getQueueName();

    public void setQueueName(String queueName);
}
