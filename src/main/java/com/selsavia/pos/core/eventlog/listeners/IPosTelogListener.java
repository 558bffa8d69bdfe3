package com.selsavia.pos.core.eventlog.listeners;

/**
 * Implementers of this interface will be able to listen interesting events from
 * rebuilding log.
 */
public interface IPosTelogListener extends ITelogListener
{
  void afterWaySynchonization(long timestamp);
  void wayOutOfSync(long timestamp);
}
