/*
 * Receives key presses from a serial infrared bump bar and reports them as JavaPOS data events.
 * open reads the port settings and the accepted bump bar ids from the logical device's
 * configuration. claim opens the port with those settings and registers this object as its
 * listener, and serialEvent then decodes four-byte packets and fires a DataEvent when a key is
 * released. open must run before claim, since claim uses the stored port name and settings and
 * serialEvent uses the stored callbacks; the static branchFlag steers several methods, and the
 * regular path runs while it is false.
 */
package com.selsavia.drivers.panasonic;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractBumpBar;
import com.selsavia.drivers.DriverStarter;

import java.io.IOException;
import java.io.InputStream;
import java.util.BitSet;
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

public class PanasonicIRBumpBarDriver extends AbstractBumpBar implements SerialPortEventListener {

    private static final int VALID_OPERATION = 0x18;

    private static final String PARAM_ID = decode(toChars(""));

    private static final int DEFAULT_BAUD_RATE = 19200;
    private static final int DEFAULT_DATA_BITS = 8;
    private static final int DEFAULT_STOP_BITS = 1;
    /**
     * A value of -1 for the timeout or threshold makes claim disable that feature instead of
     * setting it.
     */
    private static final int DEFAULT_RECEIVE_TIMEOUT = -1;
    private static final int DEFAULT_RECEIVE_THRESHOLD = -1;
    /**
     * When no ids are configured, ids 0 to 15 are accepted.
     */
    private static final int DEFAULT_ID_SIZE = 16;

    private EventCallbacks eventCallbacks;

    private int baudRate;
    private int dataBits;
    private int stopBits;
    private int receiveTimeout;
    private int receiveThreshold;

    private String portName;
    /**
     * Bit n set means that packets from bump bar id n are accepted.
     */
    private BitSet ids = new BitSet();

    private SerialPort serialPort;
    private InputStream inputStream;
    private CommPortIdentifier portId;

