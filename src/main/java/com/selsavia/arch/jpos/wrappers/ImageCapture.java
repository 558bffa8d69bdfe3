/*
 * Wraps an image capture control. onInitialize reads the required service and logical names and an
 * optional camera id and URL. It then registers the JavaPOS entry and opens, claims and enables
 * the control. captureRawImage and the two directIO setters act on the control afterwards.
 * onFinalize closes it and drops the registry entry, logging rather than throwing any failure.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ImageCaptureException;
import com.selsavia.arch.exception.unrecoverable.ConfigRepositoryException;
import com.selsavia.arch.exception.unrecoverable.I18nJposException;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.drivers.general.UrlCameraDriver;

import java.util.Map;

import jpos.JposException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageCapture implements IDriverEventAdapter {

	/** logging object. */
	private static final Log log = LogFactory.getLog(ImageCapture.class);
	/**
	 * Keys of the two optional parameters; a missing entry leaves id at -1 and url null.
	 */
	public final static String PARAM_ID = decode(toChars(""));
	public final static String PARAM_URL = decode(toChars(""));
	/**
	 * Created with the wrapper; each instance owns its own control.
	 */
	private final com.selsavia.arch.jpos.extension.ImageCapture control = new com.selsavia.arch.jpos.extension.ImageCapture();
	// ------------------------------------------ Configuration properties-----
	private String serviceName;
	private String logicalName;
	/**
	 * -1 both when the id parameter is absent and when it is not a number; textId tells these
	 * apart, being set only in the second case.
	 */
	private int id;
	private String textId = null;
	private String url = null;

	/**
	 * Filled by the static block at the end of the class, which runs at class load before any
	 * instance method.
	 */
	private static String[] strings;

	public ImageCapture() {
	}

	/**
	 * Handle the instantiation of a configured device (service).
	 * 
	 * @param deviceProperties
	 *            contains the initial configuration data for the associated
	 *            service instance.
	 * 
	 * @throws RecoverableException
	 */
	public void onInitialize(Map deviceProperties) throws RecoverableException {

		/** name of the jpos service that is bound to particular service. */
		serviceName = getParam(deviceProperties, strings[4], true);

		/** name of the jpos logical driver that is bound to particular service. */
		logicalName = getParam(deviceProperties, strings[6], true);

		// Example: "7" gives id 7 and textId null, "cam" gives id -1 and textId "cam", and a
		// missing entry gives -1 and null.
		String sCameraId = getParam(deviceProperties, PARAM_ID, false);
		try {
			id = sCameraId == null ? -1 : Integer.parseInt(sCameraId);
		} catch (NumberFormatException e) {
			id = -1;
			textId = sCameraId;
		}

		// Stored as read, without validation; null when absent.
		url = getParam(deviceProperties, PARAM_URL, false);

		// Register into JPOS Entry Registry.
		JposEntryRegistryHelper.handleRegistryEntry(logicalName, serviceName,
				deviceProperties);

		// Claim waits up to 2000 ms; any JposException is logged and rethrown as an
		// I18nJposException.
		try {
			control.open(logicalName);
			control.claim(2000);
			control.setDeviceEnabled(true);
		} catch (JposException je) {
			log.error(strings[5], je);
			throw new I18nJposException(strings[2], new String[] { strings[3] }, je);
		}
	}

	/**
	 * Closes the device and removes its registry entry.
	 */
	public void onFinalize() throws RecoverableException {
		// Close comes first, so an exception from it skips the registry removal; every exception
		// is logged and swallowed.
		try {
			control.close();
			JposEntryRegistryHelper.removeRegistryEntry(logicalName);
		} catch (Exception e) {
			log.error(strings[1], e);
		}
	}

	/**
	 * A missing mandatory key throws ConfigRepositoryException naming the key, a missing optional
	 * one gives null, and a present one returns its Parameter's value.
	 */
	private static String getParam(Map cfg, String param, boolean mandatory) {
		Parameter p = (Parameter) cfg.get(param);
		if (p == null) {
			if (mandatory) {
				throw new ConfigRepositoryException(strings[0],
						new String[] { param });
			}
			return null;
		}
		return p.getValue();
	}

	/**
	 * Commands implementation
	 */
	public UrlCameraDriver.PictureResponse captureRawImage(int transactionId)
			throws ImageCaptureException {
		// Any exception, checked or unchecked, is rethrown as an ImageCaptureException keyed by
		// strings[9].
		try {
			return control.captureRawImage(transactionId);
		} catch (Exception e) {
			throw new ImageCaptureException(strings[9], e);
		}
	}

	/**
	 * Info methods.
	 */
	public int getId() {
		return id;
	}

	public String getTextId() {
		return textId;
	}

	public String getUrl() {
		return url;
	}

	// Constants for direct IO commands.
	/** Enable disable auto merge direct I/O feature. */
	public final static int CMD_ENABLE_AUTO_MERGE = 0;
	/**
	 * setStatus sends command 0 and setCarId command 1, each passing its string as the object
	 * argument with no data array.
	 */
	public static final int CMD_SET_CAR_ID = 1;

	/**
	 * A failure is logged with the numeric id and the car id, not thrown.
	 */
	public void setCarId(String carId) {
		try {
			control.directIO(CMD_SET_CAR_ID, null, carId);
		} catch (JposException je) {
			log
					.error(strings[10]
							+ id + strings[8] + carId, je);
		}
	}

	/**
	 * The enabled text is sent as given; failures are only logged.
	 */
	public void setStatus(String enabled) {
		try {
			control.directIO(CMD_ENABLE_AUTO_MERGE, null, enabled);
		} catch (JposException je) {
			log
					.error(strings[7]
							+ id + strings[8] + enabled, je);
		}
	}

	// Decoding of the masked string constants.
	private static char[] toChars(String s) {
		// A one-char input gets an extra XOR with 0x36 before decode applies the positional key.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x36;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each char is XORed in place with the key for i % 5, e.g. index 8 takes 8 % 5 = 3 and key
		// 94, and the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 32;
				break;
			case 1:
				key = 113;
				break;
			case 2:
				key = 97;
				break;
			case 3:
				key = 94;
				break;
			default:
				key = 54;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static {
		// Eleven entries, read by index in getParam, onInitialize, onFinalize, captureRawImage and
		// the two setters.
		strings = new String[] { decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")) };
	}
}
