/*
 * Reads version details once, when the class is initialised, from the pos-version resource bundle
 * in the class's own package, and exposes them through static getters. load fills the string
 * fields through get. initValues then derives the numeric version id and build number from the
 * version number. If the bundle cannot be loaded, the error is printed, the string fields stay
 * null and both numbers stay 0.
 */
package com.selsavia.arch.loader;

import com.selsavia.arch.config.StoreDB;

import java.util.ResourceBundle;

/**
 * Version and runtime details read from the pos-version resource bundle.
 */
public final class Version
{
    private static ResourceBundle versionDetails = null;
    private static final String VERSION_FILE_NAME = "pos-version";

    private static String versionName = null;
    private static String versionNumber = null;
    private static String buildDate = null;
    private static int versionId = 0;
    private static int buildNumber = 0;
    private static String jvmVersion = null;
    private static String jvmVendor = null;
    private static String osName = null;
    private static String osVersion = null;

    static
    {
        load();
        initValues();
    }

    private Version()
    {
        super();
    }

    public static String getVersionName()
    {
        return Version.versionName;
    }

    public static String getVersionNumber()
    {
        return Version.versionNumber;
    }

    public static int getVersionId()
    {
        return Version.versionId;
    }

    public static int getBuildNumber()
    {
        return Version.buildNumber;
    }

    public static String getBuildDate()
    {
        return Version.buildDate;
    }

    public static String getOSName()
    {
        return Version.osName;
    }

    public static String getOSVersion()
    {
        return Version.osVersion;
    }

    public static String getJVMVersion()
    {
        return Version.jvmVersion;
    }

    public static String getJVMVendor()
    {
        return Version.jvmVendor;
    }

    public static String getStoreDbSeqNumber() {
        return StoreDB.getInstance().getStoreDBSeqNumber();
    }

    private static void load()
    {
        //Leo el archivo con los detalles de la versión.
        String bundleName = Version.class.getName().substring(0, Version.class.getName().lastIndexOf("."));
        // The bundle name is the package name plus the file name, for example
        // com.selsavia.arch.loader.pos-version.
        try
        {
            versionDetails = ResourceBundle.getBundle(bundleName + "." + VERSION_FILE_NAME);
            versionName = get("version.name");
            versionNumber = get("version.number");
            buildDate = get("build.date");
            jvmVersion = get("java.vm.version");
            jvmVendor = get("java.vm.vendor");
            osName = get("os.name");
            osVersion = get("os.version");
        }
        catch (Throwable e)
        {e.printStackTrace();}
        // Cleared whether or not loading succeeded, so get and isDevelopment can only be used
        // while load runs.
        versionDetails = null;
    }

    /**
     * Splits versionNumber at the first '-' after its first character. Digits before the split
     * form versionId, digits after it form buildNumber, and other characters are dropped. For
     * "3.1.2-45" this gives versionId 312 and buildNumber 45. A value with no digits, such as
     * "N/A", leaves both at 0.
     */
    private static void initValues()
    {
        int pos = 0;
        if (versionNumber != null && !versionNumber.equals(""))
        {
            StringBuffer id = new StringBuffer();
            // The do-while always reads the first character, so a leading '-' does not end the
            // first part.
            do
            {
                char key = versionNumber.charAt(pos);
                if (Character.isDigit(key))
                {id.append(key);}
                pos++;
            }while(pos < versionNumber.length() && versionNumber.charAt(pos) != '-');
            if (id.length() > 0)
            {versionId = Integer.parseInt(id.toString());}

            StringBuffer build = new StringBuffer();
            while(pos < versionNumber.length())
            {
                char key = versionNumber.charAt(pos);
                if (Character.isDigit(key))
                {build.append(key);}
                pos++;
            }
            if (build.length() > 0)
            {buildNumber = Integer.parseInt(build.toString());}
        }
    }

    private static boolean isDevelopment()
    {
        String type = versionDetails.getString("resource.type");
        return type != null && type.equals("DEVELOPMENT");
    }

    /**
     * Returns the bundle value. Only in a DEVELOPMENT bundle, and only when the value is blank, it
     * falls back to the JVM system property with the same key. A result that is still blank
     * becomes "N/A", and any exception, such as a missing key, gives "ERROR".
     */
    private static String get(String key)
    {
        try
        {
            String str = null;
            str = versionDetails.getString(key);
            if ((str == null || str.trim().length() == 0) && isDevelopment())
            {
                str = System.getProperty(key);
            }
            return str == null || str.trim().length() == 0 ? "N/A" : str;
        }
        catch (Exception e)
        {
            return "ERROR";
        }
    }
}
