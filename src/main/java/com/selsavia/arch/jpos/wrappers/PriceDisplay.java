/*
 * Sends short text to a price display on a serial or parallel port through the javax.comm API.
 * onInitialize starts the comm driver, reads the port name and line settings from the parameter
 * map, and then calls claim. claim opens the port, sets up serial lines and keeps the output
 * stream that write uses. write sends the text twice, each time after byte 20 and a prefix string,
 * padded with spaces. close and onFinalize release the stream and the port, and messages and
 * parameter keys come from a table built when the class loads.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.AbstractDriverService;
import com.selsavia.drivers.DriverStarter;

import java.io.OutputStream;
import java.util.Map;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.ParallelPort;
import javax.comm.SerialPort;

import jpos.JposException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PriceDisplay extends AbstractDriverService implements IDriverEventAdapter {

    private static final Log LOG = LogFactory.getLog(PriceDisplay.class);

    /**
     * Line settings are filled by onInitialize or the five-argument constructor and read by claim.
     */
    private String portName = null;
    private int baudRate;
    private int dataBits;
    private int stopBits;
    private int parity;
    /**
     * The port handles are set by claim; release and close clear the stream, the port and the
     * identifier, and a null outputStream makes write only log a warning.
     */
    private CommPortIdentifier portIdentifier = null;
    private CommPort commPort = null;
    private SerialPort serialPort = null;
    private ParallelPort parallelPort = null;
    private OutputStream outputStream = null;

    /**
     * Filled once by the static initializer; each index is fixed by the code that reads it.
     */
    private static String[] strings;

    /**
     * XORs each char in place with the five-char key, using key char i modulo 5, then interns the
     * result so equal texts share one instance.
     */
    private static String decode(char ac[]) {
        int k = ac.length;
        for (int i = 0; k > i; i++)
            ac[i] = (char) (ac[i] ^ "}],\u007fB"
                    .charAt(i % 5));

        return (new String(ac)).intern();
    }

    /**
     * Only a one-char input is XORed with 66 first; longer input is returned unchanged.
     */
    private static char[] xorChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 66);
        return ac;
    }

    /**
     * Each failing step is rethrown as a RuntimeException with the cause attached; if a later step
     * fails, the port opened earlier stays open until release runs.
     */
    public void claim(int timeout) {
        // Connect to the COM/LPT port
        try {
            portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
        } catch (Throwable t) {
            throw new RuntimeException(strings[13] + portName + strings[14], t);
        }
        try {
            // strings[12] is recorded as the port owner's name, and timeout is how many
            // milliseconds open waits for another owner to give the port up.
            commPort = portIdentifier.open(strings[12], timeout);
        } catch (Throwable t) {
            throw new RuntimeException(strings[10] + portName +
                    strings[14], t);
        }
        // Only a serial port gets line parameters, with DTR and RTS low and no flow control; a
        // parallel port is kept for the status checks in write.
        if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
            try {
                // Configure the COM port
                serialPort = (SerialPort) commPort;
                serialPort.setSerialPortParams(baudRate, dataBits, stopBits,
                        parity);
                serialPort.setDTR(false);
                serialPort.setRTS(false);
                serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            } catch (Throwable t) {
                throw new RuntimeException(strings[9] + portName +
                        strings[1], t);
            }
        } else if (portIdentifier.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
            parallelPort = (ParallelPort) commPort;
        }
        try {
            outputStream = commPort.getOutputStream();
        } catch (Throwable t) {
            throw new RuntimeException(strings[11] + portName +
                    strings[1], t);
        }
    }

    /**
     * Each close failure is logged, not thrown, and the finally blocks null the fields, so a
     * second call only logs the info message.
     */
    public synchronized void release() {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Throwable t) {
                LOG.error(strings[0] + portName +
                        strings[1], t);
            } finally {
                outputStream = null;
            }
        }
        if (commPort != null) {
            try {
                commPort.close();
            } catch (Throwable t) {
                LOG.error(strings[3] + portName +
                        strings[1], t);
            } finally {
                commPort = null;
            }
        }
        LOG.info(strings[2]);

    }

    public PriceDisplay() {
    }

    @Override
    public void onFinalize() throws RecoverableException {
        this.close();
    }

    @Override
    public void onInitialize(Map aparam) throws RecoverableException {
        // The settings are parsed with Integer.parseInt, so text that is not a number throws
        // NumberFormatException before claim opens any port.
        DriverStarter.startDriver();
        portName = this.getParameterValueAsString(aparam, strings[22],
                strings[26]);
        baudRate = Integer.parseInt(this.getParameterValueAsString(aparam, strings[21],
                strings[25]));
        dataBits = Integer.parseInt(this.getParameterValueAsString(aparam, strings[23], ""));
        stopBits = Integer.parseInt(this.getParameterValueAsString(aparam, strings[27], ""));
        parity = Integer.parseInt(this.getParameterValueAsString(aparam, strings[24], ""));
        // Waits up to 10000 ms for the port.
        claim(10000);
        LOG.info(strings[19]);
        LOG.info(strings[17] + portName);
        LOG.info(strings[15] + baudRate);
        LOG.info(strings[20] + dataBits);
        LOG.info(strings[16] + stopBits);
        LOG.info(strings[18] + parity);
    }

    /**
     * Sets the line settings and prints them but does not claim; claim must run before write, or
     * write only logs a warning.
     */
    public PriceDisplay(String aportName, int abaudRate, int adataBits, int astopbits,
                        int aparity) {
        this(aportName);
        baudRate = abaudRate;
        dataBits = adataBits;
        stopBits = astopbits;
        parity = aparity;
        System.out.println(strings[19]);
        System.out.println(strings[17] + portName);
        System.out.println(strings[15] + baudRate);
        System.out.println(strings[20] + dataBits);
        System.out.println(strings[16] + stopBits);
        System.out.println(strings[18] + parity);
    }

    public PriceDisplay(String aportName) {
        portName = aportName;

        DriverStarter.startDriver();
    }

    /**
     * After release, only the line settings remain, so claim can open the port again.
     */
    public synchronized void close() {
        // Close the port
        release();
        portIdentifier = null;
    }

    public synchronized void write(byte[] abuffer) throws JposException {
        // A missing stream or a null buffer leads to the warning branch at the end instead of an
        // exception.
        if (outputStream != null && abuffer != null) {
            if (parallelPort != null) {
                // A parallel printer that is in error or not selected is closed before the
                // exception, so later writes only warn until claim runs again.
                if (parallelPort.isPrinterError() ||
                        !parallelPort.isPrinterSelected()) {
                    close();
                    throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[8]));
                }
            } else if (serialPort == null && parallelPort == null) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[8]));
            }
            try {
                // An empty buffer sends byte 20 and strings[7] once and returns without padding.
                if (abuffer.length == 0) {
                    outputStream.write(20);
                    outputStream.write(strings[7].getBytes());
                    outputStream.flush();
                    return;
                }
                // The text goes out twice; for example, a 5-byte buffer gets 9 spaces so that text
                // plus padding fills 14 bytes, and a buffer of 14 or more bytes gets none.
                for (int i = 0; i < 2; i++) {
                    outputStream.write(20);
                    outputStream.write((new String(strings[4])).getBytes());
                    outputStream.write(abuffer);
                    for (int j = 0; j < 14 - abuffer.length; j++)
                        outputStream.write(32);

                    outputStream.flush();
                }

            } catch (Throwable t) {
                // Any failure during sending becomes a JposException with the localized strings[8]
                // message, and the cause is not attached.
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[8]));

            }
        } else {
            LOG.warn(strings[6] + portName +
                    strings[5]);
        }
    }

    static {
        // Runs once when the class loads, before any constructor or method reads the table.
        strings = (
                new String[]{decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars("")),
                        decode(xorChars("")), decode(xorChars(""))}
        );
    }
}
