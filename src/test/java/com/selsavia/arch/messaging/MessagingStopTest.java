package com.selsavia.arch.messaging;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * A message between two services of this machine is a CommMessage handed to MsgManager. Both classes look
 * their own class up by a hidden name while they load, so the job stops there, before any message exists.
 */
public class MessagingStopTest {

    @Test
    public void commMessageStopsAtItsHiddenClassName() throws Exception {
        try {
            new CommMessage("POS0001", "KVS0001", CommMessage.CMD_BEEP, new String[] {"A17"});
            fail("CommMessage loaded");
        } catch (NoClassDefFoundError expected) {
            // Class.forName("") in the static initializer
        }
        // ResourceLocator, which finds the service a message goes to, does load
        assertNotNull(ResourceLocator.getInstance());
    }
}