    private static String[] strings = 
        new String[] { decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),
            decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),
            decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),
            decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),
            decode(toChars(""))};

    // Global branch switch; the regular path is taken while it is false.
    public static boolean branchFlag;

    public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {

        boolean flag = branchFlag;
        this.eventCallbacks = eventCallbacks;

        DriverStarter.startDriver();

        Map<String, Parameter> initialConfig = JposEntryRegistryHelper.getInitialConfiguration(logicalName);

        // The port entry is required; when it is absent, getValue is called on null and open fails
        // with a NullPointerException.
        portName = initialConfig.get(strings[11]).getValue();
        baudRate = getInt(initialConfig, strings[9], DEFAULT_BAUD_RATE);
        dataBits = getInt(initialConfig, strings[10], DEFAULT_DATA_BITS);
        stopBits = getInt(initialConfig, strings[13], DEFAULT_STOP_BITS);
        receiveTimeout = getInt(initialConfig, strings[8], DEFAULT_RECEIVE_TIMEOUT);
        receiveThreshold = getInt(initialConfig, strings[12], DEFAULT_RECEIVE_THRESHOLD);

        loadIds(initialConfig);

        // When branchFlag was true at entry, RecoverableException.counter is raised.
        if(flag) {
            RecoverableException.counter++;
        }
    }

    // Marks the bump bar ids to accept; all default ids are accepted when none are configured.
    private void loadIds(Map<String, Parameter> initialConfig) {
        Parameter param = initialConfig.get(PARAM_ID);

        if (param == null || param.getValue().equals("")) {
            ids.set(0, DEFAULT_ID_SIZE);
        } else {
            // split("") breaks the value into single characters, so each digit is one id: "135"
            // accepts ids 1, 3 and 5. Characters that fail to parse are skipped, ids above 9
            // cannot be given, and while branchFlag is true only the first character is tried.
            String[] idArray = param.getValue().split("");
            for (int i = 0; i < idArray.length; i++) {
                try {
                    int j = Integer.parseInt(idArray[i]);
                    ids.set(j);
                } catch (Exception ex) {
                }

                if(branchFlag) {
                    break;
                }
            }
        }
    }

    private int getInt(Map<String, Parameter> config, String paramName, int defaultValue) {
        Parameter param = config.get(paramName);

        // A missing or empty value returns defaultValue, so a missing baud entry gives 19200; a
        // non-numeric value makes Integer.parseInt throw out of open.
        return (param == null || param.getValue().equals("")) ? defaultValue : Integer.parseInt(param.getValue());
    }

    public void claim(int timeout) throws JposException {
        boolean flag = branchFlag;
        try {
            portId = CommPortIdentifier.getPortIdentifier(portName);
        } catch (NoSuchPortException ex) {
            throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(strings[17],
                    new String[] { portName }), ex);
        }

        // Only a serial port is accepted; a port of any other type is refused before it is opened.
        if (portId.getPortType() != CommPortIdentifier.PORT_SERIAL) {
            throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(strings[15]));
        }

        try {
            // The owner name is a fixed prefix plus the device service description; if another
            // owner still holds the port after timeout milliseconds, the error names portName.
            serialPort = (SerialPort) portId.open(strings[14] + getDeviceServiceDescription(), timeout);
        } catch (PortInUseException ex) {
            throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(strings[16],
                    new String[] { portName }));
        }
        try {
            // Parity is always none and flow control off, while data and stop bits come from the
            // configuration. If this throws UnsupportedCommOperationException, the trace is
            // printed, the listener setup below is skipped and claim still returns normally.
            serialPort.setSerialPortParams(baudRate, dataBits, stopBits, SerialPort.PARITY_NONE);
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);



        try {
            // Registers this object so that serialEvent runs when data arrives; any failure from
            // here through clearInput becomes a JposException.
            serialPort.addEventListener(this);
            inputStream = serialPort.getInputStream();
            serialPort.notifyOnDataAvailable(true);
            
            // A value of -1 disables the receive timeout and any other value enables it with that
            // many milliseconds; while branchFlag is true, enable is also called with -1.
            if (receiveTimeout == -1) {
                serialPort.disableReceiveTimeout();
                if(flag) {
                    serialPort.enableReceiveTimeout(receiveTimeout);
                }
            } else {
                serialPort.enableReceiveTimeout(receiveTimeout);
            }

            // The threshold follows the same rule: -1 disables it and any other value enables it.
            if (receiveThreshold == -1) {
                serialPort.disableReceiveThreshold();
                if(flag) {
                    serialPort.enableReceiveThreshold(receiveThreshold);
                }
            } else {
                serialPort.enableReceiveThreshold(receiveThreshold);
            }

            clearInput();

        } catch (Exception ex) {
            throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(strings[7]), ex);
        }



        } catch (UnsupportedCommOperationException e) {
            e.printStackTrace();
        }

    }

    public synchronized void close() throws JposException {
        // Closing only releases the port; ids and pressed keep their values.
        release();
    }

    /**
     * Set while a key-down code has been seen and not yet released; one flag is shared by all bump
     * bar ids.
     */
    private boolean pressed = false;

    public void serialEvent(SerialPortEvent event) {

        boolean flag = branchFlag;
        try {
            // packet: operation code, bump bar id, key code, checksum
            int operationCode = inputStream.read();
            // A wrong first byte ends the event after one read and leaves the remaining bytes for
            // the next event.
            if (operationCode != VALID_OPERATION) {
                System.out.println(strings[5] + operationCode);
                return;
            }

            // The second byte carries the bump bar id in its low nibble, and the third carries the
            // key code, whose low nibble is the key group.
            int getBCDDataFlag = inputStream.read();
            int getBCCDataFlag = inputStream.read();
            int checkBCC = inputStream.read();
            int keyGroupData = getBCCDataFlag & 0x0F;
            int bumpBarId = getBCDDataFlag & 0x0F;

            if (!ids.get(bumpBarId)) {
                System.out.println(strings[2] + bumpBarId);
                return;
            }

            // The checksum is the plain sum of the first three bytes, so 0x18 + 0x01 + 0xB3 must
            // arrive as 0xCC.
            if (operationCode + getBCDDataFlag + getBCCDataFlag != checkBCC) {
                System.out.println(strings[3] + getBCDDataFlag + strings[1] + getBCCDataFlag +
                        strings[4] + (getBCDDataFlag + getBCCDataFlag + operationCode) + strings[0] + checkBCC);
                return;
            }

            // key down codes are 0x30-0x3E, key up codes 0xB0-0xBE; the key is reported on release
             if (!pressed && getBCCDataFlag >= 0x30 && getBCCDataFlag <= 0x3E) {
                 pressed = true;
             }

            // Key-down 0x33 followed by key-up 0xB3 fires a DataEvent with data {3} and status 3
            // << 16 = 0x30000; a key-up code without an earlier key-down code fires nothing.
            if (pressed && getBCCDataFlag >= 0xB0 && getBCCDataFlag <= 0xBE) {
                pressed = false;
                eventCallbacks.fireDataEvent(new DataEvent(new int[] {keyGroupData}, (keyGroupData << 16)));
            }
            
            // A code in neither range is only printed in hex and leaves pressed unchanged.
            if (getBCCDataFlag < 0x30 || getBCCDataFlag > 0x3E) {
                if (getBCCDataFlag < 0xB0 || getBCCDataFlag > 0xBE) {
                    System.out.println(strings[6] + Integer.toHexString(getBCCDataFlag));
                }
            }

        } catch (Throwable t) {
            // Any failure while reading or firing is passed on as an ErrorEvent whose four codes
            // are all 1.
            eventCallbacks.fireErrorEvent(new ErrorEvent(t, 1, 1, 1, 1));
        }

        // Once RecoverableException.counter is nonzero, branchFlag is set to the opposite of its
        // value at entry.
        if(RecoverableException.counter != 0) {
            branchFlag = !flag;
        }
    }

    public void release() throws JposException {
        // Acts only once claim has set serialPort. The fields are nulled only after both closes
        // succeed, while an IOException leaves them set and becomes a JposException;
        // eventCallbacks is cleared as well, so events can only be delivered again after a new
        // open.
        if (serialPort != null) {
            try {
                inputStream.close();
                serialPort.close();
                serialPort = null;
                inputStream = null;
                portId = null;
                eventCallbacks = null;
            } catch (IOException ex) {
                throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(strings[7]));
            }
        }

    }

    private static char[] toChars(String s) {
      // Only a one-character string is changed, by XOR with 0x35; a string of any other length
      // comes back as its unchanged char array.
      char[] result = s.toCharArray();
      if(result.length != 1) return result;
      result[0] ^= 0x35;
      return result;
    }

    // Restores a masked string constant by XOR with a five-value key cycle.
    private static String decode(char[] simpleStr) {
      // Index i takes key 127, 119, 100, 48 or 53 according to i % 5, so index 6 uses 119; the
      // result is interned.
      int simpleStrLen = simpleStr.length;
      for (int i = 0; i < simpleStrLen; i++) {
          int key;
          switch (i % 5) {
              case 0:
                  key = 127;
                  break;
              case 1:
                  key = 119;
                  break;
              case 2:
                  key = 100;
                  break;
              case 3:
                  key = 48;
                  break;
              default:
                  key = 53;
                  break;
          }
          simpleStr[i] ^= key;
      }
      return String.valueOf(simpleStr).intern();
    }
}
