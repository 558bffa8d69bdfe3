package com.selsavia.newprod.core;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The production services the Loader starts (areas, router node, queue service, the HSQLDB
 * persistence node) all extend AbstractService, whose static initializer looks a class up by a
 * hidden name: each stops there before its onInitialize (so no HSQLDB server is started).
 */
public class ProductionServicesTest {

	@Test
	public void servicesStopInAbstractService() throws Exception {
		String[] services = { "com.selsavia.newprod.persistence.HsqlPersistenceNode",
				"com.selsavia.newprod.core.ProductionArea", "com.selsavia.newprod.core.RouterNode",
				"com.selsavia.newprod.core.QueueService" };
		for (String name : services) {
			try {
				Class.forName(name, true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
				fail(name + " loaded");
			} catch (LinkageError expected) {
				ProductionProcessorTest.assertStopsIn(expected, "AbstractService");
			}
		}
	}
}
