/*
 * Drives a 20-column, two-row customer display over a serial port through javax.comm. open only
 * loads configuration and records the port name; claim then opens that port at 9600 baud, 8 data
 * bits, 1 stop bit, no parity and no flow control, and keeps its output stream, which every write
 * needs. Text goes out as a 41-byte frame: a lead byte, then two 20-byte rows padded with spaces.
 * While no stream is held, every write is silently skipped, and release or close give the port
 * back.
 */
package com.selsavia.drivers.proteq;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractCustomerDisplay;
import com.selsavia.drivers.DriverStarter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class CustomerDisplayDriverProteq extends AbstractCustomerDisplay {

	private static final int COLS = 20;
	private static final char CLEAR_CHAR = '#';
	private static final char MESSAGE_CHAR = '(';
	private String portName;
	private SerialPort serialPort;
	private OutputStream outputStream;
	private CommPortIdentifier portIdentifier;
	
	/**
	 * Looked up by position: 0 is the configuration key for the port name, 2 is the owner name
	 * passed when opening the port, and 1, 3 and 4 are message keys for the display-text,
	 * port-in-use and no-such-port errors.
	 */
	private static String[] strings = {
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")),  //$NON-NLS-1$
		decodeString(decodeChars(""))}; //$NON-NLS-1$
	
	
	@Override
	@SuppressWarnings({"nls"})
	public synchronized void open(String logicalName, EventCallbacks callbacks) throws JposException {
		// Callbacks are not kept, and only the port name is read, so claim must follow open.
		loadConfiguration(logicalName);
		
	}

	@Override
	@SuppressWarnings("nls")
	public synchronized void claim(int timeout) throws JposException {
		// A missing port, or one owned by another application, becomes JposException code -1 with
		// a localized message naming the port.
		try {
			portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
		} catch (NoSuchPortException ex) {
			throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(strings[4], new String[] {portName}));
		}
		try {
			serialPort = (SerialPort) portIdentifier.open(strings[2], timeout);
		} catch (PortInUseException e) {
			throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(strings[3], new String[] {portName}));
		}
		// If a parameter is unsupported, the exception is swallowed before getOutputStream runs,
		// so outputStream stays null and later writes do nothing.
		try {
			serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			serialPort.setDTR(true);
			serialPort.setRTS(true);
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			outputStream = serialPort.getOutputStream();
		} catch (UnsupportedCommOperationException e) {
			// DO NOTHING
		} catch (IOException ex) {
			ex.printStackTrace();			
		}
		
	}

	@Override
	public synchronized void close() {
		release();
		// A later claim looks the port up again from the portName that open stored.
		portIdentifier = null;
	}

	@Override
	public synchronized void release() {
		// Nothing happens unless claim obtained a stream, and the fields are nulled only after
		// both closes succeed.
		if(outputStream != null) {			
			try {
				Thread.sleep(100L);
				serialPort.close();
				outputStream.close();				
				serialPort = null;
				outputStream = null;
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (NullPointerException e) {				
				// Do Nothing				
			} catch (InterruptedException e) {
				// Do Nothing
			}
		}	
	}

	@Override
	public synchronized void clearText() {
		// The frame carries the message byte and the clear byte; the other 39 bytes stay zero
		// rather than spaces.
		byte[] b = new byte[41];
		b[0] = (byte) MESSAGE_CHAR;
		b[1] = (byte) CLEAR_CHAR;
		write(b);
	}
	
	public synchronized void write(byte[] b) {
		if(outputStream != null) {
			try {
				outputStream.write(b);
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
	}
	
	public synchronized void write(String line1, String line2, boolean autoCenter) {
		if(outputStream != null) {
			if(line1.length() > COLS) {
				line1 = line1.substring(0, COLS - 1);
			}
			if(line2.length() > COLS) {
				line2 = line2.substring(0, COLS - 1);
			}
			// Centring pads both lines to 20 characters, then the call recurses with autoCenter
			// false so the frame-building code below runs once.
			if(autoCenter) {
				line1 = center(line1);
				line2 = center(line2);
				write(line1, line2, false);
				return;
			}
				
			// Index 0 holds MESSAGE_CHAR, indices 1 to 20 hold row one and 21 to 40 hold row two;
			// for example "ABC" fills bytes 1 to 3 and spaces fill 4 to 20.
			byte[] b = new byte[41];
			b[0] = (byte) MESSAGE_CHAR;			
			byte[] b1 = line1.getBytes();
			byte[] b2 = line2.getBytes();
			b1 = padAndFill(b1);
			b2 = padAndFill(b2);
			System.arraycopy(b1, 0, b, 1, b1.length);
			System.arraycopy(b2, 0, b, COLS + 1, b2.length);
			write(b);
		}
	}

	/**
	 * Returns a 20-byte array: a shorter input is copied into a fresh zero-filled array, then
	 * every zero byte, including any in the input, becomes a space.
	 */
	private byte[] padAndFill(byte[] b1) {
		if(b1.length != COLS) {
			byte[] b2 = new byte[COLS];
			System.arraycopy(b1, 0, b2, 0, b1.length);
			b1 = b2;
		}
		for(int x = 0; x < b1.length; x++) {
			if(b1[x] == 0) {
				b1[x] = (byte) ' ';
			}
		}
		return b1;
	}

	/**
	 * The extra space of an odd split goes on the right; "HELLO" leaves 15 spaces, giving 7
	 * leading and 8 trailing for 20 characters.
	 */
	private String center(String text) {
		if(text.length() >= COLS) {
			return text;
		}
		int spaces = COLS - text.length();
		int leading = Math.abs(spaces / 2);
		int trailing = leading;
		if((spaces % 2) != 0) {
			trailing += 1;
		}
		StringBuffer ret = new StringBuffer(COLS);
		for(int x = 0; x < leading; x++) {
			ret.append(' ');
		}
		ret.append(text);
		for(int x = 0; x < trailing; x++) {
			ret.append(' ');
		}
		return ret.toString();
	}
	
	@Override
	@SuppressWarnings("nls")
	public synchronized void displayText(String data, int attribute)
			throws JposException {
		String line1 = "";
		String line2 = "";
		try {
			// Only the first two newline-separated lines are shown; "\n" splits to no elements, so
			// strs[0] throws and the catch turns it into JposException -1 with both lines as
			// message arguments.
			String strs[] = data.split("\n");
			line1 = strs[0];
			if(strs.length > 1) {
				line2 = strs[1];
			}
			write(line1, line2, false);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(strings[1], new String[] {line1, line2}));
		}
	}
	
    /**
     * Reads the initial configuration map for the logical name, calls DriverStarter.startDriver,
     * then takes the port name from the parameter keyed by strings[0]; if that parameter is
     * absent, getValue throws NullPointerException.
     */
    public void loadConfiguration(String busyName) {
        Map<String, Parameter> initialConfiguration = JposEntryRegistryHelper.getInitialConfiguration(busyName);
        DriverStarter.startDriver();

        portName =  initialConfiguration.get(strings[0]).getValue();       
      
    }
	
	/**
	 * A one-character input gets an extra XOR with the same key decodeString uses at index 4.
	 */
	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6b;
		}
		return chars;
	}

	/**
	 * XORs each char in place with one of five keys chosen by index mod 5, then interns the
	 * result.
	 */
	private static String decodeString(char[] chars) {
		int size = chars.length;
		for (int i = 0; i < size; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
			case 0:
				key = 0x28;
				break;
			case 1:
				key = 0x05;
				break;
			case 2:
				key = 0x09;
				break;
			case 3:
				key = 0x2f;
				break;
			default:
				key = 0x6b;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}

}
