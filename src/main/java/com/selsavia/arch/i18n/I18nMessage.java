package com.selsavia.arch.i18n;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.ResourceLocator;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8PropertyResourceBundle;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class works as a facade for message localization. It is a singleton.
 *
 * @see Locale
 */
public class I18nMessage {

    private static final String EXCEPTION_PREFIX;
    private static final Log LOG;
    private static final I18nMessage I18N_MESSAGE;

    public static final String REPOSITORY_FILE_FOR_ERRORS;
    public static final String REPOSITORY_FILE_FOR_MSGS;
    public static final String REPOSITORY_FILE_FOR_RESOURCES;
    public static final String[] REPOSITORY_FILES;
    public static final String REPOSITORY_PATH;
    public static final String  MISSING_ID;

    private Map[] bundles = new Hashtable[5];
    private Locale[] locales = new Locale[3];

    private static UTF8PropertyResourceBundle localMsgs;
    private static UTF8PropertyResourceBundle altLocalMsgs;

    static final int TYPE_MESSAGES = 0;
    static final int TYPE_ERRORS = 1;
    static final int TYPE_RESOURCES = 2;
    static final int TYPE_ALT_MESSAGES = 3;
    static final int TYPE_ALT_RESOURCES = 4;

    public static final int SYSTEM_MESSAGE = 1;
    public static final int ALT_SYSTEM_MESSAGE = 2;
    public static final int LOCAL_MESSAGE = 3;
    public static final int ALT_LOCAL_MESSAGE = 4;
    public static final int SYSTEM_RESOURCE = 5;
    public static final int ALT_SYSTEM_RESOURCE = 6;

    static Class selfClass;
    public static int recoverableErrors;
    
    private static String[] strings;

    
    static
    {
        String[] strings = new String[29];
        
        REPOSITORY_FILE_FOR_MSGS = unscramble(toChars(""));
        REPOSITORY_FILE_FOR_RESOURCES = unscramble(toChars(""));
        REPOSITORY_PATH = unscramble(toChars(""));
        MISSING_ID = unscramble(toChars(""));
        REPOSITORY_FILE_FOR_ERRORS = unscramble(toChars(""));
        EXCEPTION_PREFIX = unscramble(toChars(""));
        strings[0] = unscramble(toChars(""));
        strings[1] = unscramble(toChars(""));
        strings[2] = unscramble(toChars(""));
        strings[3] = unscramble(toChars(""));
        strings[4] = unscramble(toChars(""));
        strings[5] = unscramble(toChars(""));
        strings[6] = unscramble(toChars(""));
        strings[7] = unscramble(toChars(""));
        strings[8] = unscramble(toChars(""));
        strings[9] = unscramble(toChars(""));
        strings[10] = unscramble(toChars(""));
        strings[11] = unscramble(toChars(""));
        strings[12] = unscramble(toChars(""));
        strings[13] = unscramble(toChars(""));
        strings[14] = unscramble(toChars(""));
        strings[15] = unscramble(toChars(""));
        strings[16] = unscramble(toChars(""));
        strings[17] = unscramble(toChars(""));
        strings[18] = unscramble(toChars(""));
        strings[19] = unscramble(toChars(""));
        strings[20] = unscramble(toChars(""));
        strings[21] = unscramble(toChars(""));
        strings[22] = unscramble(toChars(""));
        strings[23] = unscramble(toChars(""));
        strings[24] = unscramble(toChars(""));
        strings[25] = unscramble(toChars(""));
        strings[26] = unscramble(toChars(""));
        strings[27] = unscramble(toChars(""));
        strings[28] = unscramble(toChars(""));
        I18nMessage.strings = strings;
        
        LOG = LogFactory.getLog((selfClass == null)
                ? (selfClass = classForName(unscramble(toChars(""))))
                : selfClass);
        I18N_MESSAGE = new I18nMessage();
        
        REPOSITORY_FILES =
            new String[] {
                REPOSITORY_FILE_FOR_MSGS,
                REPOSITORY_FILE_FOR_ERRORS,
                REPOSITORY_FILE_FOR_RESOURCES,
                REPOSITORY_FILE_FOR_MSGS,
                REPOSITORY_FILE_FOR_RESOURCES
                };
    }
    
