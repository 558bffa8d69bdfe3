package com.selsavia.newprod.core;

import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

/**
 * The processor's command queue is built for a class looked up by a hidden name (the class$ idiom
 * of ProductionProcessor), so the singleton cannot be created: every job that goes through
 * ProductionProcessor.getInstance() stops there. The class is loaded by name, as the Loader loads
 * the production services (skipped while it is not in the build).
 */
public class ProductionProcessorTest {

	static Class<?> load(String name, boolean initialize) {
		try {
			return Class.forName(name, initialize, ProductionProcessorTest.class.getClassLoader());
		} catch (ClassNotFoundException notBuilt) {
			assumeTrue("not in the build yet: " + name, false);
			return null;
		}
	}

	@Test
	public void singletonStopsAtHiddenQueueClassName() {
		load("com.selsavia.newprod.core.ProductionProcessor", false);
		try {
			load("com.selsavia.newprod.core.ProductionProcessor", true);
			fail("the hidden class name was found");
		} catch (NoClassDefFoundError expected) {
			// Class.forName("") in the queue's initializer
		}
	}
}
