package com.selsavia.way.core;

/**
 * Listener notified when a register is inserted or removed.
 */
public interface IRegisterInsertListener {
	public void registerInserted(String key, String stationName);

	public void registerRemoved(String key, String stationName);
}
