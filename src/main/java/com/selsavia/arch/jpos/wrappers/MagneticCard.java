/*
 * Wraps a JavaPOS MSR so a caller can block in readData until a card swipe delivers track bytes of
 * a configured length. onInitialize must run first. It reads the logical name, service name,
 * expected length, timeout and native-driver flag from the parameter map, registers the entry,
 * opens and claims the device, and subscribes this object as its data listener. readData enables
 * the device and then either waits on this object's monitor or shows a dialog. dataOccurred, on
 * the event thread, packs the reported tracks into the shared data field, closes the dialog and
 * wakes the waiting reader. In native-driver mode readData calls dataOccurred itself, and
 * onFinalize removes the entry and closes the device.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.CustomerDisplayException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.ui.UiSyncConnector;

import java.nio.ByteBuffer;
import java.util.Map;

import jpos.MSR;
import jpos.events.DataEvent;
import jpos.events.DataListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JposDevice wrapper for a magnetic stripe reader.
 */
public class MagneticCard implements IDriverEventAdapter, DataListener {

	/** logical name */
	private String logicalName = null;

	/** service name */
	private String serviceName = null;

	/** logging object */
	private Log log = LogFactory.getLog(MagneticCard.class);

	/** jpos msr */
   private MSR msr = new MSR();

   /**
    * When true, readData pulls track data itself instead of waiting for a data event, and
    * dataOccurred then skips the dialog and wake-up steps.
    */
   private boolean useNativeDriver = false;

   /**
    * Written by dataOccurred and read by readData; null means no swipe has been accepted yet.
    */
   private byte[] data = null;

   /**
    * Milliseconds passed to wait; as with Object.wait, 0 waits without limit.
    */
   private long timeout = 0;
   /**
    * Exact byte count readData accepts: longer track data is cut to it and shorter data is
    * discarded.
    */
   private int dataLength = 0;

	/** Set while readData waits for data; cleared after the waiting reader is notified. */
	private boolean waiting = false;

	public final static String PARAM_USE_NATIVE_DRIVER = decode(toChars(""));

	private static String[] strings;

	public String getLogicalName() {
		return logicalName;
	}

	public String getServiceName() {
		return serviceName;
	}

    /**
     * Before onInitialize has run the device is not open, so enabling it fails, the failure is
     * logged and null is returned.
     */
    public synchronized byte[] readData() {
        return readData(timeout, dataLength, null);
    }

    public synchronized byte[] readData(String title) {
        return readData(timeout, dataLength, title);
    }

	/**
	 *
	 * @param timeout If timeout excessed return null
	 * @param dataLength expected length of the read data
	 * @param title dialog title, may be null
	 * @return the read data, or null if none of the expected length was read
	 */
    public synchronized byte[] readData(long timeout, int dataLength, String title) {

	    try {
            // Cleared first so a result from an earlier swipe cannot be returned for this call.
            data = null;
            
			if (title != null) {
				SessionContext.getInstance().set(strings[10], title);
			}

            msr.setDeviceEnabled(true);

            if (!useNativeDriver) {
                msr.setDataEventEnabled(true);
				// The method is synchronized, so this wait holds the monitor until it starts; wait
				// releases it so dataOccurred can enter synchronized(this) and notify.
				if (title == null || strings[9].equalsIgnoreCase(msr.getTitle())) {
                    // Set before waiting so dataOccurred knows a reader must be woken; a swipe
                    // with no waiter only stores data.
                    waiting = true;
                    this.wait(timeout);
                } else {
                   // The dialog takes the place of the wait; dataOccurred closes it through
                   // UiConnector once data is accepted.
                   UiSyncConnector.getInstance().showCloseableDialog(title, new String[]{I18nMessage.getInstance().getResourceMessage(strings[12])}, (int) timeout);
                }
            } else {
                // status announcing 255 bytes of track 2 data
                this.dataOccurred(new DataEvent(this, 0xff00));
            }

            msr.setDeviceEnabled(false);

        } catch (Exception e) {
            log.warn(strings[11], e);
        }

        // One check covers timeouts, swipes too short to accept, and exceptions, all of which
        // leave data null.
        if (data == null || data.length != dataLength) {
            log.warn(strings[13]);
            return null;
        }

        return data;
	}

