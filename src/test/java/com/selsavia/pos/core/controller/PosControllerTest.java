package com.selsavia.pos.core.controller;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selsavia.arch.util.factory.ObjectFactory;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.crew.CrewMember;
import com.selsavia.pos.core.eventlog.TLogNewSale;

import org.junit.Test;

/**
 * The till's jobs run as far as the hidden literals let them: NewPOS, its PosController and the
 * RpsService are AbstractServices, whose class init looks the logger's class up by a hidden name; a
 * sale stops as its event log entry loads (AbstractTELOGEntry, the same lookup), a crew login as
 * CrewMember loads.
 */
public class PosControllerTest {

	private static final String[] SERVICES = {"com.selsavia.pos.NewPOS",
		"com.selsavia.pos.core.controller.PosController", "com.selsavia.rps.RpsService"};

	@Test
	public void tillAndRpsServiceStopInAbstractServiceClassInit() throws Exception {
		try {
			NewPOS.main(new String[0]);
			fail("NewPOS started");
		} catch (LinkageError expected) {
		}
		ClassLoader loader = getClass().getClassLoader();
		Class base = Class.forName("com.selsavia.arch.loader.AbstractService", false, loader);
		for (int i = 0; i < SERVICES.length; i++) {
			assertTrue(base.isAssignableFrom(Class.forName(SERVICES[i], false, loader)));
			try {
				ObjectFactory.createInstance(SERVICES[i]); // as Loader.loadService creates a service
				fail(SERVICES[i]);
			} catch (LinkageError expected) {
			}
		}
	}

	@Test
	public void saleAndCrewLoginStopWhileTheirClassesLoad() throws Exception {
		try {
			new TLogNewSale(0);
			fail("the sale's event log entry loaded");
		} catch (LinkageError expected) {
		}
		try {
			CrewMember.createOperator("1003").login("");
			fail("CrewMember loaded");
		} catch (LinkageError expected) {
		}
	}
}
