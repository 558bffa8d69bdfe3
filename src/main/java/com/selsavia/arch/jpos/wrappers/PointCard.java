/*
 * Wraps a JavaPOS PointCardRW and forwards its data events to an optional IVirtualPointCardReader.
 * When the registry has no entry for the logical name, onInitialize registers one backed by
 * VirtualPointCardService, then adds this object as listener and opens the device, setting working
 * only if open succeeds. cardInsertion is allowed only while working; it claims and enables the
 * device for one insertion cycle and then releases it. onFinalize closes the device and clears
 * working.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.I18nJposException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.ServiceFactory;
import com.selsavia.drivers.virtual.IVirtualPointCardReader;
import com.selsavia.drivers.virtual.VirtualPointCardService;

import java.util.Map;

import jpos.JposException;
import jpos.PointCardRW;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.loader.JposServiceLoader;

/**
 * <p/>
 * Pelnysis jpos valdytuvas
 */
public class PointCard implements DataListener, IDriverEventAdapter {

	/**
	 * Milliseconds cardInsertion waits to claim the device.
	 */
	private static final int CLAIM_TIMEOUT = 100;

	/**
	 * Default read from strings at construction; call setLogicalName before onInitialize to use
	 * another name.
	 */
	private String logicalName = strings[2];

	private PointCardRW pointCardRW = new PointCardRW();

	/**
	 * True between a successful open and close; it gates cardInsertion and onFinalize.
	 */
	private boolean working = false;

	private IVirtualPointCardReader reader = null;

	/**
	 * Lets open succeed with the virtual service when no configured entry exists, naming
	 * ServiceFactory as the factory and VirtualPointCardService as the service class under
	 * logicalName.
	 */
	private void registerVirtualEntry() {
		final SimpleEntry virtualPointCard = new SimpleEntry();
		virtualPointCard.addProperty(strings[7], logicalName);
		virtualPointCard.addProperty(strings[6], ServiceFactory.class.getName());
		virtualPointCard.addProperty(strings[4], VirtualPointCardService.class.getName());
		virtualPointCard.addProperty(strings[8], strings[5]);

		JposEntryRegistry reg = JposServiceLoader.getManager().getEntryRegistry();
		reg.addJposEntry(virtualPointCard);

	}

	/**
	 * len is passed to beginInsertion; the device is claimed only for this call and released at
	 * the end, so it is free to others between insertions.
	 */
	public void cardInsertion(int len) throws JposException {
		if (working) {
			pointCardRW.claim(CLAIM_TIMEOUT);
			pointCardRW.setDeviceEnabled(true);
			pointCardRW.setDataEventEnabled(true);
			pointCardRW.beginInsertion(len);
			pointCardRW.endInsertion();
			pointCardRW.setDeviceEnabled(false);
			pointCardRW.setDataEventEnabled(false);
			pointCardRW.release();
		} else {
			// Calling this before a successful onInitialize, or after onFinalize, fails here with
			// error code 0.
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[1]));
		}
	}

	public void dataOccurred(DataEvent dataEvent) {
		// Events that arrive before setPointCardReader, or after it is set to null, are dropped.
		if (reader != null) {
			reader.dataOccurred(dataEvent);
		}
	}

	public void setPointCardReader(IVirtualPointCardReader reader) {
		this.reader = reader;
	}

	public void setLogicalName(String name) {
		logicalName = name;
	}

	public String getLogicalName() {
		return logicalName;
	}

	public boolean isWorking() {
		return working;
	}

	public void onFinalize() {
		if (working) {
			try {
				// If close throws, working stays true and an I18nJposException is thrown in its
				// place.
				pointCardRW.close();
				working = false;
			} catch (JposException e) {
				throw new I18nJposException(strings[3]);
			}
		}
	}

	public void onInitialize(Map deviceProperties) throws RecoverableException {
		final JposEntryRegistry reg = JposServiceLoader.getManager().getEntryRegistry();
		// An existing entry is kept, so a configured device takes precedence over the virtual one.
		if (!reg.hasJposEntry(logicalName)) {
			registerVirtualEntry();
		}

		pointCardRW.addDataListener(this);

		try {
			pointCardRW.open(logicalName);
			// Set only after open returns, so a failed open leaves cardInsertion refusing to run.
			working = true;
		} catch (JposException e) {
			throw new I18nJposException(strings[0]);
		}
	}

	// Decoding of the masked string constants.
	private static char[] toChars(String s) {
		// Single-character inputs get an extra XOR before decode; longer inputs pass through
		// unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x29;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each char is XORed with a key chosen by its index modulo 5, and the resulting string is
		// interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 56;
				break;
			case 1:
				key = 79;
				break;
			case 2:
				key = 83;
				break;
			case 3:
				key = 75;
				break;
			default:
				key = 41;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Declared last but filled during class initialization, before any constructor runs, so the
	 * logicalName default can read strings[2].
	 */
	private static String[] strings = { decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")) };
}
