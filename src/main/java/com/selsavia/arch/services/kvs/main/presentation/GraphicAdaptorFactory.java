/*
 * Builds the view adaptor named by a class name. A name equal to the first entry of localStrings
 * yields a SwingView directly, and any other name is loaded by reflection and cast to
 * IGraphicAdaptor. Every failure is logged as fatal and turns into a null result, so callers must
 * check for null.
 */
package com.selsavia.arch.services.kvs.main.presentation;

import com.selsavia.arch.services.kvs.main.presentation.swing.SwingView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GraphicAdaptorFactory {
	private static Log logger = LogFactory.getLog(getClassReference(decode(toChars(""))));
	
	private static String[] localStrings = new String[] {
		decode(toChars("")),
		decode(toChars("")) };
	
	
	/**
	 * Throwable is caught, so a missing class, a constructor that fails, a class with no public
	 * no-argument constructor, or a class that does not implement IGraphicAdaptor all return null
	 * instead of throwing.
	 */
	public static IGraphicAdaptor createInstance(String classname) {
		try {
			if (localStrings[0].equals(classname)) {
				return new SwingView();
			}
			return (IGraphicAdaptor) Class.forName(classname).newInstance();
		} catch (Throwable e) {
			logger.fatal(localStrings[1] + classname + "", e);
		}
		return null;
	}

	/**
	 * ClassNotFoundException is rethrown as NoClassDefFoundError, so a failed lookup while the
	 * static logger is set up stops this class from loading.
	 */
	static Class getClassReference(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x51;
		}
		return chars;
	}

	// XORs each character with a repeating five-value key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 78;
					break;
				case 3:
					key = 124;
					break;
				default:
					key = 81;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