    /**
     * Builds the instance and loads the default (US) bundles.
     */
    private I18nMessage() {

        if (StoreDB.getInstance().getStoreProfile() == null
  			  || StoreDB.getInstance().getStoreProfile().getLocalization().getLanguage() == null)
        {
            LOG.warn(strings[6]);
        }

        //creates the hashtables
        bundles[TYPE_MESSAGES] = new Hashtable();
        bundles[TYPE_ERRORS] = new Hashtable();
        bundles[TYPE_RESOURCES] = new Hashtable();

        //load the default bundles (US)
        try {
                bundles[TYPE_MESSAGES].put(Locale.US, loadClassBundle(REPOSITORY_FILE_FOR_MSGS, Locale.US));
                bundles[TYPE_ERRORS].put(Locale.US, loadClassBundle(REPOSITORY_FILE_FOR_ERRORS, Locale.US));
                bundles[TYPE_RESOURCES].put(Locale.US, loadClassBundle(REPOSITORY_FILE_FOR_RESOURCES, Locale.US));
                locales[TYPE_MESSAGES] = Locale.US;
                locales[TYPE_ERRORS] = Locale.US;
                locales[TYPE_RESOURCES] = Locale.US;
        } catch (IOException ioe) {
                LOG.error(strings[7], ioe);
        }
    }

    /**
     * Decodes the value for the i18n key.
     *
     * @param key  the key to the i18n value.
     * @return The i18n String that was found for the specified key.
     */
    public final String decode(String key) {

        return decode(key, null);
    }

    /**
     * Decodes the value for the i18n key and get the parameter for
     * each placeholder to the correspondent ID.
     * Note: each parameter should come separated by "|".
     *
     * @param key  the key to the i18n value.
     * @param args  the MessageFormat parameters values.
     * @return The i18n String that was found for the specified key.
     */
    public final String decode(String key, String args) {
        String ret = null;

        ret = getTextMessage(key);
        if (ret.startsWith(MISSING_ID)) {
            return key;
        } else {
            if ((args == null) || (args.length() <= 0)) {
                return ret;
            } else {
                String[] parameters = StringHelper.split(args, '|');

                return getTextMessage(key, parameters);
            }
        }
    }

    /**
     * When called defines which is the default locale for internationalization.
     *
     * @param locale The new Locale.
     */
    public final void setDefaultLocalization(Locale locale) {

        try {
                bundles[TYPE_MESSAGES].put(locale, loadRepositoryBundle(TYPE_MESSAGES, locale));
                locales[TYPE_MESSAGES] = locale;
        } catch (IOException ioe) {
                LOG.fatal(strings[15], ioe);
        } catch (MissingResourceException mre) {
                LOG.warn(strings[17] + locale + strings[23]);
                bundles[TYPE_MESSAGES].put(locale, bundles[TYPE_MESSAGES].get(locales[TYPE_MESSAGES]));
        }

        try {
                bundles[TYPE_ERRORS].put(locale, loadRepositoryBundle(TYPE_ERRORS, locale));
                locales[TYPE_ERRORS] = locale;
        } catch (IOException ioe) {
                LOG.fatal(strings[19], ioe);
        } catch (MissingResourceException mre) {
                LOG.warn(strings[17] + locale + strings[14]);
                bundles[TYPE_ERRORS].put(locale, bundles[TYPE_ERRORS].get(locales[TYPE_ERRORS]));
        }

        try {
                bundles[TYPE_RESOURCES].put(locale, loadRepositoryBundle(TYPE_RESOURCES, locale));
                locales[TYPE_RESOURCES] = locale;
        } catch (IOException ioe) {
                LOG.fatal(strings[22], ioe);
        } catch (MissingResourceException mre) {
                LOG.warn(strings[17] + locale + strings[16]);
                bundles[TYPE_RESOURCES].put(locale, bundles[TYPE_RESOURCES].get(locales[TYPE_RESOURCES]));
        }

        Locale altLocal = getAlternativeLocale();
        if (altLocal == null) {
                return;
        }
        bundles[TYPE_ALT_MESSAGES] = new Hashtable();
        bundles[TYPE_ALT_RESOURCES] = new Hashtable();


        try {
                bundles[TYPE_ALT_MESSAGES].put(altLocal, loadAltBundle(TYPE_ALT_MESSAGES, altLocal));
        } catch (IOException ioe) {
                LOG.fatal(strings[24], ioe);
        } catch (MissingResourceException mre) {
                LOG.warn(strings[18] + altLocal + strings[21]);
        }

        try {
                bundles[TYPE_ALT_RESOURCES].put(altLocal, loadAltBundle(TYPE_ALT_RESOURCES, altLocal));
        } catch (IOException ioe) {
                LOG.fatal(strings[25], ioe);
        } catch (MissingResourceException mre) {
                LOG.warn(strings[18] + altLocal + strings[20]);
        }
    }

