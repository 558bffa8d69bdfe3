/*
 * Reads typed settings from a raw Map, returning the caller's default when the map, key or entry
 * is null; the int and boolean readers call the string reader with a null default to detect a
 * missing entry.
 */
package com.selsavia.arch.config;

import java.util.Map;

public class ConfigHelper {

	public static final String getValueFromMapAsStr(final Map prop,
			final String key, final String defaultValue) {
		if (prop != null && key != null) {
			String strVal = (String) prop.get(key);
			if (strVal == null) {
				return defaultValue;
			} else {
				return strVal;
			}
		}
		return defaultValue;
	}

	public static final int getValueFromMapAsInt(final Map prop, 
			final String key, final int defaultValue) {
		
		String strValue = getValueFromMapAsStr(prop, key, null);
		if (strValue == null) {
			return defaultValue;
		} else {
			// Non-numeric text such as "12a" throws NumberFormatException instead of yielding the
			// default.
			return Integer.parseInt(strValue);
		}
	}

	public static final boolean getValueFromMapAsBool(final Map prop,
			final String key, final boolean defaultValue) {
		String strValue = getValueFromMapAsStr(prop, key, null);
		if (strValue == null) {
			return defaultValue;
		} else {
			// Only "true", ignoring case, gives true; "yes" gives false, not the default.
			return Boolean.valueOf(strValue).booleanValue();
		}
	}
}
