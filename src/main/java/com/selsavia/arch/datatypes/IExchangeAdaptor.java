package com.selsavia.arch.datatypes;

import java.util.Map;

/**
 * Data exchange interface
 * 
 */
public interface IExchangeAdaptor 
{
	/**
	 * Start up the data-exchange subsystem
	 *
	 * @param props is the configuration we want to use, if it is null then
	 *              the adaptor should use an adaptor-specific default
	 *
	 * @return the success of the call
	 */
	boolean start(Map props);

	/**
	 * Shutdown the data-exchange subsystem
	 */
	boolean stop();
}
