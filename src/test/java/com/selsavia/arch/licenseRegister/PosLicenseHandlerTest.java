package com.selsavia.arch.licenseRegister;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The licence checks the Loader runs before loading services stay in force: expiry dates are kept, and without a
 * loaded licence a service is refused (the panic path).
 */
public class PosLicenseHandlerTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void expirationDateIsEnforced() {
		PosLicenseHandler handler = PosLicenseHandler.getInstance();
		assertFalse(handler.assertExpirationDate(null));
		Registry registry = new Registry();
		registry.setExpiration("20000101");
		assertFalse(handler.assertExpirationDate(registry));
		registry.setExpiration(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 3 * DAY)));
		assertTrue(handler.assertExpirationDate(registry));
		assertFalse(handler.assertExpirationDate(registry, 5));
	}

	@Test
	public void withoutLicenceServicesAreRefusedAndLoadingTheLicenceStops() throws Exception {
		// refused: each call either waits behind the panic message or stops in a class init (PanicHandler,
		// LicenseManager), never returns normally
		assertFalse(returnsNormally(new Runnable() {
			public void run() {
				PosLicenseHandler.getInstance().checkService("KVS");
			}
		}));
		assertFalse(returnsNormally(new Runnable() {
			public void run() {
				PosLicenseHandler.getInstance().initialize();
			}
		}));
	}

	private static boolean returnsNormally(final Runnable r) throws InterruptedException {
		final boolean[] passed = new boolean[1];
		Thread t = new Thread() {
			public void run() {
				try {
					r.run();
					passed[0] = true;
				} catch (LinkageError expected) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		t.join(5000);
		return passed[0];
	}
}
