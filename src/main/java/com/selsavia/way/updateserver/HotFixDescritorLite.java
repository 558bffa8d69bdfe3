package com.selsavia.way.updateserver;

import com.selsavia.arch.util.utf.UTF8Properties;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class used to read the DESCRIPTOR file from the update package. It will contain information that
 * will be used in the update process.
 */
public class HotFixDescritorLite extends UTF8Properties {
    /**
     * Name of the entry in the file that indicates the version of the hotfix.
     */
    private static final String HOT_FIX_VERSION = decode(toChars(""));

    /**
     * Name of the entry in the file that indicates the date this hotfix was created.
     */
    private static final String DATE = decode(toChars(""));

    /**
     * Name of the entry in the file that indicates the pos version this hotfix applies to.
     */
    private static final String APPLY_TO = decode(toChars(""));

    /**
     * Name of the entry in the file that indicates other hotfixes this one requires.
     */
    private static final String REQUIRE = decode(toChars(""));

    /**
     * Value for the TYPE entry that marks a roll-back package.
     */
    private static final String TYPE_ROLL_BACK = decode(toChars(""));

    /**
     * Name of the entry in the file that indicates the name of the java class that will be called to run code after the
     * replacement of the files.
     */
    private static final String RUN_AFTER = decode(toChars(""));

    /**
     * Name of the entry in the file that indicates the type of this hotfix. It can be either TYPE_HOT_FIX or
     * TYPE_ROLL_BACK.
     */
    private static final String TYPE = decode(toChars(""));

    /**
     * Value for the TYPE entry that marks a hot fix. Used when no type is given.
     */
    private static final String TYPE_HOT_FIX = decode(toChars(""));

    /**
     * Name of the entry in the file that indicates the name of the java class that will be called to run code before
     * the replacement of the files.
     */
    private static final String RUN_BEFORE = decode(toChars(""));

    /**
     * [0]: default value for the date entry if it's not present in the descriptor.
     * [1]: separator of the required hotfixes list.
     */
    private static final String[] constants = {
            decode(toChars("")),
            decode(toChars(""))
        };

    /**
     * Constructor. Stream used to load this object.
     * 
     * @param inputStream the stream used to load the properties. It is closed afterwards.
     * @throws IOException in case of failure reading the stream.
     */
    public HotFixDescritorLite(InputStream inputStream) throws IOException {
        try {
            // Read the descriptor file to extract information of the hotfix.
            load(inputStream);
        }
        finally {
            inputStream.close();
        }

        verifyIntegrity();
    }

    /**
     * Integrity check of the hotfix. Currently performs no verification.
     */
    private void verifyIntegrity() {
    }

    /**
     * @return a string containing the hot fix number.
     */
    public String getHotFixVersion() {
        return this.getProperty(HOT_FIX_VERSION);
    }

    /**
     * @return name of the java class to be called before the application of the update package.
     */
    public String getClassNameToRunBefore() {
        return this.getProperty(RUN_BEFORE);
    }

    /**
     * @return name of the java class to be called after the application of the update package.
     */
    public String getClassNameToRunAfter() {
        return this.getProperty(RUN_AFTER);
    }

    /**
     * @return the version of the POS this patch applies to.
     */
    public String getApplyTo() {
        return this.getProperty(APPLY_TO);
    }

    /**
     * @return the type of the package. TYPE_HOT_FIX will be returned if no type is specified.
     */
    public String getType() {
        return this.getProperty(TYPE, TYPE_HOT_FIX);
    }

    /**
     * @return a String containing the date the package was created, if available. A default value is returned
     *         otherwise.
     */
    public String getDate() {
        return this.getProperty(DATE, constants[0]);
    }

    /**
     * @return true if the package type is TYPE_ROLL_BACK.
     */
    public boolean isRollBack() {
        return this.getType().equals(TYPE_ROLL_BACK);
    }

    /**
     * @return a list with the required hot fixes.
     */
    public String[] getRequirements() {
        String require = this.getProperty(REQUIRE);
        return require.split(constants[1]);
    }

    private static char[] toChars(String st) {
        char[] dta = st.toCharArray();

        if(dta.length == 1)
            dta[0] ^= 0x2b;
        
        return dta;
    }

    private static String decode(char[] dta) {
        // Each character is XOR-masked with a key that repeats every five positions.
        for(int m = 0, k = dta.length; m < k; ++m) {
            int key;

            switch (m % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 43;
                    break;
            }

            dta[m] ^= key;
        }

        return new String(dta).intern();
    }
}
