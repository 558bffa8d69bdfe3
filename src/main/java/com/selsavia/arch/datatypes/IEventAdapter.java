package com.selsavia.arch.datatypes;

import com.selsavia.arch.exception.RecoverableException;

import java.util.Map;

/**
 * Adapter lifecycle: onInitialize with the configured parameters, then onFinalize. Either step may
 * throw RecoverableException.
 */
public interface IEventAdapter 
{
	/**
	 * Callback. Called when the framework needs to initialize the event adapter
	 *
	 * @param parameters List of parameters defined in the configuration file
	 */
	void onInitialize(Map parameters) throws RecoverableException;

	
	/**
	 * Callback. Called when the framework needs to terminate the event adapter
	 */
	void onFinalize() throws RecoverableException;
}
