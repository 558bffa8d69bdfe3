package com.selsavia.newprod.statistic;

import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Test;

import com.selsavia.newprod.core.GrillPrinter;
import com.selsavia.newprod.core.ProductionProcessorTest;

/**
 * Speed of service and grill slips: ProductionStatistic (which MultiPreset's constructor reads)
 * and SosProcessor each look a class up by a hidden name in their static initializers;
 * GrillPrinter's constructor stops in WorkerPoolChannel's static initializer for the same reason.
 */
public class ProductionStatisticTest {

	@Test
	public void statisticsAndGrillPrinterStopAtHiddenNames() throws Exception {
		try {
			new MultiPreset();
			fail("ProductionStatistic loaded");
		} catch (LinkageError expected) {
			ProductionProcessorTest.assertStopsIn(expected, "ProductionStatistic");
		}
		try {
			Class.forName("com.selsavia.newprod.core.SosProcessor", true, getClass().getClassLoader());
			fail("SosProcessor loaded");
		} catch (LinkageError expected) {
			ProductionProcessorTest.assertStopsIn(expected, "SosProcessor");
		}
		try {
			new GrillPrinter("1", null, false, "", false, false, 0, 0, false, new ArrayList(), new ArrayList());
			fail("GrillPrinter built");
		} catch (LinkageError expected) {
			ProductionProcessorTest.assertStopsIn(expected, "WorkerPoolChannel");
		}
	}
}
