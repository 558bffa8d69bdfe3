package com.selsavia.arch.services;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.util.factory.ObjectFactory;

import org.junit.Test;

/**
 * The services are built as Loader.loadService builds them: ObjectFactory creates the class named by the Service
 * entry. The entry itself cannot be made (Service() builds a Configuration, whose class init looks a class up by a
 * hidden name); each service class then stops in AbstractService.<clinit> (its logger class has a hidden name), and
 * ObjectFactory's wrapping ObjectFactoryException stops in I18nMessage.<clinit>.
 */
public class ServiceLoadingTest {

	private static final String[] SERVICES = {
		"com.selsavia.arch.services.kvs.main.KvsControl",
		"com.selsavia.arch.services.cod.CODController",
		"com.selsavia.arch.services.printer.core.PrinterController",
		"com.selsavia.arch.services.printer.core.FiscalPrinterController",
		"com.selsavia.arch.services.update.UpdatePosData",
		"com.selsavia.arch.services.hotnotifier.HotNotifier"};

	@Test
	public void eachServiceStopsInAbstractServiceClassInit() throws Exception {
		try {
			new Service();
			fail();
		} catch (LinkageError expected) {
		}
		ClassLoader loader = getClass().getClassLoader();
		Class base = Class.forName("com.selsavia.arch.loader.AbstractService", false, loader);
		for (int i = 0; i < SERVICES.length; i++) {
			try {
				ObjectFactory.createInstance(SERVICES[i]);
				fail(SERVICES[i]);
			} catch (LinkageError expected) {
				// the ObjectFactoryException wrapping the failure stops building its message in I18nMessage.<clinit>
			}
			// loaded without init it is an AbstractService; initialising it fails
			assertTrue(base.isAssignableFrom(Class.forName(SERVICES[i], false, loader)));
			try {
				Class.forName(SERVICES[i]);
				fail(SERVICES[i]);
			} catch (LinkageError expected) {
			}
		}
		try {
			Class.forName("com.selsavia.arch.loader.AbstractService");
			fail();
		} catch (LinkageError expected) {
		}
	}
}
