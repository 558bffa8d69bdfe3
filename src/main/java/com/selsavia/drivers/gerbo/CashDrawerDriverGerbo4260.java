/*
 * Drives a cash drawer wired to a serial port, reading its state from the CTS line and opening it
 * by raising RTS. open reads the port name and an optional CTS polarity from the initial
 * configuration. claim then opens the port, sets 9600 8N1 with DTR high and RTS low, starts the
 * first capacitor charge and registers a listener that turns CTS changes into status update
 * events. openDrawer fires at once when the capacitor is charged and otherwise defers the open to
 * a polling thread. Each open drops RTS again and restarts the charge timer, so calls must follow
 * open, claim, openDrawer, with release closing the port.
 */
package com.selsavia.drivers.gerbo;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractCashDrawer;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.drivers.DriverStarter;

import java.util.Map;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

public class CashDrawerDriverGerbo4260 extends AbstractCashDrawer {

	/**
	 * Milliseconds the charging thread keeps RTS low before setting capacitorReady, so a second
	 * open requested within about 10 s of the last one is deferred.
	 */
	private static final long CAPACITOR_CHARGE_TIME = 10000;

	/**
	 * Null until claim succeeds and again after release; sendOpenCommand uses it without a check,
	 * so it expects a claimed port.
	 */
	SerialPort serialPort;

	/**
	 * Written by the charging thread and cleared by sendOpenCommand, so it is shared between the
	 * caller's thread and the background threads.
	 */
	boolean capacitorReady = false;

	/**
	 * When true, a high CTS means open; open sets it false when the configured polarity matches
	 * texts[1] ignoring case.
	 */
	private boolean ctsPolarityNormal = true;

	public static int recoveryCount;

	/**
	 * Configuration names, message keys and the port owner name, each built once at class load
	 * through xorChars and xorText.
	 */
	private static String[] texts = { xorText (xorChars ("")), xorText (xorChars ("")),
			xorText (xorChars ("")), xorText (xorChars ("")), xorText (xorChars ("")),
				xorText (xorChars ("")), xorText (xorChars ("")) };

	public CashDrawerDriverGerbo4260() {
		super();
		if (RecoverableException.counter != 0) {
			recoveryCount++;
		}
	}

	/**
	 * Worked case: with normal polarity and CTS high, true ^ true is false and the negation
	 * reports open; with inverted polarity the same CTS reports closed.
	 */
	public synchronized boolean getDrawerOpened() throws JposException {
		if (serialPort == null) {
			return false;
		}
		return !(serialPort.isCTS() ^ ctsPolarityNormal);
	}

	/**
	 * Returns straight away in both branches; the deferred branch re-checks the flag every 200 ms
	 * on its own thread.
	 */
	public synchronized void openDrawer() throws JposException {
		if (capacitorReady) {
			sendOpenCommand();
		} else {
			// wait in the background until the capacitor is charged
			new Thread() {
				public void run() {
					while (!capacitorReady) {
						ThreadHandler.sleep(getClass(), 200);
						if (recoveryCount != 0) {
							break;
						}
					}
					sendOpenCommand();
				}
			}.start();
		}
	}

	/**
	 * Holds the monitor for the 250 ms pulse, so other synchronized calls on this driver wait
	 * until RTS has been raised and the recharge started.
	 */
	final synchronized void sendOpenCommand() {
		serialPort.setRTS(true);
		capacitorReady = false;
		ThreadHandler.sleep(getClass(), 250);
		chargeCapacitor();
	}

	/**
	 * Does nothing when already charged or when no port is claimed; the thread it starts runs
	 * outside the monitor.
	 */
	public synchronized void chargeCapacitor() {
		if (!capacitorReady && serialPort != null) {
			new Thread() {
				public void run() {
					int recoveryCount = CashDrawerDriverGerbo4260.recoveryCount;
					serialPort.setRTS(false);
					ThreadHandler.sleep(getClass(), CAPACITOR_CHARGE_TIME);
					capacitorReady = true;
					if (recoveryCount != 0) {
						RecoverableException.counter++;
					}
				}
			}.start();
		}
	}

	private EventCallbacks eventCallbacks;

	private String portName;

