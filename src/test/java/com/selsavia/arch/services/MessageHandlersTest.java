package com.selsavia.arch.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.selsavia.arch.services.kvs.main.action.KvsAction;
import com.selsavia.arch.services.update.UpdateServiceAction;

import org.junit.Test;

/**
 * The services' message handlers register themselves with CommManager when built. CommManager (and CommMessage, the
 * handlers' argument) fail in their class init on a hidden class name, so no handler is ever registered or called.
 */
public class MessageHandlersTest {

	@Test
	public void handlersStopAtCommManagerOrTheirOwnClassInit() throws Exception {
		// registration fails inside the constructor, which catches and logs it
		assertNotNull(new UpdateServiceAction("UPD"));
		// same catch, then the trace flag is read from StoreDB, whose class init fails
		try {
			new KvsAction("KVS");
			fail();
		} catch (LinkageError expected) {
		}
		String[] stopped = {"com.selsavia.arch.messaging.CommManager", "com.selsavia.arch.messaging.CommMessage",
				"com.selsavia.arch.services.cod.CODAction", "com.selsavia.arch.services.printer.action.PrinterAction",
				"com.selsavia.arch.services.printer.action.FiscalPrinterAction"};
		for (int i = 0; i < stopped.length; i++) {
			try {
				Class.forName(stopped[i]);
				fail(stopped[i]);
			} catch (LinkageError expected) {
			}
		}
	}
}
