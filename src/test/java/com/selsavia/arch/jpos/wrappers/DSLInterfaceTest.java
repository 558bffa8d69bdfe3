package com.selsavia.arch.jpos.wrappers;

import static org.junit.Assert.fail;

import com.selsavia.arch.messaging.MsgManager;
import com.selsavia.drivers.NewPOSDriverMgr;

import org.junit.Test;

/**
 * DSLInterface sends its commands to the driver host (NewPOSDriverMgr) through the messaging (MsgManager,
 * CommMessage). Those classes look their logger's class up by a hidden name, which reads "": the driver host
 * the test starts and the client both stop there, while the messaging classes initialise.
 */
public class DSLInterfaceTest {

    @Test(timeout = 30000)
    public void driverHostAndClientStopAtTheMessagingClasses() {
        NewPOSDriverMgr host = new NewPOSDriverMgr("NP_DRIVERS_TEST", "POS_DSL_TEST");
        try {
            MsgManager.addMessageHandler("NP_DRIVERS_TEST", NewPOSDriverMgr.CMD_LOAD_DRIVER, host, "processLoadDriver");
            fail("the messaging initialised");
        } catch (LinkageError expected) {
            // Class.forName("") found no class
        } catch (Exception e) {
            fail(e.toString());
        }
        DSLInterface dsl = new DSLInterface("POS_DSL_TEST", "NP_DRIVERS_TEST");
        try {
            dsl.execCmd("DRAWER_X", 1, new String[]{"a"});
            fail("the command was sent");
        } catch (LinkageError expected) {
            // the command message class does not initialise either
        }
    }
}
