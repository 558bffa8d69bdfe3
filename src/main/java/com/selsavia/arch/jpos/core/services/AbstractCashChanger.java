/*
 * Base for a serial-port cash changer JPOS service. Connection settings, the change limit and a
 * charset come either straight from the eight-argument open or from the device's JPOS registry
 * entry, and each path logs them and starts the driver. The callers must then call claim, which
 * opens the named port, applies those serial settings and takes its streams; write and read work
 * only after that. release and close give the port back. calculateEffectiveChangeAmount works on
 * its own from the stored maximum.
 */
package com.selsavia.arch.jpos.core.services;

import com.selsavia.arch.jpos.core.AbstractDriverService;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.drivers.DriverStarter;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Map;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

import jpos.JposException;
import jpos.services.CashChangerService18;
import jpos.services.EventCallbacks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for CashChanger device driver service
 *
 */
public abstract class AbstractCashChanger extends AbstractDriverService implements CashChangerService18 {
  public static final Log LOG = LogFactory.getLog(AbstractCashChanger.class);
  private CommPort commPort;
  private OutputStream outputStream;
  private InputStream inputStream;
  private CommPortIdentifier portIdentifier;
  private SerialPort serialPort;

  private String portName;
  private int baudRate;
  private int dataBits;
  private int stopBits;
  private int parity;
  /**
   * Stays false until one of the open methods sets it; waitForAckOnChange returns it.
   */
  private boolean waitForAck = false;

    /**
     * Upper bound used by calculateEffectiveChangeAmount; it is null until an open method has set
     * it.
     */
    private BigDecimal maxChangeAmount;

    private String encodingCharSet = null;

