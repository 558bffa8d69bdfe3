package com.selsavia.newprod.np6interface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.newprod.core.ProductionProcessorTest;
import com.selsavia.newprod.core.SummaryArea;

/**
 * The kitchen-screen side of the job: NP60ViewParser refuses an order the test makes at its root
 * tag (the tag name is hidden) and the XMLException reporting it stops in I18nMessage's static
 * initializer; NP6ProductionInterface.activate stops at its first flag read (NP60ViewXML extends
 * ProductionCmdXML, whose static initializer looks a class up by a hidden name) before any
 * handler is registered. The order and bump messages themselves (CommMessage) cannot be built:
 * CommMessage's static initializer stops at a hidden class name too.
 */
public class NP6ProductionInterfaceTest {

	@Test
	public void orderParseAndActivateStopAtHiddenNames() throws Exception {
		try {
			new NP60ViewParser().parse("<Order orderKey=\"POS0001:1\"/>");
			fail("parsed");
		} catch (LinkageError expected) {
			ProductionProcessorTest.assertStopsIn(expected, "I18nMessage");
		}
		NP6ProductionInterface np = new NP6ProductionInterface();
		np.initialize(null, new IProductionArea[] { new SummaryArea() });
		try {
			np.activate();
			fail("activated");
		} catch (LinkageError expected) {
			ProductionProcessorTest.assertStopsIn(expected, "ProductionCmdXML");
		}
		assertFalse(np.isActivated());
	}
}
