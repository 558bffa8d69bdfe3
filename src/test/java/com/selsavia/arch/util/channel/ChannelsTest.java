/*
 * Exercises three channel types. NamedChannelList keeps one FIFO per name under a limit shared by
 * all names, and getNext polls either one name or any name. SimpleChannel is a bounded, typed
 * queue that throws ChannelException. CyclicChannel overwrites its oldest element when full. A
 * timeout of -1 makes getNext return at once, and a positive one makes it return null once the
 * time has passed with nothing queued.
 */
package com.selsavia.arch.util.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The queues the order command queue and the multicast event dispatcher rest on. */
public class ChannelsTest {

    @Test
    public void namedChannelsKeepTheirOrderApartAndRefuseBeyondTheLimit() throws Exception {
        // The limit of 3 counts the elements in all channels together. Two under ORDER01 and one
        // under ORDER02 fill it, so the fourth put throws even though its channel is new.
        NamedChannelList list = new NamedChannelList(3);
        list.put("5|POS0001|ORDER01|KVS", "first");
        list.put("6|POS0001|ORDER02|KVS", "other");
        // putOnTop places "urgent" ahead of "first" in the same channel, so it is taken first.
        list.putOnTop("5|POS0001|ORDER01|KVS", "urgent");
        try {
            list.put("7|POS0001|ORDER03|KVS", "fourth");
            fail("a fourth element was queued");
        } catch (RuntimeException expected) {
        }
        assertEquals(2, list.getChannelSize("5|POS0001|ORDER01|KVS"));
        // -1 marks a name with no channel, so the refused put created none.
        assertEquals(-1, list.getChannelSize("7|POS0001|ORDER03|KVS"));
        assertEquals("urgent", list.getNext("5|POS0001|ORDER01|KVS", -1L));
        assertEquals("first", list.getNext("5|POS0001|ORDER01|KVS", -1L));
        assertNull(list.getNext("5|POS0001|ORDER01|KVS", -1L)); // -1: does not wait
        // Without a name, getNext takes from whichever channel still holds an element, here
        // ORDER02.
        assertEquals("other", list.getNext(-1L));
        assertTrue(list.isEmpty());
        assertNull(list.getNext(50L)); // times out empty
    }

    @Test
    public void anOrderPutJustBeforeTheConsumerWaitsIsStillTaken() throws Exception {
        // Covers the case where an order arrives between the consumer finding the channel empty
        // and starting to wait. The consumer must still take the order rather than wait for a
        // signal that has already gone.
        final NamedChannelList list = new NamedChannelList(300);
        final String name = "5|POS0001|ORDER01|KVS";
        assertNull(list.getNext(name, -1L)); // opens the channel, as the first addToQueue does
        final Object[] taken = new Object[1];
        Thread consumer = new Thread(() -> {
            try {
                taken[0] = list.getNext(name);
            } catch (InterruptedException ignored) {
            }
        });
        // The consumer has seen the channel empty and is about to wait when the order is put.
        synchronized (((java.util.Map) list.getLock()).get(name)) {
            consumer.start();
            // Spin until the consumer is BLOCKED on the channel's monitor, which this thread
            // holds, so the put below lands before the consumer can look at the queue again.
            while (consumer.getState() != Thread.State.BLOCKED) {
                Thread.sleep(1);
            }
            // The order is queued while the consumer is still kept out. Once the block ends, the
            // consumer must find it.
            list.put(name, "order");
        }
        // The 2-second join and the interrupt keep a wrongly waiting consumer from hanging the
        // run. isAlive is read before the interrupt, so the interrupt cannot make the consumer
        // look finished.
        consumer.join(2000);
        boolean stillWaiting = consumer.isAlive();
        consumer.interrupt();
        assertFalse("the consumer waits although an order is queued", stillWaiting);
        assertEquals("order", taken[0]);
    }

    @Test
    public void simpleChannelRefusesOtherTypesAndAFullQueue() throws Exception {
        // Accepts only String elements, and at most one at a time.
        SimpleChannel channel = new SimpleChannel(String.class, 1);
        channel.put("a");
        assertRejected(channel, "b");                 // full
        assertEquals("a", channel.getNext(10));
        assertRejected(channel, Integer.valueOf(1));  // not a String
        assertNull(channel.getNext(10));              // empty after the timeout
    }

    @Test
    public void cyclicChannelDropsTheOldestForTheNewest() throws Exception {
        CyclicChannel channel = new CyclicChannel(String.class, 2);
        assertNull(channel.put("a"));
        assertNull(channel.put("b"));
        // When the channel is full, put returns the element it pushed out, always the oldest. Null
        // means nothing was dropped.
        assertEquals("a", channel.put("c"));
        assertEquals(2, channel.size());
        assertEquals("b", channel.getNext());
        assertEquals("c", channel.getNext());
        assertFalse(channel.hasNext());
    }

    /**
     * Passes only if put throws ChannelException, whether the cause is a full queue or a wrong
     * type.
     */
    private static void assertRejected(SimpleChannel channel, Object o) {
        try {
            channel.put(o);
            fail("accepted " + o);
        } catch (ChannelException expected) {
        }
    }
}
