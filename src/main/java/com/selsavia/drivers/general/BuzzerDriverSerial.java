/*
 * Drives a buzzer wired to a serial port's DTR line. open reads the port settings and the tone
 * duration. claim opens and configures the port once and keeps DTR low. soundImmediate raises DTR
 * for the configured duration and then lowers it. release disables the device but keeps the port
 * open. close releases the device and then closes the port, so a later claim opens it again.
 */
package com.selsavia.drivers.general;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractToneIndicator;
import com.selsavia.drivers.DriverStarter;

import java.util.Map;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class BuzzerDriverSerial extends AbstractToneIndicator {

	private int baudRate;
	private int dataBits;
	private int stopBits;
	private String portName;
	private SerialPort serialPort;
	/**
	 * Tone length in milliseconds, passed to wait by soundImmediate.
	 */
	private long duration;

	private static String[] messages = new String[11];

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
    	messages[9] = scramble(unscramble(""));
    	messages[10] = scramble(unscramble(""));
    }
	
	public BuzzerDriverSerial() { }
	
	/**
	 * The port name, the serial settings and the duration all come from the registry entry;
	 * non-numeric values fail with NumberFormatException.
	 */
	public void open(String logicalName, EventCallbacks cb) throws JposException {
		DriverStarter.startDriver();
		Map map = JposEntryRegistryHelper.getInitialConfiguration(logicalName);
		Parameter port = (Parameter) map.get(messages[10]);
		Parameter baudRate = (Parameter) map.get(messages[6]);
		Parameter dataBits = (Parameter) map.get(messages[8]);
		Parameter stopBits = (Parameter) map.get(messages[9]);
		Parameter duration = (Parameter) map.get(messages[7]);
		
		this.portName = port.getValue();
		this.baudRate = Integer.parseInt(baudRate.getValue());
		this.dataBits = Integer.parseInt(dataBits.getValue());
		this.stopBits = Integer.parseInt(stopBits.getValue());
		this.duration = Long.parseLong(duration.getValue());
	}

	public void claim(int timeout) throws JposException {
		// The port is opened only once; a repeated claim only drives DTR low again.
		if ( this.serialPort == null ) {
            CommPortIdentifier portIdentifier;

			try {
				portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
			} catch (NoSuchPortException e) {
				throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(messages[1], new String[]{portName}), e);
			}

			if ( portIdentifier.getPortType() != javax.comm.CommPortIdentifier.PORT_SERIAL)
				throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(messages[0], new String[]{portName}));

			try {
				this.serialPort = (SerialPort) portIdentifier.open(messages[3] + this.getDeviceServiceDescription(), timeout);
				// DTR is lowered again after each configuration step so the line ends low;
				// soundImmediate sounds the buzzer only by raising it.
				this.serialPort.setDTR(false);
			} catch (PortInUseException e) {
				throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(messages[4], new String[]{portName}));
			}
			
			try {
				this.serialPort.setSerialPortParams(this.baudRate, this.dataBits, this.stopBits, SerialPort.PARITY_NONE);
				this.serialPort.setDTR(false);
				this.serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
				this.serialPort.setDTR(false);
			} catch (UnsupportedCommOperationException e) {
				throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(messages[2]), e);
			}
		}
        this.serialPort.setDTR(false);
	}

	public synchronized void close() throws JposException {
		this.release();
		if ( this.serialPort != null ) {
            this.serialPort.close();
            this.serialPort = null;
		}
	}

	/**
	 * Leaves the port open so a later claim can reuse it.
	 */
	public void release() throws JposException {
        super.setDeviceEnabled(false);

        if (this.serialPort != null) {
            this.serialPort.setDTR(false);
        }
	}

	/**
	 * Requires a claimed port. wait releases the monitor while the tone plays; with a duration of
	 * 500, DTR stays high for about 500 ms. An interrupt ends the tone early, and the finally
	 * block always lowers DTR.
	 */
	public void soundImmediate() throws JposException {
		if ( this.serialPort == null ) {
            throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(messages[5]));
        }

		synchronized(this) {
			serialPort.setDTR(true);
			try {
				this.wait(this.duration);
			} catch (InterruptedException e) {
			} finally {
				serialPort.setDTR(false);
			}		
		}
	}
	
	/**
	 * Flips the bits of a lone char with 0x3d; longer arrays pass through unchanged.
	 */
	private static char[] unscramble(String op) {
		char[] c = op.toCharArray();
		if (c.length== 1) c[0] ^= 0x3d;
		return c;
	}

	/**
	 * XORs each char with the five-entry table, cycling by index. The 61 terms cancel because 61
	 * equals 0x3d. The result is interned.
	 */
	private static String scramble(char[] op) {
		for (int i = 0; op.length>i; i++) op[i] ^= 61 ^ (new char[] {30,86,102,84,61} [i%5] ^61) ;
		return new String(op).intern();
	}
}
