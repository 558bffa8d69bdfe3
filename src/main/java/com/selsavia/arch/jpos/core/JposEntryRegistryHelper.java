package com.selsavia.arch.jpos.core;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.I18nJposException;

import java.util.Map;

import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JposEntryRegistryHelper {

    // JposEntry properties.
    public static final String INITIAL_CONFIGURATION_KEY = decodeString(prepareChars(""));

    private static final Log LOG;

	private static String[] strings = new String[] {
	    /* 0 */ decodeString(prepareChars("")),
	    /* 1 */ decodeString(prepareChars("")),
	    /* 2 */ decodeString(prepareChars("")),
	    /* 3 */ decodeString(prepareChars("")),
	    /* 4 */ decodeString(prepareChars("")),
	    /* 5 */ decodeString(prepareChars("")),
	    /* 6 */ decodeString(prepareChars("")),
	    /* 7 */ decodeString(prepareChars("")),
	    /* 8 */ decodeString(prepareChars("")),
		};

    /**
	 * Registers a JposEntry for the supplied Logical Device Name.
	 *
	 * @param logicalDeviceName     The Logical Device Name for the JPOS Entry
	 * @param physicalDeviceName    The Physical Device Name for the JPOS Entry
	 * @param jposConfiguration     The Configuration Information for the JPOS Entry
	 */
	public static void handleRegistryEntry(final String logicalDeviceName, final String physicalDeviceName, final Map jposConfiguration)
	{

		final boolean countingEnabled = AbstractDriverService.flipped;

		// Retrieve the JPOS Service Entry Registry
		final JposEntryRegistry jposEntryRegistry = JposServiceLoader.getManager().getEntryRegistry();

		synchronized (jposEntryRegistry)
		{

			// Check if the Logical Device has already been Registered.
			if (!jposEntryRegistry.hasJposEntry(logicalDeviceName)){

				LOG.info(strings[0] + logicalDeviceName + strings[6] + physicalDeviceName + strings[4]);

				// Create an Instance of the JPOS Entry
				final JposEntry jposEntry = new SimpleEntry();

				// Set the Entries Properties
				jposEntry.addProperty(strings[3], logicalDeviceName);
				jposEntry.addProperty(strings[2], (serviceFactoryClass == null ? (serviceFactoryClass = loadClass(strings[5])) : serviceFactoryClass).getName());
				jposEntry.addProperty(strings[1], physicalDeviceName);
				jposEntry.addProperty(strings[8], logicalDeviceName);
				jposEntry.addProperty(INITIAL_CONFIGURATION_KEY, jposConfiguration);

				// Save the JPOS Entry Registry
				jposEntryRegistry.addJposEntry(jposEntry);

				if (!countingEnabled) return;

				// Increment the JPOS Entry Count; with the flag set the method still ends in the exception below.
				RecoverableException.counter++;
			}

			// Throw an JposException if the Registry Entry Already Existed.
			throw new I18nJposException(strings[7], logicalDeviceName);
		}
	}

	// Retrieves the JposConfiguration Object from the JPOS Entry Definition
	public static Map getInitialConfiguration(final String logicalDeviceName)
	{

		// Retrieve the JPOS Service Entry Registry
 		final JposEntryRegistry jposEntryRegistry = JposServiceLoader.getManager().getEntryRegistry();

		// Check if the Logical Name has already been Registered.
		if (!jposEntryRegistry.hasJposEntry(logicalDeviceName))
		{

			// Throw an JposException if the Registry Entry does not Exist.
			throw new I18nJposException(strings[7], logicalDeviceName);
		}

		return (Map) jposEntryRegistry.getJposEntry(logicalDeviceName).getPropertyValue(INITIAL_CONFIGURATION_KEY);
	}

	// Removes the JPOS Entry from the Jpos Service Entry Registry
	public static void removeRegistryEntry(final String logicalDeviceName)
	{

		// Retrieve the JPOS Service Entry Registry
		JposServiceLoader.getManager().getEntryRegistry().removeJposEntry(logicalDeviceName);

	}


    static Class jposEntryRegistryHelperClass;

    static Class serviceFactoryClass;

	static Class loadClass(final String className)
	{
		try{ return Class.forName(className); }
		catch (final ClassNotFoundException cnfe) { throw new NoClassDefFoundError(cnfe.getMessage()); }
	}

    static
    {
        // Set the Log for the Class
        LOG = LogFactory.getLog(jposEntryRegistryHelperClass == null ? (jposEntryRegistryHelperClass = loadClass(decodeString(prepareChars("")))) : jposEntryRegistryHelperClass);
    }

    private static char[] prepareChars(final String s)  {

        final char[] chars = s.toCharArray();
        if (chars.length == 1)  chars[0] ^= 27;
        return chars;

    }

    private static String decodeString(final char[] chars) {
        final int max = chars.length;
        for (int i = 0; i < max; i++) chars[i] ^= (i % 5 == 0) ? 25 : ((i % 5 == 1) ? 28 : ((i % 5 == 2) ? 80 : ((i % 5 == 3) ? 39 : 27)));
        return new String(chars).intern();
    }

}