	private CommPortIdentifier portIdentifier;

	/**
	 * A missing port name parameter makes the cast result null and the getValue call throw, while
	 * any failure reading the polarity is swallowed and keeps the current polarity.
	 */
	public synchronized void open(String logicalName, EventCallbacks eventCB)
			throws JposException {
		Map initalConfiguration = JposEntryRegistryHelper
				.getInitialConfiguration(logicalName);
		DriverStarter.startDriver();
		this.eventCallbacks = eventCB;
		portName = ((Parameter) initalConfiguration.get (texts[2])).getValue();
		try {
			String ctsPolarity = ((Parameter) initalConfiguration
					.get (texts[0])).getValue();
			if (ctsPolarity != null) {
				ctsPolarityNormal = !ctsPolarity.equalsIgnoreCase (
						texts[1]);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Port lookup failure, a non-serial port and a port held elsewhere each become a JposException
	 * with code -1; an unsupported line setting is ignored and the claim still goes on.
	 */
	public synchronized void claim(int timeout) throws JposException {
		try {
			portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
		} catch (NoSuchPortException e) {
			throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(texts[5], new String[]{portName}));
		}
		if (portIdentifier.getPortType() != CommPortIdentifier.PORT_SERIAL) {
			throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(texts[3]));
		}
		try {
			serialPort = (SerialPort) portIdentifier.open(texts[6], timeout);
		} catch (PortInUseException e) {
			throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(texts[4], new String[]{portName}));
		}
		try {
			serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			serialPort.setDTR(true);
			serialPort.setRTS(false);
			serialPort.notifyOnCTS(true);
		} catch (UnsupportedCommOperationException e) {

		}
		// Starts the first charge, so the first open after claim is delayed by about
		// CAPACITOR_CHARGE_TIME.
		chargeCapacitor();

		try {
			serialPort.addEventListener(new SerialPortEventListener() {
				private final String eventName = xorEventText (xorEventChars (""));
				public void serialEvent(SerialPortEvent event) {
					// Only CTS events are handled; the new value goes through the same polarity
					// rule as getDrawerOpened and is sent as status 1 for open, 0 for closed.
					if (event.getEventType() == SerialPortEvent.CTS) {
						boolean drawerOpened = !(event.getNewValue()
								^ ctsPolarityNormal);
						eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(
								eventName, drawerOpened ? 1 : 0));
					}
				}
			});
		} catch (TooManyListenersException e) {
			// Already set.
		}

	}

	/**
	 * A second call finds the port null and does nothing; close goes through this same path.
	 */
	public synchronized void release() throws JposException {
		if (serialPort != null) {
			serialPort.close();
			serialPort = null;
			portIdentifier = null;
		}
	}

	public synchronized void close() throws JposException {
		release();
	}

	/**
	 * Flips a single-character string with 0x62 and returns any other length as its plain char
	 * array.
	 */
	private static char[] xorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 0x01) {
			chars[0] ^= 0x62;
		}
		return chars;
	}
	/**
	 * XORs each char in place with a key picked by its index mod 5, so index 7 uses 0x1d, then
	 * interns the result.
	 */
	private static String xorText(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			char left = chars[i];
			char right;
			switch (i % 0x05) {
			case 0x00:
				right = (char) 0x67;
				break;
			case 0x01:
				right = (char) 0x20;
				break;
			case 0x02:
				right = (char) 0x1d;
				break;
			case 0x03:
				right = (char) 0x1b;
				break;
			default:
				right = (char) 0x62;
			}
			chars[i] = (char) (left ^ right);
		}
		return new String(chars).intern();
	}
	private static char[] xorEventChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 0x01) {
			chars[0] ^= 0x63;
		}
		return chars;
	}
	private static String xorEventText(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			char left = chars[i];
			char right;
			switch (i % 0x05) {
			case 0x00:
				right = (char) 0x13;
				break;
			case 0x01:
				right = (char) 0x40;
				break;
			case 0x02:
				right = (char) 0x4f;
				break;
			case 0x03:
				right = (char) 0x62;
				break;
			default:
				right = (char) 0x63;
			}
			chars[i] = (char) (left ^ right);
		}
		return new String(chars).intern();
	}
}
