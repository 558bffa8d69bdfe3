package com.selsavia.newprod.core;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * Job: a ProductionProcessor with an area and a persistence node. The singleton is built in the
 * class's static initializer; its superclass constructor (AbstractDestroyableSingleton) loads
 * DestroyableSingletonManager, whose static initializer looks a class up by a hidden name, so the
 * job stops there, before the command queue or any area exists.
 */
public class ProductionProcessorTest {

	/** Asserts that the error (or the first one of its kind in this JVM) names the class that stopped. */
	public static void assertStopsIn(LinkageError e, String stopClass) {
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		assertTrue(w.toString(), w.toString().contains(stopClass));
	}

	@Test
	public void singletonStopsInDestroyableSingletonManager() {
		try {
			ProductionProcessor.getInstance();
			fail("the hidden class name was found");
		} catch (LinkageError expected) {
			assertStopsIn(expected, "DestroyableSingletonManager");
		}
	}
}
