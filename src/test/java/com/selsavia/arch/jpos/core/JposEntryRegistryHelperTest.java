package com.selsavia.arch.jpos.core;

import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Test;

/**
 * The wrappers register their logical name through JposEntryRegistryHelper, which looks its logger's class up
 * by a hidden name ("" here): the registering stops there, while the class initialises.
 */
public class JposEntryRegistryHelperTest {

    @Test
    public void registeringALogicalNameStopsAtTheHiddenLoggerClassName() {
        try {
            JposEntryRegistryHelper.handleRegistryEntry("VirtualDrawer", "com.selsavia.drivers.virtual.CashDrawerService", new HashMap());
            fail("JposEntryRegistryHelper initialised");
        } catch (LinkageError expected) {
            // Class.forName("") found no class
        }
    }
}