    /**
     * This is the method you should use to get an instance of the I18nMessage
     * class.
     */
    public static I18nMessage getInstance() {

        return I18N_MESSAGE;
    }

    private String getBundleString(String key, int type, Locale locale)
    {
        try {
            return ((ResourceBundle)bundles[type].get(locale)).getString(key);
        } catch (Throwable ex) {
            return (strings[9] + key);
        }
    }

    private String formatMessage(String id, String[] args, int type, Locale locale) {
        String result = null;
        if (args == null || args.length == 0) {
                result = ((ResourceBundle)bundles[type].get(locale)).getString(id);
        } else {
                result = MessageFormat.format(getBundleString(id, type, locale), args);
        }
        return result;
    }

    private Locale resolveLocale(Locale locale, int type) {
    
        Locale retLocale = null;
        ResourceBundle result = null;
    
        result = (ResourceBundle)bundles[type].get(locale);
        if (result != null) {
                return result.getLocale();
        }
    
        try {
                bundles[type].put(locale, loadRepositoryBundle(type, locale));
                retLocale = locale;
        } catch (IOException ie) {
                LOG.error(strings[26] + locale.toString(), ie);
                retLocale = locales[type];
        } catch (MissingResourceException mre) {
                LOG.warn(strings[27] + locale.toString());
                bundles[type].put(locale, bundles[type].get(Locale.US));
                retLocale = locale;
        }
    
        return retLocale;
    }
    
    private ResourceBundle loadRepositoryBundle(int type, Locale locale) throws IOException
    {
        ResourceBundle defaultBundle = null;
        String fullFileName = ResourceLocator.getResourceLocation() + REPOSITORY_PATH + REPOSITORY_FILES[type];
        defaultBundle = (ResourceBundle) bundles[type].get(locales[type]);
        return new UTF8PropertyResourceBundle(fullFileName, locale, defaultBundle);
    }
    
    private ResourceBundle loadAltBundle(int type, Locale locale) throws IOException
    {
        try {
            String fullFileName = ResourceLocator.getResourceLocation() + REPOSITORY_PATH
                    + REPOSITORY_FILES[type] + strings[28];
            return new UTF8PropertyResourceBundle(fullFileName, locale, false, false);
        } catch (MissingResourceException mre) {
            String fullFileName = ResourceLocator.getResourceLocation() + REPOSITORY_PATH
                    + REPOSITORY_FILES[type];
            return new UTF8PropertyResourceBundle(fullFileName, locale, false, false);
        }
    }
    
    private ResourceBundle loadClassBundle(String className, Locale locale) throws IOException
    {
        return new UTF8PropertyResourceBundle(className, locale, getClass());
    }
    
