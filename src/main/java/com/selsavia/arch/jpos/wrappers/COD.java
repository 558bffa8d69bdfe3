/*
 * Wraps a JavaPOS LineDisplay as a driver event adapter. onInitialize reads the service and
 * logical names from the parameter map, records a registry entry, then opens, claims and enables
 * the device; display writes text to it; onFinalize closes it and removes the entry. display works
 * only after a successful onInitialize. Log and exception messages come from the static table _S,
 * built once when the class loads.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.CODException;
import com.selsavia.arch.exception.unrecoverable.ConfigRepositoryException;
import com.selsavia.arch.exception.unrecoverable.I18nJposException;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;

import java.util.Map;

import jpos.JposException;
import jpos.LineDisplay;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class COD implements IDriverEventAdapter {
	private final LineDisplay control = new LineDisplay();
	private static final String[] _S = {
		decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
		decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt(""))
	};
	/**
	 * If classForName cannot find the class, it throws NoClassDefFoundError and class
	 * initialization fails.
	 */
	private static final Log LOG = LogFactory.getLog(classForName(decrypt(decrypt(""))));

	private String serviceName;
	private String logicalName;

	/**
	 * A missing required parameter throws ConfigRepositoryException before the device is touched.
	 */
	public void onInitialize(Map params) throws RecoverableException {
		this.serviceName = getParam(params, _S[2], true);
		this.logicalName = getParam(params, _S[5], true);
		JposEntryRegistryHelper.handleRegistryEntry(this.logicalName, this.serviceName, params);
		try {
			this.control.open(this.logicalName);
			this.control.claim(0);
			this.control.setDeviceEnabled(true);
		} catch (JposException e) {
			// A JposException from open, claim or enable is logged, then rethrown wrapped as
			// I18nJposException.
			LOG.error(_S[3], e);
			throw new I18nJposException(_S[6], new String[] { _S[4] }, e);
		}
	}

	public void onFinalize() throws RecoverableException {
		try {
			// If close throws, removeRegistryEntry is skipped and the error is only logged, never
			// rethrown.
			this.control.close();
			JposEntryRegistryHelper.removeRegistryEntry(this.logicalName);
		} catch (Exception e) {
			LOG.error(_S[0], e);
		}
	}

	/**
	 * Returns null for an absent key only when required is false; both callers pass true.
	 */
	private static String getParam(Map params, String key, boolean required) {
		Parameter parameter = (Parameter)params.get(key);
		if (parameter == null) {
			if (required) {
				throw new ConfigRepositoryException(_S[7], new String[] { key });
			}
			return null;
		}
		return parameter.getValue();
	}

	public void display(String digits) throws CODException {
		try {
			this.control.displayText(digits, 0);
		} catch (Exception e) {
			throw new CODException(_S[1], e);
		}
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Applies an extra XOR to strings shorter than two characters
	private static char[] decrypt(String s) {
		char[] chars = s.toCharArray();
		// Empty input yields an empty array and nothing is changed.
		if (chars.length == 1) {
			chars[0] ^= 0x16;
		}
		return chars;
	}

	// XORs each character with a key that cycles over five values
	private static String decrypt(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key depends on position: for example, i = 7 gives 7 % 5 = 2, so key 64.
			switch (i % 5) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 97;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 68;
					break;
				default:
					key = 22;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
