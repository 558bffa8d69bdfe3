package com.selsavia.newprod.np6interface;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import com.selsavia.arch.messaging.CommMessage;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

/**
 * A bump as the kitchen screen sends it (order key, serve code, wait flag) reaches the interface's
 * serve handler, which builds the serve command for ProductionProcessor; that is where the job
 * stops (see ProductionProcessorTest). Skipped while the interface is not in the build.
 */
public class NP6ProductionInterfaceTest {

	@Test
	public void kitchenScreenBumpStopsAtProcessor() throws Exception {
		String name = "com.selsavia.newprod.np6interface.NP6ProductionInterface";
		Class<?> np6;
		try {
			np6 = Class.forName(name);
		} catch (ClassNotFoundException notBuilt) {
			assumeTrue("not in the build yet: " + name, false);
			return;
		}
		CommMessage bump = new CommMessage("KVS01", "PRD01", 1015, new String[] { "POS0001:0001", "0", "1" });
		try {
			np6.getMethod("processKVSServe", CommMessage.class).invoke(np6.getDeclaredConstructor().newInstance(), bump);
			fail("the bump got past ProductionProcessor");
		} catch (InvocationTargetException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof NoClassDefFoundError);
		}
	}
}
