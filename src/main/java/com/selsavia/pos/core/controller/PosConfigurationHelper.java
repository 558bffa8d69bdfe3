package com.selsavia.pos.core.controller;

import com.selsavia.arch.loader.CommandLineRequest;
import com.selsavia.arch.loader.DatabaseLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads the POS configuration from the store database folder already in use.
 */
public final class PosConfigurationHelper {

    private static final Log LOG = LogFactory.getLog(PosConfigurationHelper.class);

    private PosConfigurationHelper() {
    }

    /**
     * Loads the parts named by the bits of the code, as DatabaseLoader.load reads them; false when
     * a part could not be loaded.
     */
    public static boolean load(int code) {
        try {
            return new DatabaseLoader(new CommandLineRequest(new String[0])).load(code);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            return false;
        }
    }
}
