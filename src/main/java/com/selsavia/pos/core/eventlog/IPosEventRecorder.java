/*
 * Closes the event log's business day with a long-text record, or throws EventRecordException.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.exception.unrecoverable.EventRecordException;

public abstract interface IPosEventRecorder
{
  public abstract void closeTelogBusinessDay(TlogLongText text)
    throws EventRecordException;
}
