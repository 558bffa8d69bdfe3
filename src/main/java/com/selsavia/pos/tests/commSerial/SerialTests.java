/*
 * Opens a serial port at a chosen baud rate, prints every byte it receives, and closes the port
 * once an 'A' is read from standard input. main builds the instance and calls connect, which opens
 * and configures the port and registers the instance as its listener. The port's event thread then
 * calls serialEvent, which reads from the inputStream field that connect set. closePort relies on
 * the connected flag, which connect sets only after every setup step has succeeded.
 */
package com.selsavia.pos.tests.commSerial;

import java.io.IOException;
import java.io.InputStream;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * Test for COM ports
 * 
 */
public class SerialTests implements SerialPortEventListener {

	private String portName;
	private int baudRate;
	/**
	 * True only after connect has finished every setup step; closePort checks it before it touches
	 * inputStream and serialPort.
	 */
	private boolean connected;
	private InputStream inputStream = null;
	private SerialPort serialPort;

	private static String[] strings = {
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")) };

	public static void main(String[] args) {
		String portName = strings[4];
		// default baudRate 1200
		int baudRate = 1200;
		// A port name and a baud rate must both be given to override the defaults; any other
		// argument count keeps them. A non-numeric rate makes parseInt throw
		// NumberFormatException.
		if (args.length == 2) {
			portName = args[0];
			baudRate = Integer.parseInt(args[1], 10);
		}
		System.out.println(strings[3]);
		SerialTests com = new SerialTests(portName, baudRate);
		if (com.connect()) {
			try {
				// keep the port open until 'A' is read from stdin
				int count;
				while ((count = System.in.read()) != 0x41) {
				}
				com.closePort();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println(strings[5]);
	}

	private void closePort() throws IOException {
		if (connected) {
			inputStream.close();
			serialPort.close();
		}
	}

	public boolean connect() {
		connected = false;
		try {
			CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(portName);
			// The first argument is the owner name recorded for the port, and the second is the
			// open timeout in milliseconds.
			serialPort = (SerialPort) portId.open(strings[9], 1000);
			serialPort.setSerialPortParams(baudRate,
					SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, 
					SerialPort.PARITY_NONE);
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			serialPort.addEventListener(this);
			// The stream is taken before data-available notification is switched on, so it is set
			// before serialEvent can be asked to read it.
			inputStream = serialPort.getInputStream();
			serialPort.notifyOnDataAvailable(true);
			// Bounds, in milliseconds, how long each read in serialEvent can wait.
			serialPort.enableReceiveTimeout(30);
			connected = true;
		} catch (NoSuchPortException nspe) {
			System.out.println(strings[12] + portName);
			nspe.printStackTrace();
		} catch (PortInUseException piue) {
			System.out.println(strings[7] + portName
					+ strings[11]);
			piue.printStackTrace();
		} catch (UnsupportedCommOperationException ucoe) {
			System.out.println(strings[8] + portName
					+ strings[10] + baudRate + "");
			ucoe.printStackTrace();
		} catch (TooManyListenersException tmle) {
			System.out.println(strings[6]
					+ portName + "");
			tmle.printStackTrace();
		} catch (IOException ioe) {
			System.out.println(strings[6]
					+ portName + "");
			ioe.printStackTrace();
		}
		return connected;
	}

	public SerialTests(String portName, int baudRate) {
		this.portName = portName;
		this.baudRate = baudRate;
	}

	/**
	 * Runs on the port's event thread and ignores other event types. For incoming data it prints
	 * each byte as a character and as hex until read returns a negative value. Catching Throwable
	 * keeps any failure from leaving the handler.
	 */
	public void serialEvent(SerialPortEvent serialPortEvent) {
		try {
			if (serialPortEvent.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
				int count;
				while ((count = inputStream.read()) > -1) {
					System.out.println(strings[0] + (char) count);
					System.out.println(strings[2] + Integer.toHexString(count));
				}
			}
		} catch (Throwable e) {
			System.out.println(strings[1]);
			e.printStackTrace();
		}
	}

	private static char[] toKeyChars(String str){
		char[] chars = str.toCharArray();
		if(chars.length==1) chars[0] = (char) ((int) chars[0] ^ 97);
		return chars;
	}

	// XORs each character with a five-value repeating key
	private static String fromKeyChars(char[] chars){
		int keyIndex = 0;
		// Only five of the sixteen slots are filled and keyIndex ends at 5, so i%keyIndex cycles
		// through those five.
		char[] keys = new char[16];
		keys[keyIndex++] = 29;
		keys[keyIndex++] = 27;
		keys[keyIndex++] = 53;
		keys[keyIndex++] = 12;
		keys[keyIndex++] = 97;
		for(int i=0; i<chars.length; i++){
			char c = chars[i];
			c = (char) ((int) c ^ keys[i%keyIndex]);
			chars[i] = c;
		}
		return new String(chars).intern();
	}

}