  /**
   * Log texts, registry keys and defaults are built once at class load by decode(toChars(...));
   * the code refers to them only by index, such as strings[28] as the baud-rate key with
   * strings[29] as its default.
   */
  private static String[] strings = {decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars(""))};

  /**
   * Device specific open with explicitly given connection parameters
   *
   * @param portName
   * @param baudRate
   * @param dataBits
   * @param stopBits
   * @param parity
   * @param waitForAck
   * @param maxChangeAmount
   * @param encodingCharSet
   */
    public void open(String portName, int baudRate, int dataBits, int stopBits, int parity, boolean waitForAck, double maxChangeAmount, String encodingCharSet) {
    // Fields are plain assignments with no range checks; claim later passes the serial values
    // directly to the port.
    this.portName = portName;
    this.baudRate = baudRate;
    this.dataBits = dataBits;
    this.stopBits = stopBits;
    this.parity = parity;
    this.waitForAck = waitForAck;
    // new BigDecimal(double) keeps the exact binary value, so 100.0 becomes 100 but 0.1 becomes a
    // long fraction, and that string's length drives the suffix cut in
    // calculateEffectiveChangeAmount.
    this.maxChangeAmount = new BigDecimal(maxChangeAmount);
    this.encodingCharSet = encodingCharSet;

    logParameters();
    DriverStarter.startDriver();
  }

    private void logParameters() {
        LOG.debug(strings[5]);
        LOG.debug(strings[8] + portName);
        LOG.debug(strings[10] + baudRate);
        LOG.debug(strings[6] + dataBits);
        LOG.debug(strings[4] + stopBits);
        LOG.debug(strings[3] + parity);
        LOG.debug(strings[9] + waitForAck);
        LOG.debug(strings[11] + maxChangeAmount);
        LOG.debug(strings[7] + encodingCharSet);
    }

    /**
   * Actual device implementation for JPOS open() operation
   */
  public synchronized void open(String deviceName, EventCallbacks callbacks) throws JposException {
    try {
      // Each setting below is looked up by key in this map, with the second constant as the
      // fallback value.
      Map jposParams = JposEntryRegistryHelper.getInitialConfiguration(deviceName);

        portName = getParameterValueAsString(jposParams, strings[30], strings[18]);
        // A value that is not an integer throws here and skips the remaining fields, so those keep
        // their earlier values.
        baudRate = Integer.parseInt(getParameterValueAsString(jposParams, strings[28], strings[29]));
        dataBits = Integer.parseInt(getParameterValueAsString(jposParams, strings[24], ""));
        stopBits = Integer.parseInt(getParameterValueAsString(jposParams, strings[27], ""));
        parity = Integer.parseInt(getParameterValueAsString(jposParams, strings[19], ""));
        maxChangeAmount = new BigDecimal(getParameterValueAsString(jposParams, strings[20], strings[17]));
        // The comparison text is also the fallback value, so a returned fallback yields true.
        waitForAck = Boolean.valueOf(getParameterValueAsString(jposParams, strings[26], strings[23]).equalsIgnoreCase(strings[23]));
        encodingCharSet = getParameterValueAsString(jposParams, strings[22], null);

        logParameters();

      // Reached only when every parse succeeded.
      DriverStarter.startDriver();
    } catch (Throwable t) {
      // Every failure is logged and swallowed, so the caller sees no JposException and a later
      // claim runs with whatever fields were set.
      LOG.fatal(strings[21] + deviceName + strings[25], t);
    }
  }

    public BigDecimal getMaxChangeAmount() {
        return maxChangeAmount;
    }

    public String getEncodingCharSet() {
        return encodingCharSet;
    }

    public boolean waitForAckOnChange() {
        return waitForAck;
    }

    /**
     * Example with a maximum of 100: "42" is below it and comes back as "42"; "1234.5" keeps its
     * last three characters "4.5"; "250" keeps "250", which is above 100, so its whole part is
     * dropped and the zero result becomes null.
     */
    public String calculateEffectiveChangeAmount(String changeAmount) {
        BigDecimal effectiveChange = null;

        // A non-numeric changeAmount throws NumberFormatException here.
        if(new BigDecimal(changeAmount).compareTo(getMaxChangeAmount()) < 0) {
            effectiveChange = new BigDecimal(changeAmount);
        } else {
            // Keeps as many trailing characters as the maximum's string form has, so changeAmount
            // must be at least that long.
            effectiveChange = new BigDecimal(changeAmount.substring(changeAmount.length() - getMaxChangeAmount().toString().length()));
        }

        // The suffix can still exceed the maximum; subtracting its floored value leaves only the
        // fractional part.
        if(effectiveChange.compareTo(getMaxChangeAmount()) == 1) {
            effectiveChange = effectiveChange.subtract(effectiveChange.setScale(0, BigDecimal.ROUND_FLOOR));
        }

        // A zero result is reported as null, meaning no change to pay.
        if(effectiveChange.compareTo(BusinessObjectHelper.ZERO) == 0) {
            effectiveChange = null;
        }

        LOG.debug(strings[0] + getMaxChangeAmount() + strings[1] + changeAmount + strings[2] + effectiveChange);

        return effectiveChange == null ? null : effectiveChange.toString();
    }

  /**
   * Release this resource
   */
  public synchronized void release() throws JposException {
    // The stream is flushed and closed before the port, and any failure is only logged so that the
    // port close below still runs.
    if (outputStream != null) {
      try {
        outputStream.flush();
        outputStream.close();
      } catch (Throwable t) {
        LOG.error(strings[31] + portName + strings[25], t);
      } finally {
        outputStream = null;
      }
    }

    // finally clears the field even if close fails, so a second release skips this block.
    if (commPort != null) {
      try {
        commPort.close();
      } catch (Throwable t) {
        LOG.error(strings[33] + portName + strings[25], t);
      } finally {
        commPort = null;
      }
    }

    LOG.info(strings[32]);
  }

  /**
   * Implement the JPOS claim() operation
   */
  public synchronized void claim(int timeout) throws JposException {
    LOG.debug(strings[37]);

    try {
      // Uses portName from an open call; failure here and below is logged and rethrown unchecked,
      // not as JposException.
      portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
    } catch (Throwable t) {
      LOG.error(strings[35], t);
      throw new RuntimeException(strings[40] + portName + strings[36], t);
    }

    try {
      // The timeout is passed to the port open as given.
      commPort = portIdentifier.open(strings[39], timeout);
    } catch (Throwable t) {
      LOG.error(strings[35], t);
      throw new RuntimeException(strings[42] + portName + strings[36], t);
    }

    // Only serial ports are configured; any other port type ends in a RuntimeException that
    // reports the type.
    if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
      try {
        serialPort = (SerialPort) commPort;
        serialPort.setSerialPortParams(baudRate, dataBits, stopBits, parity);
        // Flow control is off, so pacing rests on the caller and the acknowledgement setting.
        serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
      } catch (Throwable t) {
        LOG.error(strings[35], t);
        throw new RuntimeException(strings[41] + portName + strings[25], t);
      }

      try {
        outputStream = commPort.getOutputStream();
        inputStream = commPort.getInputStream();
      } catch (Throwable t) {
        LOG.error(strings[35], t);
        throw new RuntimeException(strings[38] + portName + strings[25], t);
      }
    } else {
      throw new RuntimeException(
          strings[34] + portIdentifier.getPortType() + "");
    }
  }

  /**
   * Implement JPOS close() operation
   */
  public synchronized void close() throws JposException {
    // close releases the port and also drops the identifier, so the next claim looks the port up
    // by name again.
    release();
    portIdentifier = null;
  }

  /**
   * Blocks on the stream if one exists; returns -1 when there is no stream, on an error, or when
   * the stream reports end of data.
   */
  public byte read() {
    try {
      if (inputStream != null) {
        return (byte) inputStream.read();
      } else {
        LOG.warn(strings[43] + portName + strings[45]);
      }
    } catch (Throwable t) {
      LOG.error(strings[44] + portName + strings[46], t);
    }

    return -1;
  }

  /**
   * Implement method for writing data to physical device
   */
  public synchronized void write(byte[] data) throws JposException {
    if (outputStream != null && data != null) {
      // Streams exist but serialPort is unset only after a claim that failed partway.
      if (serialPort == null) {
        throw new JposException(0, strings[16]);
      }

      try {
        outputStream.write(data);
        outputStream.flush();
      } catch (Throwable t) {
        // A failed write releases the port, so the caller must claim again before writing.
        close();
        throw new JposException(0,
            strings[13] + portName + strings[15] + t.getMessage());
      }
    } else {
      // A null array or no claimed port is only logged, and nothing is written.
      LOG.warn(strings[14] + portName + strings[12]);
    }
  }

  /**
   * First step of restoring the packed string constants.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    // Only one-character input gets this extra XOR with 0x1f before decode.
    if (chars.length == 1) {
      chars[0] ^= 0x1f;
    }
    return chars;
  }

  /**
   * XOR-decodes the packed string constants with a five character key.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key repeats every five characters, so index 7 uses 7 % 5 = 2 and key 46.
      switch (i % 5) {
        case 0:
          key = 28;
          break;
        case 1:
          key = 115;
          break;
        case 2:
          key = 46;
          break;
        case 3:
          key = 65;
          break;
        default:
          key = 31;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // The result is interned, so equal constants share one String instance.
    return new String(chars).intern();
  }

}
