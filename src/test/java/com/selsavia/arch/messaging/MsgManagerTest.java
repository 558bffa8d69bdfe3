package com.selsavia.arch.messaging;

import junit.framework.TestCase;

/**
 * MsgManager looks its logger's class up by a hidden name, which reads "": the messaging job
 * stops there, while the class initialises.
 */
public class MsgManagerTest extends TestCase {

    public void testMessagingStopsAtTheHiddenLoggerClassName() throws Exception {
        try {
            MsgManager.subscribeResource("POS0001");
            fail("MsgManager initialised");
        } catch (NoClassDefFoundError expected) {
            // Class.forName("") found no class
        }
    }
}
