package com.selsavia.newprod.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

/**
 * The persistence node service as the Loader starts it (by class name, then onInitialize with its
 * service entry): the JDBC driver class it loads first is named by a hidden literal, so the start
 * is refused there (the refusal is reported to the Loader), before any database file or server
 * port is touched. Skipped while the node is
 * not in the build.
 */
public class HsqlPersistenceNodeTest {

	@Test
	public void startStopsAtHiddenJdbcDriverName() throws Exception {
		Class<?> nodeClass, serviceClass, storeDb;
		try {
			nodeClass = Class.forName("com.selsavia.newprod.persistence.HsqlPersistenceNode");
			serviceClass = Class.forName("com.selsavia.arch.config.wrappers.services.Service");
			storeDb = Class.forName("com.selsavia.arch.config.StoreDB");
		} catch (ClassNotFoundException notBuilt) {
			assumeTrue("not in the build yet: " + notBuilt.getMessage(), false);
			return;
		}
		storeDb.getMethod("setInstance", storeDb).invoke(null, storeDb.getDeclaredConstructor().newInstance());
		Object node = nodeClass.getDeclaredConstructor().newInstance();
		try {
			Object started = nodeClass.getMethod("onInitialize", serviceClass)
					.invoke(node, serviceClass.getDeclaredConstructor().newInstance());
			assertEquals(Boolean.FALSE, started);
		} catch (InvocationTargetException e) {
			// reporting the refusal goes through the Loader, whose logger class name is hidden too
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof NoClassDefFoundError);
		}
	}
}
