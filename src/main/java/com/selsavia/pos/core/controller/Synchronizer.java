package com.selsavia.pos.core.controller;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.pos.core.CoreEntityHelper;

/**
 * Brings the till up to date before it opens; false stops the services.
 */
final class Synchronizer {

    /** How long the event log may take to reach the WAY station, in milliseconds. */
    private static final long TIMEOUT = 20000;

    private Synchronizer() {
    }

    /** The event log is written through to the WAY station. */
    static boolean syncPOS(IRegister register) {
        return CoreEntityHelper.synchronizeToWS(TIMEOUT);
    }

    /** The register takes the fiscal printer's counters, then the event log goes to the WAY station. */
    static boolean syncFiscalPrinter(IRegister register) {
        register.synchronizeFromFiscalPrinter();
        return syncPOS(register);
    }
}