    /**
     * Returns the String that was found in the i18n repository file
     * for the specified key and locale.
     *
     * @param key  the key to the i18n value.
     * @param locale  the Locale.
     * @return The i18n String that was found for the specified key and locale.
     */
    public final String getTextMessage(String key, Locale locale)
    {
        return getBundleString(key, TYPE_MESSAGES, resolveLocale(locale, TYPE_MESSAGES));
    }
    
    /**
     * Returns the String that was found in the i18n repository file
     * for the specified key and default locale.
     *
     * @param key  the key to the i18n value.
     * @return The i18n String that was found for the specified key and locale.
     */
    public final String getTextMessage(String key) {
        return getBundleString(key, TYPE_MESSAGES, locales[TYPE_MESSAGES]);
    }
    
    /**
     * Returns the error message that was found in the i18n repository file
     * for the specified key and locale.
     *
     * @param key  the key to the i18n value.
     * @param locale  the Locale.
     * @return The i18n String that was found for the specified key and locale.
     */
    public final String getErrorMessage(String key, Locale locale)
    {
        key = EXCEPTION_PREFIX + key;
        return getBundleString(key, TYPE_ERRORS, resolveLocale(locale, TYPE_ERRORS));
    }
    
    /**
     * Returns the error message that was found in the i18n repository file
     * for the specified key and default locale.
     *
     * @param key  the key to the i18n value.
     * @return The i18n String that was found for the specified key and locale.
     */
    public final String getErrorMessage(String key) {
        key = EXCEPTION_PREFIX + key;
        return getBundleString(key, TYPE_ERRORS, locales[TYPE_ERRORS]);
    }
    
    /**
     * Returns the String that was found in the i18n repository file
     * for the specified resource key and locale.
     *
     * @param key  the key to the i18n value
     * @param locale  the Locale.
     * @return The i18n String that was found for the specified key and locale.
     */
    public final String getResourceMessage(String key, Locale locale) {

        return getBundleString(key, TYPE_RESOURCES, resolveLocale(locale, TYPE_RESOURCES));
    }
    
    /**
     * Returns the String that was found in the i18n repository file
     * for the specified resource key and default locale.
     *
     * @param key  the key to the i18n value
     * @return The i18n String that was found for the specified key and locale.
     */
    public final String getResourceMessage(String key) {

        return getBundleString(key, TYPE_RESOURCES, locales[TYPE_RESOURCES]);
    }
    
    /**
     * Returns the String that was found in the i18n repository file
     * for the specified key and locale.
     *
     * @param key  the key to the i18n value.
     * @param parameters the MessageFormat parameter.
     * @param locale  the Locale.
     * @return The i18n String that was found for the specified key and locale.
     */
    public final String getTextMessage(String key, Object[]  parameters, Locale locale) {

            return MessageFormat.format(getBundleString(key, TYPE_MESSAGES, resolveLocale(locale, TYPE_MESSAGES)), parameters);
    }
    
    /**
     * Returns the String that was found in the i18n repository file
     * for the specified key and default locale.
     *
     * @param key  the key to the i18n value.
     * @param parameters the MessageFormat parameter.
     * @return The i18n String that was found for the specified key and locale.
     */
    public final String getTextMessage(String key, Object[]  parameters) {

            return MessageFormat.format(getBundleString(key, TYPE_MESSAGES, locales[TYPE_MESSAGES]), parameters);
    }
    
    /**
     * Returns the error message that was found in the i18n repository file
     * for the specified key and locale.
     *
     * @param key  the key to the i18n value.
     * @param parameters the MessageFormat parameter.
     * @param locale  the Locale.
     * @return The i18n String that was found for the specified key and locale.
     */
    public final String getErrorMessage(String key, Object[] parameters, Locale locale) {
        
        String result = MessageFormat.format(getBundleString(EXCEPTION_PREFIX + key, TYPE_ERRORS, resolveLocale(locale, TYPE_ERRORS)), parameters);

        if ( RecoverableException.counter  != 0) {
                recoverableErrors++;
        }
        return result;
    }
    
