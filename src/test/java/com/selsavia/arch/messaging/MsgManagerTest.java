package com.selsavia.arch.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

/**
 * Two services of this machine talk through MsgManager, as CommManager joins them: each registers a
 * handler and subscribes as a local resource; a message is routed by its destination id.
 */
public class MsgManagerTest {

    private static final String TILL = "POS0001";
    private static final String KITCHEN = "KVS0001";
    private static final int CMD_ORDER = CommMessage.CMD_PROD_STORE;
    private static final int CMD_BUMPED = CommMessage.CMD_BEEP;

    /** The kitchen answers an order with its item count and tells the till when it is bumped. */
    public static class Kitchen {
        public CommMessage order(CommMessage in) throws MsgException {
            CommMessage bumped = MsgManager.send(new CommMessage(KITCHEN, in.getSenderId(), CMD_BUMPED,
                    new String[] {in.getParameterAsString(0)}));
            return bumped.hasSucceeded()
                    ? in.replySuccessfully(new String[] {Integer.toString(in.getParameters().length)})
                    : in.replyUnsuccessfully(bumped.getPayload());
        }
    }

    public static class Till {
        String bumpedOrder;

        public CommMessage bumped(CommMessage in) {
            bumpedOrder = in.getParameterAsString(0);
            return in.replySuccessfully();
        }
    }

    @After
    public void tearDown() throws Exception {
        MsgManager.removeMessageHandler(TILL);
        MsgManager.removeMessageHandler(KITCHEN);
        ResourceLocator.getInstance().stop(true); // not started: only forgets the local resources
    }

    @Test
    public void messageTravelsBetweenTwoHandlers() throws Exception {
        Till till = new Till();
        MsgManager.addMessageHandler(TILL, CMD_BUMPED, till, "bumped");
        MsgManager.addMessageHandler(KITCHEN, CMD_ORDER, new Kitchen(), "order");
        MsgManager.subscribeResource(TILL);
        MsgManager.subscribeResource(KITCHEN);

        CommMessage reply = MsgManager.send(new CommMessage(TILL, KITCHEN, CMD_ORDER, new String[] {"A17", "BIGMAC", "FRIES"}));

        assertTrue(reply.hasSucceeded());
        assertEquals(KITCHEN, reply.getSenderId());
        assertEquals(TILL, reply.getDestinationId());
        assertEquals(3, reply.getParameterAsInt(0));
        assertEquals("A17", till.bumpedOrder);
    }

    @Test
    public void unhandledCommandIsAnsweredWithAnError() throws Exception {
        MsgManager.addMessageHandler(KITCHEN, CMD_ORDER, new Kitchen(), "order");
        MsgManager.subscribeResource(TILL);
        MsgManager.subscribeResource(KITCHEN);

        // The kitchen's notice to the till finds no handler there: the error comes back to the sender.
        CommMessage reply = MsgManager.send(new CommMessage(TILL, KITCHEN, CMD_ORDER, new String[] {"A18"}));

        assertFalse(reply.hasSucceeded());
        assertEquals(CommMessage.CMD_ERROR, reply.getCommandId());
        assertEquals(TILL, reply.getDestinationId());
    }

    @Test
    public void handlerRegistrationRules() throws Exception {
        Till till = new Till();
        MsgManager.addMessageHandler(TILL, CMD_BUMPED, till, "bumped");
        assertRejected(TILL, CMD_BUMPED, till, "bumped");       // same service and command twice
        assertRejected(TILL, 65536, till, "bumped");            // command id out of range
        assertRejected(TILL, CMD_ORDER, till, "toString");      // no method taking a CommMessage
        assertRejected(TILL, CMD_ORDER, null, "bumped");
        // the same command under another service id is allowed
        MsgManager.addMessageHandler(KITCHEN, CMD_BUMPED, till, "bumped");
    }

    private static void assertRejected(String service, int command, Object handler, String method) {
        try {
            MsgManager.addMessageHandler(service, command, handler, method);
            fail("registration accepted: " + service + " " + command + " " + method);
        } catch (MsgException expected) {
        }
    }
}
