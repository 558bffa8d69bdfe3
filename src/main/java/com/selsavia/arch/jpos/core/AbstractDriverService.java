/*
 * Abstract JavaPOS device service that holds the common device properties in instance fields and
 * returns them through the BaseService getters. open and close reset those fields: open sets the
 * state to idle and stores the event callbacks, and close sets it back to closed. claim and the
 * setters only record the flags they are given. Static helpers read string or integer settings
 * from a map of Parameter objects, and getEncoding gives subclasses a character encoding built
 * from the explicit encoding or the character-set number. The parameter-name constants are built
 * when the class loads by passing each literal through toChars and then decode.
 */
package com.selsavia.arch.jpos.core;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.RecoverableException;

import java.util.Map;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Subclasses inherit the property storage and lifecycle bookkeeping, and call getEncoding and
 * getEventCallbacks for device-specific work.
 */
public abstract class AbstractDriverService
	implements BaseService, JposServiceInstance {

	// Constants

	public static final String ENTRIES_SEPARATOR = "";

	public static final String FIELD_VALUE_SEPARATOR = "";

	// jpos entry parameter: A value for the logical name of the device (used for JavaPOS entry).
	public static final String PARAM_LOGICAL_NAME = decode(toChars(""));

	public static final String PARAM_SERVICE_NAME = decode(toChars(""));

	public static final String PARAM_DRIVER_NAME = decode(toChars(""));

	public static final String PARAM_MODEL = decode(toChars(""));

	public static final String PARAM_PORT_NAME = decode(toChars(""));

	public static final String PARAM_INIT_BYTES = decode(toChars(""));

	public static final String PARAM_BAUD_RATE = decode(toChars(""));

	public static final String PARAM_DATABITS = decode(toChars(""));

	public static final String PARAM_STOPBITS = decode(toChars(""));

	public static final String PARAM_PARITY = decode(toChars(""));

	public static final String PARAM_RECEIVE_THRESHOLD = decode(toChars(""));

	public static final String PARAM_RECEIVE_TIMEOUT = decode(toChars(""));

	public static final String PARAM_TIMEOUT = decode(toChars(""));

	public static final String PARAM_SUPPLIER_DLL = decode(toChars(""));

	public static final String PARAM_DAYLIGHT_SAVINGS = decode(toChars(""));

	public static final String PARAM_MAX_CHANGE_AMOUNT = decode(toChars(""));

	public static final String PARAM_WAIT_FOR_ACK_ON_CHANGE = decode(toChars(""));

	public static final String PARAM_DRAWER_TYPE = decode(toChars(""));

	public static final String PARAM_DRAWER_ID = decode(toChars(""));

	public static final String PARAM_CHARSET = decode(toChars(""));

	public static final String PARAM_ENCODING = decode(toChars(""));

	public static final String PARAM_PRINTER_CONTROL_CHAR = decode(toChars(""));

	public static final String PARAM_PRINTER_INIT_CHAR = decode(toChars(""));

	public static final String PARAM_PRINTER_CUT_CHAR = decode(toChars(""));

	public static final String PARAM_PRINTER_SLEEP_TIME = decode(toChars(""));

	public static final String PARAM_SLEEP_TIME_AFTER_PRINT = decode(toChars(""));

	public static final String PARAM_TENDER_ID = decode(toChars(""));

	private static final String SHIFT_JIS_ENCODING = decode(toChars(""));

	public static final int SHIFT_JIS_CHARSET = 932;

	public static String PARAM_HORIZONTAL_POS = decode(toChars(""));

	public static String PARAM_VERTICAL_POS = decode(toChars(""));

	public static String PARAM_HEIGHT = decode(toChars(""));

	public static String PARAM_WIDTH = decode(toChars(""));

	public static String PARAM_ENABLE_DRAG_DROP = decode(toChars(""));

	public static String PARAM_FONT_NAME = decode(toChars(""));	

	public static boolean flipped;

	/**
	 * Shared text built once: element 0 becomes the health text on open, element 1 fills the three
	 * description fields, and elements 2 and 3 are encodings returned by getEncoding.
	 */
	private static String[] strings = {
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars(""))
	};

	// Instance variables

	private int characterSet = 0;

	private String checkHealthText = "";

	private boolean claimed = false;

	private boolean deviceEnabled = false;

	private String deviceServiceDescription = "";

	/**
	 * JavaPOS encodes versions as major*1000000 + minor*1000 + build, so 1008000 reads as 1.8.0;
	 * open and close both restore this value.
	 */
	private int deviceServiceVersion = 1008000;

	private boolean freezeEvents = false;

	private String physicalDeviceDescription = "";

	private String physicalDeviceName = "";

	/**
	 * JavaPOS state code: close sets 1 (closed) and open sets 2 (idle).
	 */
	private int state = 1;

	/**
	 * When null, getEncoding derives the result from characterSet instead.
	 */
	private String encoding = null;

	private EventCallbacks eventCallbacks = null;

	private JposEntry jposEntry = null;

	public AbstractDriverService() {
		boolean wasFlipped = flipped;
		if (RecoverableException.counter != 0) {
			flipped = !wasFlipped;
		}
	}

	/**
	 * Returns every property except characterSet and encoding to its constructor value and marks
	 * the service closed; eventCallbacks and jposEntry are kept.
	 */
	public void close()
		throws JposException
	{

		// State variables
		checkHealthText = "";
		claimed = false;
		deviceEnabled = false;
		deviceServiceDescription = "";
		deviceServiceVersion = 1008000;
		freezeEvents = false;
		physicalDeviceDescription = "";
		physicalDeviceName = "";

		// State
		state = 1;

		return;
	}

	public void open(String logicalName, EventCallbacks callbacks)
		throws JposException
	{

		// Stored first so that subclasses can reach the callbacks through getEventCallbacks as
		// soon as open returns.
		eventCallbacks = callbacks;

		// State variables
		checkHealthText = strings[0];
		claimed = false;
		deviceEnabled = false;
		deviceServiceDescription = strings[1];
		deviceServiceVersion = 1008000;
		freezeEvents = false;
		physicalDeviceDescription = strings[1];
		physicalDeviceName = strings[1];

		// State
		state = 2;

		return;
	}

	void setJposEntry(JposEntry jposEntry) {
		this.jposEntry = jposEntry;
	}

	JposEntry getJposEntry() {
		return jposEntry;
	}

	public String getCheckHealthText() throws JposException
	{
		return(checkHealthText);
	}

	public boolean getClaimed() throws JposException
	{
		return(claimed);
	}

	public boolean getDeviceEnabled() throws JposException
	{
		return(deviceEnabled);
	}

	public void setDeviceEnabled(boolean enabled) throws JposException
	{
		deviceEnabled = enabled;
		return;
	}

	public String getDeviceServiceDescription() throws JposException
	{
		return(deviceServiceDescription);
	}

	public int getDeviceServiceVersion() throws JposException
	{
		return(deviceServiceVersion);
	}

	public boolean getFreezeEvents() throws JposException
	{
		return(freezeEvents);
	}

	public void setFreezeEvents(boolean freeze) throws JposException
	{
		freezeEvents = freeze;
		return;
	}

	public String getPhysicalDeviceDescription() throws JposException
	{
		return(physicalDeviceDescription);
	}

	public String getPhysicalDeviceName() throws JposException
	{
		return(physicalDeviceName);
	}

	public int getState() throws JposException
	{
		return(state);
	}

	/**
	 * Marks the service claimed straight away, whatever the timeout; nothing here ever sets
	 * claimed back to false except open and close.
	 */
	public void claim(int timeout) throws JposException
	{
		claimed = true;

		return;
	}

	public void checkHealth(int level) throws JposException
	{ /*Not Implemented */
		return;
	}

	public void directIO(int command, int[] data, Object object) throws JposException
	{ /*Not Implemented */
		return;
	}

	public void release() throws JposException
	{ /*Not Implemented */
		return;
	}

	public void deleteInstance() throws JposException
	{ /*Not Implemented */
		return;
	}

	/**
	 * Returns defaultValue when the map or name is null, when the key is absent, or when the
	 * stored Parameter has a null value. An entry that is not a Parameter makes the cast throw
	 * ClassCastException.
	 */
	public static String getParameterValueAsString(Map properties, String name, String defaultValue) {

		if ((properties == null) || (name == null)) {
			return defaultValue;
		} else {

			if (!properties.containsKey(name)) {
				return defaultValue;
			} else {
				Parameter parameter = (Parameter) properties.get(name);
				if (parameter.getValue() == null) {
					return defaultValue;
				} else {
					return parameter.getValue();
				}
			}
		}
	}

	/**
	 * Returns defaultValue only when no value is found; any present value must parse as a decimal
	 * int.
	 */
	public static int getParameterValueAsInt(Map properties, String name, int defaultValue) throws NumberFormatException {

		// Passing null as the default lets a missing value be told apart from a real one.
		String value = getParameterValueAsString(properties, name, null);
		if (value == null) {
			return defaultValue;
		} else {
			// For example, "9600" gives 9600, while "96k" throws NumberFormatException to the
			// caller.
			return Integer.parseInt(value);
		}
	}

	public int getCharacterSet() throws JposException
	{
		return characterSet;
	}

	public void setCharacterSet(int characterSet) throws JposException
	{
		this.characterSet = characterSet;
	}

	/**
	 * An explicit encoding set through setEncoding takes precedence over characterSet.
	 */
	protected final String getEncoding() {
		String fEncoding = null;
		if (encoding != null) {
			// The comparison ignores case, so any spelling of SHIFT_JIS_ENCODING is replaced by
			// strings[2].
			if (encoding.equalsIgnoreCase(SHIFT_JIS_ENCODING))
				fEncoding = strings[2];
			else
				fEncoding = encoding;
		} else {
			// Character set 932 gives strings[2] and 0 gives strings[3]; any other number is
			// returned in decimal, so 1252 gives "1252".
			switch (characterSet) {
				case SHIFT_JIS_CHARSET:
					fEncoding = strings[2];
					break;

				default:
					if (characterSet == 0)
						fEncoding = strings[3];
					else
						fEncoding = String.valueOf(characterSet);
			}
		}
		return fEncoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	protected EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}

	/**
	 * A one-character input has its character XORed with 3; longer or empty inputs are returned
	 * unchanged as a char array.
	 */
	private static char[] toChars(String str) {
		char[] a = str.toCharArray();
		if (a.length == 1) {
			a[0] ^= 3;
		}
		return a;
	}

	/**
	 * XORs each char in place with a key that repeats every five positions, so the array passed in
	 * is changed.
	 */
	private static String decode( char[] a) {
		for (int i = 0, len = a.length; i < len; i++) {
			a[i] ^= ( i % 5) == 0 ? 124
				: ( i % 5) == 1? 124
					: ( i % 5) == 2? 4
						: ( i % 5) == 3?   122 : 3;
		}
		// Interning lets equal results share one String instance.
		return new String(a).intern();
	}

}