	public void onInitialize(Map deviceProperties) throws RecoverableException {

		// Standard intitializastion
		try {
            // A missing key yields a null Parameter and a NullPointerException, and a non-numeric
            // length or timeout fails in parsing; both are caught below as Throwable.
            logicalName = ((Parameter)deviceProperties.get(strings[6])).getValue();
            serviceName = ((Parameter)deviceProperties.get(strings[1])).getValue();
            dataLength = Integer.parseInt (((Parameter)deviceProperties.get(strings[8])).getValue());
            timeout = Long.parseLong (((Parameter)deviceProperties.get(strings[3])).getValue());
            useNativeDriver = Boolean.valueOf(((Parameter)deviceProperties.get(PARAM_USE_NATIVE_DRIVER)).getValue());

			// The registry entry must exist before open can resolve the logical name.
			JposEntryRegistryHelper.handleRegistryEntry(logicalName, serviceName, deviceProperties);

            msr.open(logicalName);
			// Waits up to 1000 ms for exclusive access.
			msr.claim(1000);
            msr.addDataListener(this);

        } catch(Throwable th) {
			// Every failure here is logged and rethrown as CustomerDisplayException, so readData
			// cannot be used afterwards.
			log.fatal(strings[5]	+ logicalName + strings[7] + serviceName + strings[2], th);
			throw new CustomerDisplayException(strings[4], th);
		}
	}

	/**
	 * Handle the Uninitialized state.
	 * Release the device and its resources.
	 */
	public void onFinalize() throws RecoverableException {
		try {
			JposEntryRegistryHelper.removeRegistryEntry(logicalName);
			msr.close();
		} catch (Exception e) {
			throw new CustomerDisplayException(strings[15], e);
		}
	}

    /**
     * The status packs one track length per byte; for example, 0x00284C gives track 1 = 76, track
     * 2 = 40 and track 3 = 0, so the buffer holds 116 bytes with track 1 first.
     */
    public void dataOccurred(DataEvent daten) {

        try {

            int track1Data = (daten.getStatus() & 0xff);
            int track2Data = (daten.getStatus() & 0xff00) >> 8;
            int track3Data = (daten.getStatus() & 0xff0000) >> 16;

            ByteBuffer track = ByteBuffer.allocate(track1Data + track2Data + track3Data);

            // Track 1
            if (track1Data > 0) {
                track.put(msr.getTrack1Data());
            }

            // Track 2
            if (track2Data > 0) {
                track.put(msr.getTrack2Data());
            }

            // Track 3
            if (track3Data > 0) {
                track.put(msr.getTrack3Data());
            }

            // A swipe whose reported total is below dataLength, such as 30 against 37, is dropped
            // without waking the reader, so readData keeps waiting for another swipe or its
            // timeout.
            if ((track1Data + track2Data + track3Data) < dataLength) {
				msr.clearInput();
                return;
            }

            track.rewind();
            // array() returns the whole backing array, sized by the reported lengths rather than
            // by the bytes actually put.
            data = track.array();

            // With 116 bytes and dataLength 37, only the first 37 bytes are kept, and they all
            // come from track 1.
            if (data!= null && data.length > dataLength) {
                byte[] returnData = new byte[dataLength];
                System.arraycopy(data, 0, returnData, 0, dataLength);
                data = returnData;
            }

            msr.clearInput();

            // In native mode the caller is readData on this same thread, so there is no dialog to
            // close and no waiter to release.
            if (useNativeDriver) {
                return;
            }

            UiConnector.getInstance().closeDialog();

            if (!waiting) {
                return;
            }

            try {
                // notify needs this monitor, which readData gave up inside wait.
                synchronized (this) {
                    this.notify();
                }
            } catch (Throwable t) {
                // notification failures are ignored
            }

            waiting = false;

        } catch (Throwable te) {
			log.error(strings[0], te);
        }
    }

	// Decoding of the masked string constants.
	private static char[] toChars(String s) {
		// Single-character inputs get an extra XOR before decode; longer inputs pass through
		// unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x1d;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each char is XORed with a key chosen by its index modulo 5, so index 6 uses the case 1
		// key; the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 2;
				break;
			case 1:
				key = 83;
				break;
			case 2:
				key = 86;
				break;
			case 3:
				key = 27;
				break;
			default:
				key = 29;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static {
		// Filled once at class load; readData, onInitialize, onFinalize and dataOccurred index
		// into it for session and parameter keys and for messages.
		strings = new String[] { decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")) };
	}
}
