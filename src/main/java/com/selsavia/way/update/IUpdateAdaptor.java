package com.selsavia.way.update;

/**
 * Interface for { @link UpdateManager } update adaptors.
 */
public interface IUpdateAdaptor
{
	/**
	 * Give a description of the type of update.
	 */
	public String getAdaptorDescription();
	
	/**
	 * This method must check the availability of new updates and register them in the { @link UpdateServer }.  
	 */
	public boolean checkNewUpdates( UpdateServer server, boolean showMsgs );
}
