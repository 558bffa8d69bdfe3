package com.selsavia.arch.loader;

import com.selsavia.arch.config.StoreDB;

import java.util.ResourceBundle;

/**
 * This class is a monitor of the status of the application, from which user can abstract the metadata information of
 * the application.
 */
public final class VersionInfo {

    /**
     * this constructor must not be used
     */
    private VersionInfo() {

    }
    private static ResourceBundle versionDetails = null;

    // Name of the ResourceBundle file
    private static final String VERSION_FILE_NAME = decode(encode(""));

    private static String versionName = null;
    private static String versionNumber = null;
    private static String buildDate = null;
    private static long versionId = 0;
    private static int buildNumber = 0;
    private static String jvmVersion = null;
    private static String jvmVendor = null;
    private static String osName = null;
    private static String osVersion = null;
    static {
        load();
        initValues();
    }


    /**
     * @return the version name of the deployed omega
     */
    public static String getVersionName() {
        return VersionInfo.versionName;
    }

    /**
     * @return the version number of the deployed omega
     */
    public static String getVersionNumber() {
        return VersionInfo.versionNumber;
    }


    static void updateVersionNumber(String newVersion) {
        VersionInfo.versionNumber = newVersion;
    }

    /**
     * @return the version id of the deployed omega
     */
    public static long getVersionId() {
        return VersionInfo.versionId;
    }

    /**
     * @return the build number of the deployed omega
     */
    public static int getBuildNumber() {
        return VersionInfo.buildNumber;
    }

    /**
     * @return the build date of the deployed omega
     */
    public static String getBuildDate() {
        return VersionInfo.buildDate;
    }

    /**
     * @return this omega's OS name
     */
    public static String getOSName() {
        return VersionInfo.osName;
    }

    /**
     * @return this omega's OS version
     */
    public static String getOSVersion() {
        return VersionInfo.osVersion;
    }

    /**
     * @return this omega's JVM version
     */
    public static String getJVMVersion() {
        return VersionInfo.jvmVersion;
    }

    /**
     * @return this omega's JVM vendor name
     */
    public static String getJVMVendor() {
        return VersionInfo.jvmVendor;
    }

    /**
     * @return the seq number of the StoreDB
     */
    public static String getStoreDbSeqNumber() {
        return StoreDB.getInstance().getStoreDBSeqNumber();
    }

    /**
     * Inform information about the system.
     */
    private static void load() {
        // Obtain the ResourceBundle dinamically
        String bundleName = (versionClass == null ? (versionClass = classForName(decode(encode("")))) : versionClass).getName().substring(0, ((versionClass == null ? (versionClass = classForName(decode(encode("")))) : versionClass).getName())
                .lastIndexOf(""));
        try {
            versionDetails = ResourceBundle.getBundle(bundleName + "" + VERSION_FILE_NAME);
            versionName = get(decode(encode("")));
            versionNumber = get(decode(encode("")));
            buildDate = get(decode(encode("")));
            jvmVersion = get(decode(encode("")));
            jvmVendor = get(decode(encode("")));
            osName = get(decode(encode("")));
            osVersion = get(decode(encode("")));
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            versionDetails = null;
        }
    }

    /**
     * init values based on the attribute versionNumber
     */
    private static void initValues() {
        if (versionNumber == null || versionNumber.equals("")) {
            return;
        }

        int i = 0;

        StringBuffer sb = new StringBuffer();
        do {
            char c = versionNumber.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
            }
            i++;
        }
        while (i < versionNumber.length() && versionNumber.charAt(i) != '-');
        if (sb.length() > 0) {
            versionId = Long.parseLong(sb.toString());
        }

        sb = new StringBuffer();
        for (; i < versionNumber.length(); i++) {
            char c = versionNumber.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }

        if (sb.length() > 0) {
            buildNumber = Integer.parseInt(sb.toString());
        }
    }

    /**
     * Returns whether the version details mark the current omega as a development build.
     *
     * @return true if this set property tells us that is currently on development environment.
     */
    private static boolean isDevelopment() {
        String value = versionDetails.getString(decode(encode("")));
        return value != null && value.equals(decode(encode("")));
    }

    /**
     * @param key the string used to map the desired wanted value
     * @return the desired value according to key, or the system property if on dev mode; if <code>key</code> were an invalid one,
     * or no value is found, returns a fallback text.
     */
    private static String get(String key) {
        Object obj = null;
        try {
            obj = versionDetails.getString(key);
            if (obj == null || ((String)obj).trim().length() == 0) {
                if (isDevelopment()) {
                    obj = System.getProperty(key);
                }
            }
        } catch (Exception e) {
            return decode(encode(""));
        }
        return obj == null || ((String)obj).trim().length() == 0 ? decode(encode("")) : (String)obj;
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
        if(chars.length == 1)
        {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    private static String decode(char chars[]) {
            char result[] = chars;
            int length = result.length;
            for(int index = 0; length > index; index++)
            {
                int key;
                switch(index % 5)
                {
                default:
                    key = 78;
                    break;

                case 0:
                    key = 109;
                    break;

                case 1:
                    key = 89;
                    break;

                case 2:
                    key = 48;
                    break;

                case 3:
                    key = 118;
                    break;
                }
                result[index] ^= key;
            }

            return (new String(result)).intern();
        }

        static Class versionClass;
}
