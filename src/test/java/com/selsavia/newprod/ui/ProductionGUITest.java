package com.selsavia.newprod.ui;

import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

/**
 * ProductionGUI's logger is created for a class looked up by a hidden name, so its main stops
 * while the class initializes, before any window opens (skipped while it is not in the build).
 */
public class ProductionGUITest {

	@Test
	public void mainStopsAtHiddenLoggerClassName() throws Exception {
		String name = "com.selsavia.newprod.ui.ProductionGUI";
		Class<?> gui;
		try {
			gui = Class.forName(name, false, getClass().getClassLoader());
		} catch (ClassNotFoundException notBuilt) {
			assumeTrue("not in the build yet: " + name, false);
			return;
		}
		try {
			gui.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			fail("the hidden class name was found");
		} catch (LinkageError expected) {
			com.selsavia.newprod.core.ProductionProcessorTest.assertStopsIn(expected, "ProductionGUI");
		}
	}
}
