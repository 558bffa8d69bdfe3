/*
 * Callback through which a virtual point card reader receives a JavaPOS DataEvent.
 */
package com.selsavia.drivers.virtual;

import jpos.events.DataEvent;

public interface IVirtualPointCardReader {

	void dataOccurred(DataEvent dataEvent);

}
