/*
 * Reads a bump bar over a serial port and turns each received byte into a JavaPOS data event. open
 * reads the port name and the line settings from the registry entry for the logical name. claim
 * opens that port with no parity and no flow control and registers for data-available events.
 * serialEvent forwards bytes as they arrive. release closes the stream and the port and drops the
 * callbacks. Call order matters: claim uses the settings stored by open.
 */
package com.selsavia.drivers.general;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractBumpBar;
import com.selsavia.drivers.DriverStarter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.services.EventCallbacks;

public class BumpBarDriverSerial extends AbstractBumpBar implements SerialPortEventListener {

    private static String[] messages = new String[9];

    static {
    	messages[0] = scramble(unscramble(""));
    	messages[1] = scramble(unscramble(""));
    	messages[2] = scramble(unscramble(""));
    	messages[3] = scramble(unscramble(""));
    	messages[4] = scramble(unscramble(""));
    	messages[5] = scramble(unscramble(""));
    	messages[6] = scramble(unscramble(""));
    	messages[7] = scramble(unscramble(""));
    	messages[8] = scramble(unscramble(""));
    }

	private EventCallbacks cb;
	private InputStream inputStream;
	private String portName;
	private CommPortIdentifier portIdentifier;
	private SerialPort serialPort;
	private int baudRate;
	private int dataBits;
	private int stopBits;

	public BumpBarDriverSerial() {  }
	
	/**
	 * Numeric parameters are parsed with parseInt, so non-numeric text fails with
	 * NumberFormatException.
	 */
	public void open(String logicalName, EventCallbacks cb) throws JposException {
		this.cb = cb;		
		
		DriverStarter.startDriver();
		Map map = JposEntryRegistryHelper.getInitialConfiguration(logicalName);
		
		Parameter port = (Parameter) map.get(messages[7]);
		Parameter baudRate = (Parameter) map.get(messages[6]);
		Parameter dataBits = (Parameter) map.get(messages[5]);
		Parameter stopBits = (Parameter) map.get(messages[8]);

		this.portName = port.getValue();
		this.baudRate = Integer.parseInt(baudRate.getValue());
		this.dataBits = Integer.parseInt(dataBits.getValue());
		this.stopBits = Integer.parseInt(stopBits.getValue());
	}

	/**
	 * A missing port, a non-serial port and a port already in use each become a JposException with
	 * an i18n message.
	 */
	public void claim(int timeout) throws JposException {
		try {
			this.portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
		} catch (NoSuchPortException e) {
			throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(messages[1], new String[]{portName}), e);
		}

		if ( this.portIdentifier.getPortType() != javax.comm.CommPortIdentifier.PORT_SERIAL)
			throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(messages[4]));

		try {
			// The owner name is messages[0] followed by the service description, and the open
			// waits up to timeout milliseconds.
			this.serialPort = (SerialPort) this.portIdentifier.open(messages[0] + this.getDeviceServiceDescription(), timeout);
		} catch (PortInUseException e) {
			throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(messages[2], new String[]{portName}));
		}
		
		try {
			this.serialPort.setSerialPortParams(this.baudRate, this.dataBits, this.stopBits, SerialPort.PARITY_NONE);
			this.serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
	    	
			// The listener is registered before data notification is turned on, so the first
			// data-available event has a receiver.
			try {
				this.serialPort.addEventListener(this);
				this.inputStream = this.serialPort.getInputStream();
				this.serialPort.notifyOnDataAvailable(true);
				// Limits a read to waiting 30 ms for data.
				this.serialPort.enableReceiveTimeout(30);
				this.clearInput();
			} catch (Exception e) {
				throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(messages[3]), e);
			}		
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
		}
	}

	public synchronized void close() throws JposException {
		this.release();
	}

	/**
	 * Reacts only to data-available events while the device is enabled. It reads until read
	 * returns -1, or stops after one byte if BumpBarDriverKeyboard.stopReadLoop is nonzero. Each
	 * byte uses the same status encoding as the keyboard driver, char code shifted left by 16. Any
	 * Throwable becomes an error event.
	 */
	public void serialEvent(SerialPortEvent e) {
		try {
			if ( e.getEventType() == SerialPortEvent.DATA_AVAILABLE && this.getDeviceEnabled() ) {
				int keyCharacter = 0;
				while ( (keyCharacter = this.inputStream.read()) > -1 ) {
					char c = (char) keyCharacter;
					this.cb.fireDataEvent(new DataEvent(new char[]{c}, (int)c<<16));
					if (BumpBarDriverKeyboard.stopReadLoop != 0) break;
				};
			}
		} catch (Throwable ex) {
			cb.fireErrorEvent(new ErrorEvent(ex, 1, 1, 1, 1));
		}
	}
	
	/**
	 * Does nothing when no port is open, so repeated release or close calls are harmless. The
	 * stream is closed before the port.
	 */
	public void release() throws JposException {
		if ( this.serialPort != null ) {
            try {
				this.inputStream.close();
	            this.serialPort.close();
	            this.serialPort = null;
	            this.inputStream = null;
	            this.portIdentifier = null;
	            this.cb = null;
			} catch (IOException e) {
				throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(messages[3]));
			}		
		}
	}
	
	/**
	 * Flips the bits of a lone char with 0x75; longer arrays are returned unchanged.
	 */
	private static char[] unscramble(String op) {
		char[] c = op.toCharArray();
		if (c.length== 1) c[0] ^= 0x75;
		return c;
	}

	/**
	 * XORs each char with the five-entry table, cycling by index, because the 0x75 terms cancel.
	 * The result is interned.
	 */
	private static String scramble(char[] op) {
		for (int i = 0; op.length>i; i++) op[i] ^= 0x75 ^ (new char[] {
				77, 54, 5, 111, 117} [i%5] ^ 0x75);
		return new String(op).intern();
	}
}
