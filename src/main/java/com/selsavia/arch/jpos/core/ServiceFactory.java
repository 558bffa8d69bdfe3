/*
 * Builds a JavaPOS service instance for a registry entry: the entry must carry a property naming
 * the service class, which is loaded, created through its public no-argument constructor, cast to
 * AbstractDriverService and given the entry before it is returned.
 */
package com.selsavia.arch.jpos.core;

import com.selsavia.arch.i18n.I18nMessage;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public final class ServiceFactory implements JposServiceInstanceFactory
{

	private static String[] strings = new String[] {
		/* 0 */ decodeString(prepareChars("")),
	    /* 1 */ decodeString(prepareChars("")),
		/* 2 */ decodeString(prepareChars(""))
		};


    public JposServiceInstance createInstance(final String registryName, final JposEntry jposEntry) throws JposException
    {

        String errorElement = null;

		// An entry without the class-name property fails here, before any reflection, with a
		// message built from the registry name.
		if (!jposEntry.hasPropertyWithName(strings[2])) throw new JposException(104, I18nMessage.getInstance().getErrorMessage(strings[1], new String[]{registryName}));

        try
        {

            final Class serviceClass = Class.forName((String)jposEntry.getPropertyValue(strings[2]));
            final Class[] parameterTypes = new Class[0];

            // The empty array also serves as the argument list, so the zero-argument constructor
            // is called.
            final JposServiceInstance service = (JposServiceInstance) serviceClass.getConstructor(parameterTypes).newInstance(parameterTypes);

            // Store the JPOS Entry in the Instance
            ((AbstractDriverService) service).setJposEntry(jposEntry);

    	    return service;

        }
		catch (final Exception e)
		{
			// Any reflective failure, or a class that is not an AbstractDriverService, is wrapped
			// here with the cause kept.
			throw new JposException(104, I18nMessage.getInstance().getErrorMessage(strings[0]), e);
		}
    }

    private static char[] prepareChars(final String s)  {

        final char[] chars = s.toCharArray();
        if (chars.length == 1)  chars[0] ^= 61;
        return chars;

    }

    private static String decodeString(final char[] chars) {
        final int max = chars.length;
        for (int i = 0; i < max; i++) chars[i] ^= (i % 5 == 0) ? 62 : ((i % 5 == 1) ? 80 : ((i % 5 == 2) ? 42 : ((i % 5 == 3) ? 29 : 61)));
        return new String(chars).intern();
    }


}
