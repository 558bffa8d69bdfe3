/*
 * Drives a receipt printer attached to a serial or parallel port through the javax.comm API, as a
 * JavaPOS printer service. The call order is open, then claim, then printNormal or cutPaper, then
 * release or close. open reads the device configuration, including the port name. claim opens that
 * port, configures it and keeps its output stream. The print paths write raw bytes to that stream
 * and pace them by parallel-port timing or by the serial CTS line. Shared static state couples
 * this class to SystemPrinterDriver: printNormal reads SystemPrinterDriver.singlePass and flips it
 * whenever RecoverableException.counter is non-zero.
 */
package com.selsavia.drivers.printer;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractPOSPrinter;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.drivers.DriverStarter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.ParallelPort;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposException;
import jpos.services.EventCallbacks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrinterDriverGeneral extends AbstractPOSPrinter {

	private static final Log LOG;

	private String printerName;

	/**
	 * Set by claim and cleared by release; the parallel or serial view below is the same object
	 * cast to its port type.
	 */
	private CommPort commPort;

	private OutputStream outputStream = null;

	private CommPortIdentifier portIdentifier;

	private ParallelPort parallelPort;

	private SerialPort serialPort;

	/**
	 * Bytes written since the last pause in paced parallel output; only writeByte with
	 * calculate=true changes it.
	 */
	private int printedCount;

	public PrinterDriverGeneral() {
		super();
	}
	
	/**
	 * Fails fast when no stream is open, the text is null, the parallel printer reports an error
	 * or is deselected, or the port is neither parallel nor serial. Each failure releases the port
	 * first, so the caller must claim again before printing. The init characters are sent and
	 * flushed, then the encoded text, with control characters replaced.
	 */
	public synchronized void printNormal(int station, String text)
			throws JposException {
		// Read once so that both write loops and the final toggle use the same value, even though
		// writeWithCts rereads the static field.
		boolean singlePass = SystemPrinterDriver.singlePass;

		if (outputStream == null || text == null) {
			LOG.error(strings[5]);
			this.release();
			throw new JposException(0,
					I18nMessage.getInstance().getErrorMessage(strings[1]));
		}

		if (parallelPort != null) {
			if (parallelPort.isPrinterError() || !parallelPort.isPrinterSelected()) {
				LOG.error(strings[4]);
				this.release();
				throw new JposException(0,
						I18nMessage.getInstance().getErrorMessage(strings[1]));
			}
		} else if (serialPort == null) {
			LOG.error(strings[6]);
			this.release();
			throw new JposException(0,
					I18nMessage.getInstance().getErrorMessage(strings[1]));
		}

		LOG.info(strings[3]);
		try {
			byte[] bytes = this.getInitChars();

			// Init bytes go out unpaced (calculate=false); when singlePass is set, only the first
			// byte is sent, and on a parallel port it is also written again through writeWithCts.
			for (int i = 0;;) {
				if (i >= bytes.length) {
					break;
				}
				if (parallelPort != null) {
					writeByte(bytes[i], false);
					if (singlePass) {
						writeWithCts(bytes[i]);
					}
				} else {
					writeWithCts(bytes[i]);
				}
				++i;
				if (singlePass) {
					break;
				}
			}
			outputStream.flush();

			// Encoding comes first because replaceControlChar works on the encoded bytes.
			bytes = this.getEncodedBuffer(text);
			bytes = this.replaceControlChar(bytes);


			for (int i = 0;;) {
				if (i >= bytes.length) {
					break;
				}
				if (parallelPort != null) {
					writeByte(bytes[i], true);
					if (singlePass) {
						writeWithCts(bytes[i]);
					}
				} else {
					writeWithCts(bytes[i]);
				}
				++i;
				if (singlePass) {
					break;
				}
			}
			outputStream.flush();
			LOG.info(strings[7]);
		} catch (IOException exception) {
			LOG.warn(strings[2], exception);
			this.release();
			throw new JposException(0,
					I18nMessage.getInstance().getErrorMessage(strings[1]));
		}

		// Flips the shared flag after each successful print while the counter is non-zero, so
		// consecutive prints alternate between the two write modes.
		if (RecoverableException.counter != 0) {
			SystemPrinterDriver.singlePass = !singlePass;
		}
	}

	/**
	 * Pacing trace: printedCount starts at 0, and the write that sees it at 51 passes the test and
	 * resets it. The first pause therefore comes after 52 paced writes, and the next after every
	 * 52 more.
	 */
	private void writeByte(byte b, boolean calculate) throws IOException, JposException {
		outputStream.write(b);
		if (calculate) {
			// pause every 50 bytes so the parallel printer can keep up
			if (printedCount++ > 50) {
				printedCount = 0;
				Thread.yield();
				ThreadHandler.doWait(this, getSleepTime());
			}
		}
	}

	/**
	 * On a serial port with CTS low, this waits 500 ms up to three times (at most 1.5 s) and stops
	 * early once CTS rises. With singlePass set it waits only once. If CTS is still low it throws
	 * without writing.
	 */
	private void writeWithCts(byte b) throws IOException, JposException {
		boolean singlePass = SystemPrinterDriver.singlePass;

		if (serialPort != null) {
			if (!serialPort.isCTS()) {
				// wait up to three times for the serial printer to raise CTS
				for (int i = 0;;) {
					if (i >= 3) {
						break;
					}

					ThreadHandler.doWait(this, 500L);

					if (serialPort.isCTS() && !singlePass) {
						break;
					}

					++i;
					if (singlePass) {
						break;
					}
				}
	
				if (!serialPort.isCTS()) {
					throw new JposException(0,
						I18nMessage.getInstance().getErrorMessage(strings[1]));
				}
			}
		}


		outputStream.write(b);
	}

	/**
	 * Parameters are looked up by keys from the strings table, and each missing one is passed on
	 * as null to the base-class loader.
	 */
	public synchronized void open(String deviceName,
			EventCallbacks eventCallback) throws JposException {

		Map configuration = JposEntryRegistryHelper.getInitialConfiguration(deviceName);

		DriverStarter.startDriver();
		super.setEncoding(AbstractPOSPrinter.getParameterValueAsString(configuration, strings[16], null));
		
		super.loadPrinterControlChar(AbstractPOSPrinter.getParameterValueAsString(configuration, strings[13], null));
		
		super.loadInitChars(AbstractPOSPrinter.getParameterValueAsString(configuration, strings[18], null));

		super.loadCutChars(AbstractPOSPrinter.getParameterValueAsString(configuration, strings[17], null));

		super.loadSleepTime(AbstractPOSPrinter.getParameterValueAsString(configuration, strings[19], null));

		super.loadSleepTimeAfterPrint(AbstractPOSPrinter.getParameterValueAsString(configuration, strings[14], null));

		try {
			// A missing printer-name entry yields a null Parameter, and the resulting exception
			// becomes a JposException with code -1.
			printerName = ((Parameter) configuration.get(strings[15])).getValue();
		} catch (Exception e) {
			throw new JposException(-1,
					I18nMessage.getInstance().getErrorMessage(strings[12]));
		}
	}

	/**
	 * Depends on printerName from open; the timeout is passed to the port open call.
	 */
	public synchronized void claim(int timeout) throws JposException {
		try {
			portIdentifier = CommPortIdentifier.getPortIdentifier(printerName);
		} catch (NoSuchPortException exception) {
			throw new JposException(-1,
					I18nMessage.getInstance().getErrorMessage(strings[9],
							new String[] {printerName}));
		}

		try {
			commPort = portIdentifier.open(strings[10], timeout);
		} catch (PortInUseException exception) {
			throw new JposException(-1,
					I18nMessage.getInstance().getErrorMessage(strings[8],
							new String[] {printerName}));
		}
		
		// Serial ports are set to 9600 baud, 8 data bits, 1 stop bit, no parity, with DTR and RTS
		// raised. Hardware flow control is off because writeWithCts polls CTS itself.
		if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
			try {
				serialPort = (SerialPort) commPort;
				serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

				serialPort.setDTR(true);
				serialPort.setRTS(true);

				serialPort.setFlowControlMode(serialPort.FLOWCONTROL_NONE);
			} catch (UnsupportedCommOperationException unsupported_comm_operation) {
				// the port keeps its current settings
			}
		} else if (portIdentifier.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
			parallelPort = (ParallelPort) commPort;
		}

		try {
			// A failure here is only logged and outputStream stays null, so a later printNormal
			// fails its null check and releases the port.
			outputStream = commPort.getOutputStream();
		} catch (IOException e) {
			LOG.error(e);
		}
	}

	/**
	 * Not synchronized; any failure, including a null stream when unclaimed, is reported as a
	 * JposException with code 0.
	 */
	public void cutPaper(int mode) throws JposException {
		byte[] bytes = this.getCutChars();
		try {
			outputStream.write(bytes);
			outputStream.flush();
		} catch (Throwable exception) {
			LOG.warn(strings[0], exception);
			throw new JposException(0,
					I18nMessage.getInstance().getErrorMessage(strings[1]));
		}
	}

	public synchronized void close() throws JposException {
		this.release();
	}
	
	/**
	 * Flushes, waits 100 ms, then closes the stream before the port. IOExceptions are logged; a
	 * null pointer or an interrupt ends the method silently, leaving any fields not yet cleared.
	 */
	public synchronized void release() throws JposException {
		if (outputStream != null) {
			try {
				outputStream.flush();
				Thread.sleep(100);
				outputStream.close();
				commPort.close();
				commPort = null;
				outputStream = null;
				portIdentifier = null;

				// The extra post-print delay applies only when the configured value is positive.
				if (this.getSleepTimeAfterPrint() > 0){
	                	Thread.sleep(this.getSleepTimeAfterPrint());
	            }

			} catch (IOException exception) {
				LOG.error(strings[11], exception);
			} catch (NullPointerException npe){
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Log and error messages and configuration keys, referenced by index throughout the class.
	 */
	private static final String[] strings;
	static Class cachedClass;

	static {
		// The logger's class is resolved by name and cached in cachedClass.
		LOG = LogFactory.getLog(cachedClass == null ? (cachedClass = loadClass(
				decode(decode(""))))
				: cachedClass);
		strings = (new String[] {
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode(""))),
				(decode(decode("")))
		});
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so that it can be thrown from static
	 * initialization.
	 */
	private static Class loadClass(String cls) {
		try {
			return Class.forName(cls);
		} catch (ClassNotFoundException classNotFoundException) {
			throw new NoClassDefFoundError(classNotFoundException
					.getMessage());
		}
	}

	/**
	 * A one-character input gets an extra XOR with 24 before the positional pass; longer inputs
	 * are passed through unchanged.
	 */
	private static char[] decode(String string) {
		char[] data = string.toCharArray();

		if (data.length == 1) {
			data[0] ^= 24;
		}

		return data;
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 (14, 74, 20, 115, 24); for example
	 * index 7 gives 7 % 5 = 2, so key 20. The result is interned.
	 */
	private static String decode(char[] data) {
		char[] encoded = data;
		for (int i = 0, length = encoded.length; i < length; i++) {
			encoded[i] ^= (char) (i % 5 == 0 ? 14 : i % 5 == 1 ? 74 : i % 5 == 2 ? 20
					: i % 5 == 3 ? 115 : 24);
		}

		return new String(encoded).intern();
	}
}
