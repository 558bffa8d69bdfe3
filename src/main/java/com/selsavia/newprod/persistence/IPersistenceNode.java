/*
 * Combines the write and read persistence contracts, adding primary or failover role checks,
 * business-day change notification and a service id.
 */
package com.selsavia.newprod.persistence;

import java.util.Date;

/**
 * Interface for a PersistenceNode.
 */
public interface IPersistenceNode extends IPersistenceWrite, IPersistenceRead
{
    boolean isWorkingAsFailover();
    boolean isWorkingAsPrimary();
    void bussinesDayChanged(Date previousDay, Date currentDay);
    String getServiceId();
}
