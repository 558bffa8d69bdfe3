package com.selsavia.way.updateserver;

/**
 * Interface containing constants for update process.
 */
public interface IUpdateConstants {
    /**
     * Default port of the update server.
     */
    public static final int DEFAULT_PORT = 48525;

    /**
     * Command used to request a full update package.
     */
    public static final String COMMAND_GET_ALL = "getAll";

    /**
     * Command used to request hot fixes.
     */
    public static final String COMMAND_GET_HOT_FIX = "getHotFix";

    /**
     * Code for a simple client request.
     */
    public static final char MESSAGE_REQUEST = '1';

    /**
     * Code for a single file being transmitted.
     */
    public static final char MESSAGE_FILE = '2';

    /**
     * Code for errors.
     */
    public static final char MESSAGE_ERROR = '3';

    /**
     * Code for no update package being available.
     */
    public static final char MESSAGE_NO_FIX_AVAILABLE = '4';

    /**
     * Code for sending a number of files.
     */
    public static final char MESSAGE_MULTIPLE_FILES = '5';
}
