/*
 * Checks that MagneticCard.readData returns the track 2 bytes of a swiped card. A JavaPOS registry
 * entry has ServiceFactory build SwipedCardService under the logical name MagneticCardTest. The
 * test sets the card's msr, dataLength and timeout fields by reflection, then opens and claims the
 * MSR and registers the card as data listener before reading. The finally block closes the device
 * and removes the entry, so the logical name is free again.
 */
package com.selsavia.arch.jpos.wrappers;

import static org.junit.Assert.assertArrayEquals;

import com.selsavia.arch.jpos.core.ServiceFactory;
import com.selsavia.arch.jpos.core.services.AbstractCardReader;

import java.lang.reflect.Field;

import jpos.JposException;
import jpos.MSR;
import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntry;
import jpos.events.DataEvent;
import jpos.loader.JposServiceLoader;

import org.junit.Test;

public class MagneticCardTest {

    /** A reader holding a swiped card whose data event, as JavaPOS says, comes only once data events are enabled. */
    public static class SwipedCardService extends AbstractCardReader {
        public void setDataEventEnabled(boolean enabled) throws JposException {
            super.setDataEventEnabled(enabled);
            // The event fires only when data events and the device are both enabled.
            if (enabled && getDeviceEnabled()) getEventCallbacks().fireDataEvent(new DataEvent(this, 0x0400));
        }

        public byte[] getTrack2Data() throws JposException {
            // Four bytes, matching the dataLength of 4 set in the test.
            return "1234".getBytes();
        }
    }

    /**
     * Makes a private MagneticCard field readable and writable.
     */
    private static Field field(String name) throws Exception {
        Field field = MagneticCard.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void readWithoutTitleReturnsTheSwipedCard() throws Exception {
        SimpleEntry entry = new SimpleEntry();
        entry.addProperty(JposEntry.LOGICAL_NAME_PROP_NAME, "MagneticCardTest");
        entry.addProperty(JposEntry.SERVICE_INSTANCE_FACTORY_CLASS_PROP_NAME, ServiceFactory.class.getName());
        entry.addProperty("", SwipedCardService.class.getName()); // ServiceFactory's hidden key is "" in this build
        JposServiceLoader.getManager().getEntryRegistry().addJposEntry(entry);
        MagneticCard card = new MagneticCard();
        // onInitialize stops in JposEntryRegistryHelper's <clinit>, so its fields are set here
        MSR msr = (MSR) field("msr").get(card);
        field("dataLength").setInt(card, 4);
        field("timeout").setLong(card, 200);
        try {
            msr.open("MagneticCardTest");
            msr.claim(1000);
            // The card listens before readData runs, so the event fired from setDataEventEnabled
            // can reach it.
            msr.addDataListener(card);

            assertArrayEquals("1234".getBytes(), card.readData());
        } finally {
            msr.close();
            JposServiceLoader.getManager().getEntryRegistry().removeJposEntry("MagneticCardTest");
        }
    }
}
