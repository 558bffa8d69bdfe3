/*
 * Keeps one process-wide Properties table for the security editor, filled once when the class
 * loads. The locale defaults are set first, and then the file that FileHelper.checkPath finds for
 * secEditor.properties is loaded over them. Callers read values only through the static
 * getProperty, which returns null for any key that is absent.
 */
package com.selsavia.utils.security;

import com.selsavia.arch.util.types.FileHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EditorProperties {
    private Properties properties = new Properties();

    private static final Log LOG = LogFactory.getLog(EditorProperties.class);

    private static final EditorProperties INSTANCE = new EditorProperties();

    private EditorProperties() {
        properties.setProperty("locale.language", "en");
        properties.setProperty("locale.country", "US");

        try {
            String fileName = FileHelper.checkPath(EditorProperties.class,
                    "secEditor.properties");
            try (FileInputStream in = new FileInputStream(fileName)) {
                properties.load(in);
            }
        } catch (IOException error) {
            LOG.error("Error loading properties, default will be used", error);
            // level.default is set here only when loading fails, so if the file loads but lacks
            // that key, getProperty("level.default") returns null.
            properties.setProperty("level.default", "86");
        }
    }

    public static String getProperty(String key) {
        return INSTANCE.properties.getProperty(key);
    }
}
