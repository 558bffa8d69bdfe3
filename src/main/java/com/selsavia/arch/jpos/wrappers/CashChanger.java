/*
 * Adapter that owns one jpos.CashChanger and passes calls straight to it. onInitialize reads the
 * device and service names and an optional id from the parameter map, registers the entry, then
 * opens, claims and enables the device. onFinalize closes the device and removes the entry. Any
 * failure in either is logged as fatal and rethrown as RuntimeException.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;

import java.util.Map;

import jpos.JposException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CashChanger implements IDriverEventAdapter {
	private static final Log LOG = LogFactory.getLog(CashChanger.class);

	private String deviceName = null;
	private String tederId = null;
	private String serviceName = null;

	/**
	 * Created with the adapter and reused by every initialize and finalize call on it.
	 */
	private jpos.CashChanger device = new jpos.CashChanger();

	public void onInitialize(Map parameters) throws RecoverableException {
		try {
			// A missing parameter throws NullPointerException here, which the Throwable handler
			// logs and wraps like any other failure.
			deviceName = ((Parameter) parameters.get(strings[5])).getValue();
			serviceName = ((Parameter) parameters.get(strings[0])).getValue();

			// Optional, so getTederId returns null when the parameter is absent.
			if (parameters.get(strings[2]) != null) {
				tederId = ((Parameter) parameters.get(strings[2])).getValue();
			}

			JposEntryRegistryHelper.handleRegistryEntry(deviceName, serviceName, parameters);
			device.open(deviceName);
			// Waits up to 1000 ms for the claim; the device is enabled only after open and claim
			// succeed.
			device.claim(1000);
			device.setDeviceEnabled(true);
		} catch (Throwable e) {
			// deviceName or serviceName may still be null here if the failure came from reading
			// them.
			LOG.fatal(strings[3] + deviceName + strings[4] + serviceName + strings[1], e);
			throw new RuntimeException(e);
		}
	}

	public void onFinalize() throws RecoverableException {
		try {
			// Closes before removing the registry entry, the reverse of the order in onInitialize.
			device.close();
			JposEntryRegistryHelper.removeRegistryEntry(deviceName);
		} catch (Throwable e) {
			LOG.fatal(strings[6] + deviceName + strings[4] + serviceName + strings[1], e);
			throw new RuntimeException(e);
		}
	}

	public void dispenseCash(String amount) throws JposException {
		device.dispenseCash(amount);
	}

	public void resetStatistics() throws JposException {
		// Passes null as the statistics list, whereas resetMemory passes strings[7].
		device.resetStatistics(null);
	}

	public void resetMemory() throws JposException {
		device.resetStatistics(strings[7]);
	}

	public void retrieveStatistics(String[] statistics) throws JposException {
		device.retrieveStatistics(statistics);
	}

	public int getDeviceStatus() throws JposException {
		return device.getDeviceStatus();
	}

	public String getTederId() {
		return tederId;
	}

	/**
	 * Read by position, so their order must match the indices used above.
	 */
	private static String[] strings = { fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
			fromChars(toChars("")),
			fromChars(toChars("")), fromChars(toChars("")),
			fromChars(toChars("")),
			fromChars(toChars("")) };

	// Obfuscated string literals are decoded with a rotating XOR key
	private static char[] toChars(String s) {
		// Only a single-character string gets this extra XOR with 0x5d before fromChars.
		char[] x= s.toCharArray();
		if (x.length== 1)
			x[0]^=0x5d;
		return x;
	}

	/**
	 * Index i uses the key for i mod 5 (65, 118, 48, 10, 93), so index 8 uses 10; XOR undoes
	 * itself, and the result is interned.
	 */
	private static String fromChars(char[] data) {
		for (int i = 0, l = data.length; i < l; i++) {
			int key=0;
			switch (i % 5) {
				case 0:
					key=65;
					break;
				case 1:
					key=118;
					break;
				case 2:
					key=48;
					break;
				case 3:
					key=10;
					break;
				default:
					key=93;
					break;
			}
			data[i] ^= key;
		}
		return new String(data).intern();
	}

}
