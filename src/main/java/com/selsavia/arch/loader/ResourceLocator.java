package com.selsavia.arch.loader;

import com.selsavia.arch.config.StoreDB;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class encapsulates where all the resources associated to the atomic pos
 * application are located.
 */
public class ResourceLocator {

    static Class pathFinderClass;

    private static final Log LOG = LogFactory.getLog(pathFinderClass == null ? (pathFinderClass = classForName(decode(encode("")))) : pathFinderClass);
    private static final String
            DOT = "",

    /**
     * Key used to obtain the build properties
     */
    BUILD_PROPERTY_KEY = decode(encode("")),
    /**
     * Name of the properties file used during build-time
     */
    BUILD_PROPERTY_FILE = decode(encode("")),
    PARAMETER_GROUP = decode(encode("")),
    PARAMETER_SCOPE = decode(encode("")),
    NEWPOS = decode(encode("")),
    RESOURCE_FOLDER = decode(encode("")),
    /**
     * key used for get base out path from database
     */
    KEY_BASE_OUT_PATH = decode(encode("")),
    /**
     * log string
     */
    MESSAGE_LOCATION = decode(encode(""));


    /**
     * Relative path inside any of the other resource's locations
     */
    private static final String ATOMIC_RESOURCES_LOCATION = File.separator + decode(encode("")) + File.separator + decode(encode("")) + File.separator;

    /**
     * Default location of the resources, relative to the working directory.
     */
    private static final String DEFAULT_LOCATION_FOR_PRODUCTION_APPLICATION = DOT + File.separator + ATOMIC_RESOURCES_LOCATION;

    /**
     * resourceLocation
     */
    private static String resourceLocation = null;

    private static String baseOutPath = null;


    private ResourceLocator() {
    }

    private static String getBuildResourcesLocation() {
        // the build properties file wins over the system property
        String location = null;

        if (new File(BUILD_PROPERTY_FILE).exists()) {
            location = readBuildProperties();
        } else {
            location = System.getProperty(BUILD_PROPERTY_KEY);
        }

        return location;
    }

    public static boolean isDevelopmentEnvironment() {
        return getBuildResourcesLocation() == null ? true : false;
    }

    /**
     * Sets the resource location once; later calls are ignored.
     *
     * @param location the resource location to use
     */
    public static void setResourceLocation(String location) {
        if (resourceLocation == null) {
            resourceLocation = location;
        }
    }

    /**
     * Returns the location where the atomic resources are located.
     * 
     * @return the resource location
     */
    public static String getResourceLocation() {
        if (resourceLocation == null) {
            String tmpbuildResourcesLocation = getBuildResourcesLocation(); // look for the build properties
            if (tmpbuildResourcesLocation == null) {
                if (new File(DEFAULT_LOCATION_FOR_PRODUCTION_APPLICATION).exists()) {
                    resourceLocation = DEFAULT_LOCATION_FOR_PRODUCTION_APPLICATION;
                } else {
                    // that location didn't exist, then we must be on development time
                    resourceLocation = new File(DOT).getAbsolutePath() + File.separator + (newPosClass == null ? (newPosClass = classForName(NEWPOS)) : newPosClass).getPackage().getName().replace('.', File.separatorChar) + ATOMIC_RESOURCES_LOCATION + RESOURCE_FOLDER + File.separator;
                }
            } else {
                resourceLocation = tmpbuildResourcesLocation;
            }

        }
        return resourceLocation;
    }

    private static String readBuildProperties() {
        Properties prop = null;
        FileInputStream is = null;
        try {
            prop = new Properties();
            is = new FileInputStream(BUILD_PROPERTY_FILE);
            prop.load(is);
        } catch (Exception e) {
            LOG.fatal(MESSAGE_LOCATION, e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return prop == null ? null : prop.getProperty(BUILD_PROPERTY_KEY);
    }

    public static String getBaseOutPath() {

        if (baseOutPath == null) {
            baseOutPath = StoreDB.getInstance().getConfig().getParameter(KEY_BASE_OUT_PATH, PARAMETER_GROUP, PARAMETER_SCOPE);
        }

        return baseOutPath;
    }

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[] encode(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 16;
        }
        return chars;
    }

    private static String decode(char chars[]) {
        char result[] = chars;
        int length = result.length;
        for (int index = 0; length > index; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 29;
                    break;

                case 1:
                    key = 26;
                    break;

                case 2:
                    key = 27;
                    break;

                case 3:
                    key = 75;
                    break;

                default:
                    key = 16;
                    break;
            }
            result[index] = (char) (result[index] ^ key);
        }
        return new String(result).intern();
    }

    static Class newPosClass;
}
