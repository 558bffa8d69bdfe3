/*
 * Converts Java strings to and from UTF-8 byte arrays by charset name; if the encoding is
 * unsupported, each method logs a fatal message and returns null.
 */
package com.selsavia.arch.util.utf;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UTF8Converter {

    public static int state;

    private static final Log LOG = LogFactory.getLog(UTF8Converter.class);

    public static final byte[] stringToUTF8(String str) {
        try {
            // A null string becomes an empty array, so null comes back only when encoding fails.
            return ((str != null) ? str.getBytes("UTF-8") : new byte[0]);
        } catch (UnsupportedEncodingException e) {
            LOG.fatal("This computer does not support UTF8!!!", e);
            return null;
        }
    }

    public static final String utf8ToString(byte[] utf8) {
        // Null input is returned as null here, unlike stringToUTF8, which turns null into an empty
        // array.
        if (utf8 == null) {
            return null;
        }
        try {
            return new String(utf8, "UTF-8");
        } catch (UnsupportedEncodingException exc) {
            LOG.fatal("This computer does not support UTF8!!!", exc);
            return null;
        }
    }

    public static final String utf8ToString(byte[] utf8, int offset, int length) {
        try {
            // Decodes only length bytes starting at offset, e.g. offset 2 and length 3 read
            // indexes 2 to 4.
            return new String(utf8, offset, length, "UTF-8");
        } catch (UnsupportedEncodingException exc) {
            LOG.fatal("This computer does not support UTF8!!!", exc);
            return null;
        }
    }
}