    /**
     * Returns the error message that was found in the i18n repository file
     * for the specified key and default locale.
     *
     * @param key  the key to the i18n value.
     * @param parameters the MessageFormat parameter.
     * @return The i18n String that was found for the specified key and locale.
     */
    public final String getErrorMessage(String key, Object[] parameters) {
            return MessageFormat.format(getBundleString(EXCEPTION_PREFIX + key, TYPE_ERRORS, locales[TYPE_ERRORS]), parameters);
    }
    
    /**
     * Returns the String that was found in the i18n repository file
     * for the specified resource key and locale.
     *
     * @param key  the key to the i18n value
     * @param parameters the MessageFormat parameter.
     * @param locale  the Locale.
     * @return The i18n String that was found for the specified key and locale.
     */
    public final String getResourceMessage(String key, Object[] parameters, Locale locale) {

            return MessageFormat.format(getBundleString(key, TYPE_RESOURCES, resolveLocale(locale, TYPE_RESOURCES)), parameters);
    }
    
    /**
     * Returns the String that was found in the i18n repository file
     * for the specified resource key and default locale.
     *
     * @param key  the key to the i18n value
     * @param parameters the MessageFormat parameter.
     * @return The i18n String that was found for the specified key and locale.
     */
    public final String getResourceMessage(String key, Object[] parameters) {

        return MessageFormat.format(getBundleString(key, TYPE_RESOURCES, locales[TYPE_RESOURCES]), parameters);
    }
    
