package com.selsavia.way.command;

import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.way.core.WayController;

/**
 * Class that implements commands used in POS way. In particular, help to assist
 * to retrieve the way id of the current POS way.
 */
public abstract class AbstractActionCommandWay implements ActionCommandInterface {
	
	/**
	 * Returns the identification of the current POS way.
	 */
	public String getWayId() {
		return WayController.getCurrentWayName();
	}
	
}
