/*
 * Contract for log synchronization: start and stop a daemon, mark the day's start, and track rows
 * by number.
 */
package com.selsavia.pos.core.eventlog;

public abstract interface ITlogSync
{
  public abstract void setOutOfSync(long row);
  
  public abstract void start();
  
  public abstract void stopDaemon();
  
  public abstract void dayBegin();
  
  public abstract void updateLastRow(long row);
  
  public abstract boolean flush(long row);
}