    /**
     * Return the application's local message value for the given key
     * or the key if there is none.
     *
     * @param key
     * @param args
     * @return the local message value for the given key
     *         or the key if there is none
     */
    public static String getLocalMsg(String key, String[] args) {

        String ret = null;
        
        assertLocalMsgs();
        
        if (localMsgs == null) {
            return key;
        }
        
        try {
            ret = localMsgs.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        
        if (ret == null) {
            return key;
        }
        
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] != null) {
                    args[i] = args[i].replaceAll(strings[8], "");
                }
                if (recoverableErrors != 0) {
                    break;
                }
            }
        }
        
        return MessageFormat.format(ret, args);
    }
    
    /**
     * Return the application's alternative local message value for the given key
     * or the key if there is none.
     *
     * @param key
     * @param arguments
     * @return the alternative local message value for the given key
     *         or the key if there is none
     */
    public static String getAltLocalMsg(String key, String[] arguments) {
        String ret = null;
        
        Locale altLocal = getAlternativeLocale();
        if (altLocal == null) {
            return key;
        }
        
        assertAltLocalMsgs();
        
        if (altLocalMsgs == null) {
            return key;
        }
        
        try {
            ret = altLocalMsgs.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        
        if (ret == null) {
            return key;
        }
        
        if (arguments != null) {
            for (int i = 0; i < arguments.length; i++) {
                if (arguments[i] != null) {
                    arguments[i] = arguments[i].replaceAll(strings[8], "");
                }
                if (recoverableErrors != 0) {
                    break;
                }
            }
        }

        return MessageFormat.format(ret, arguments);
    }
    
    private static void assertLocalMsgs() {
        
        if (localMsgs == null) {
            String localMsgPath = null;
            Locale locale = null;
            try {
                localMsgPath = ResourceLocator.getResourceLocation() + strings[4];
                locale = StoreDB.getInstance().getStoreProfile().getLocalization().getLocale();
                localMsgs = new UTF8PropertyResourceBundle(localMsgPath, locale);
            } catch (MissingResourceException ex) {
                LOG.warn(strings[0] + localMsgPath + strings[1], ex);
            } catch (IOException ie) {
                LOG.warn(strings[2] + localMsgPath
                        + strings[5] + locale + "", ie);
            }
        }
    }
    
    private static void assertAltLocalMsgs() {
        
        if (altLocalMsgs == null) {
            String altLocalMsgPath = null;
            Locale altLocale = null;
            try {
                altLocale = getAlternativeLocale();
                altLocalMsgPath = ResourceLocator.getResourceLocation() + strings[3];
                altLocalMsgs = new UTF8PropertyResourceBundle(altLocalMsgPath, altLocale);
                return;
            } catch (MissingResourceException ex) {
            } catch (Throwable t) {
                LOG.warn(strings[2] + altLocalMsgPath
                        + strings[5] + altLocale + "", t);
                return;
            }
            
            try {
                altLocalMsgPath = ResourceLocator.getResourceLocation() + strings[4];
                altLocalMsgs = new UTF8PropertyResourceBundle(altLocalMsgPath, altLocale);
            } catch (MissingResourceException ex) {
                LOG.warn(strings[0] + altLocalMsgPath + strings[1], ex);
            } catch (IOException ie) {
                LOG.warn(strings[2] + altLocalMsgPath
                        + strings[5] + altLocale + "", ie);
            }
        }
  }
    /**
     * Returns the alternative locale built from the configured language
     * and the store's country and variant, or null if either is missing.
     *
     * @return AlternativeLocale the alternative locale
     */
    public static Locale getAlternativeLocale() {

        String language = StoreDB.getInstance()
                      .getConfig()
                      .getParameterIngnoreCase(strings[12], strings[13]);

        if (language == null) {
            return null;
        }

  	    String country = StoreDB.getInstance().getStoreProfile().getLocalization().getCountryId();
            if (country == null) {
                return null;
            }

        String variant = StoreDB.getInstance().getStoreProfile().getLocalization().getVariant();
            if (variant == null || variant.length() == 0) {
                return new Locale(language, country);
            } else {
                    return new Locale(language, country, variant);
            }
    }

    public String getI18nMessage(int type, String i18nString, String[] params) {
        String result = null;

        try {
            switch (type) {
                case SYSTEM_MESSAGE:
                   result = formatMessage(i18nString, params, TYPE_MESSAGES, locales[TYPE_MESSAGES]);
                   break;

                case ALT_SYSTEM_MESSAGE:
                   Locale altLoc = getAlternativeLocale();
                   if ( altLoc == null) {
                           result = i18nString;
                   } else {
                           result = formatMessage(i18nString, params, TYPE_ALT_MESSAGES, altLoc);
                   }
                   break;

                case LOCAL_MESSAGE:
                   result = getLocalMsg(i18nString, params);
                   break;

                case ALT_LOCAL_MESSAGE:
                   altLoc = getAlternativeLocale();
                   if (altLoc == null) {
                           result = i18nString;
                   } else {
                           result = getAltLocalMsg(i18nString, params);
                   }
                   break;

                case SYSTEM_RESOURCE:
                   result = formatMessage(i18nString, params, TYPE_RESOURCES, locales[TYPE_RESOURCES]);
                   break;

                case ALT_SYSTEM_RESOURCE:
                   altLoc = getAlternativeLocale();
                   if (altLoc == null) {
                           result = i18nString;
                   } else {
                           result = formatMessage(i18nString, params, TYPE_ALT_RESOURCES, altLoc);
                   }
                   break;

                default:
                   LOG.warn(strings[10] + type + strings[11]);
                   result = i18nString;
            }
        } catch (Throwable ex) {
                result = i18nString;
        }
        return result;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    
	private static char[] toChars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) {
			c[0] = (char)(int)((int)c[0]^0x37);
		}
		return c;
	}

	private static String unscramble(char[] value) {
		int i = 0;
		for (int n = value.length; i < n; i++) {
			int byteKey = 55;
			switch (i % 5) {
			case 0:
				byteKey = 36;
				break;
			case 1:
				byteKey = 23;
				break;
			case 2:
				byteKey = 61;
				break;
			case 3:
				byteKey = 23;
				break;
			}
			value[i] = (char)(int)((int)value[i]^byteKey);
		}
		return (new String(value)).intern();
	}
}
