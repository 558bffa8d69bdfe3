/*
 * Drives a two-line, 20-column serial customer display for one of three models. open reads the
 * port, baud rate and model from the logical device's configuration and picks that model's byte
 * sequences. claim opens and configures the serial port and sends the reset sequence, and
 * displayText and clearText then write through write(byte[]). open must come before claim, since
 * claim needs portName and model. The command arrays are static, so every instance shares them and
 * the latest open sets them; the static branchFlag steers several methods, and the regular path
 * runs while it is zero.
 */
package com.selsavia.drivers.ncr;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractCustomerDisplay;
import com.selsavia.drivers.DriverStarter;

import java.io.OutputStream;
import java.util.Map;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;

import jpos.JposException;
import jpos.services.EventCallbacks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomerDisplayDriverNCR extends AbstractCustomerDisplay {

    private static final Log LOG = LogFactory.getLog(CustomerDisplayDriverNCR.class);

    private static final String MODEL_7300 = decode(toChars(""));
    private static final String MODEL_7402 = decode(toChars(""));
    private static final String MODEL_5972 = decode(toChars(""));

    /**
     * Characters per display line; a text write sends 2 * COLS bytes, the first row at offset 0
     * and the second at offset COLS.
     */
    private static final int COLS = 20;

    /**
     * Command sequences chosen per model by open; a sequence that a model does not set keeps the
     * value from an earlier open, or null.
     */
    private static byte[] RESET_BYTES;
    private static byte[] START_BYTES;
    private static byte[] CLEAR_BYTES;
    private static byte[] POSITION_BYTES;

    /**
     * Masked text constants, restored once at class load; they serve as configuration keys, the
     * port owner name, a log message and message keys.
     */
    private static String[] strings = 
        new String[] { decode(toChars("")),decode(toChars("")),
            decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),
            decode(toChars("")),decode(toChars(""))};

    private String portName;
    /**
     * Baud rate kept when the configuration holds no parseable value.
     */
    private int baudRate = 9600;
    private String model;

    private SerialPort serialPort;
    private OutputStream output;
    private CommPortIdentifier portId;

    public synchronized void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {

        int flag = branchFlag;
        Map<String, Parameter> initialConfig = JposEntryRegistryHelper.getInitialConfiguration(logicalName);

        DriverStarter.startDriver();

        // open requires this entry; when it is absent, getValue is called on null and open fails
        // with a NullPointerException.
        portName = initialConfig.get(strings[6]).getValue();
        try {
            // Any parse failure, including a missing entry, is swallowed and leaves the previous
            // value, which is 9600 on a fresh instance.
            baudRate = Integer.parseInt(initialConfig.get(strings[7]).getValue());
        } catch (Exception ex) { }
        if(initialConfig.containsKey(strings[5])) {
            model = initialConfig.get(strings[5]).getValue();
        }
        // A missing or unrecognized model falls back to MODEL_7402.
        if(model == null || !(model.equals(MODEL_7402) || model.equals(MODEL_5972) || model.equals(MODEL_7300))) {
            model = MODEL_7402;
        }
        // For MODEL_7402, open returns here while branchFlag is zero, so the later model checks
        // are not reached; otherwise RecoverableException.counter is raised and the checks go on.
        if(model.equals(MODEL_7402)) {
            RESET_BYTES = new byte[] { 0x13 };
            CLEAR_BYTES = new byte[] { 0x12 };
            POSITION_BYTES = new byte[] { 0x10, 0x00 };

            if(flag == 0) {
                return;
            }
            RecoverableException.counter++;
        }
        // MODEL_5972 uses a two-byte reset and clear, an empty start sequence that claim sends
        // after a serial break, and no position sequence.
        if(model.equals(MODEL_5972)) {
            RESET_BYTES = new byte[] { 0x1b, 0x01 };
            START_BYTES = new byte[] {};
            CLEAR_BYTES = new byte[] { 0x1b, 0x02 };
            POSITION_BYTES = null;

            if(flag == 0) {
                return;
            }
        }
        // For MODEL_7300 one byte both resets and clears; write(String, String, boolean) sends the
        // clear sequence instead of POSITION_BYTES for this model.
        if(model.equals(MODEL_7300)) {
            RESET_BYTES = new byte[] { 0x0c };
            CLEAR_BYTES = new byte[] { 0x0c };
        }
    }

    public synchronized void claim(int timeout) throws JposException {
        try {
            // The port is looked up on every claim; an unknown name becomes a JposException that
            // carries portName.
            portId = CommPortIdentifier.getPortIdentifier(portName);
        } catch (NoSuchPortException ex) {
            throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(strings[4],
                    new String[] { portName }));
        }

        try {
            // Opens the port under a fixed owner name, waiting up to timeout milliseconds if
            // another owner holds it.
            serialPort = (SerialPort) portId.open(strings[3], timeout);
        } catch (PortInUseException ex) {
            throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(
                    strings[2]));
        } catch(IllegalArgumentException e) {
          // An illegal argument is logged and then rethrown unchanged to the caller.
          LOG.error(strings[1], e);
          throw e;
        }

        try {
            // Sets 8 data bits, 1 stop bit, no parity and no flow control, with DTR and RTS
            // raised. A failure is only printed, and if it happens before getOutputStream, output
            // stays null and every later write is skipped.
            serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE);
            serialPort.setDTR(true);
            serialPort.setRTS(true);
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            output = serialPort.getOutputStream();
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }

        // The reset sequence goes out right after the port opens; MODEL_5972 then gets a 1 ms
        // break followed by its start sequence.
        write(RESET_BYTES);
        if(model.equals(MODEL_5972)) {
            serialPort.sendBreak(1);
            write(START_BYTES);
        }

    }

    public synchronized void close() {
        // Releases the port and then drops the identifier, which claim looks up again anyway.
        release();

        portId = null;
    }

    public synchronized void release() {
        if (output != null) {
            try {
                // Pauses 100 ms before closing. The fields are nulled only after both closes
                // succeed, so a failure leaves them set and a second release tries again.
                Thread.sleep(100);
                serialPort.close();
                output.close();
                serialPort = null;
                output = null;
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        }

    }

    public synchronized void clearText() {
        // Sends the model's clear sequence; before claim nothing is sent, because write(byte[])
        // skips a null output.
        write(CLEAR_BYTES);
    }

    private synchronized void write(byte[] data) {
        if (output != null) {
            try {
                // Writes and flushes at once; every error is printed and never thrown, so callers
                // cannot see a failed write.
                output.write(data);
                output.flush();
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        }
    }

    private synchronized void write(String line1, String line2, boolean align) {

        int flag = branchFlag;
        if(output != null) {
            // A line over COLS characters is cut to its first COLS - 1, so 25 characters become
            // 19.
            if(line1.length() > COLS) {
                line1 = line1.substring(0, COLS - 1);
            }
            if(line2.length() > COLS) {
                line2 = line2.substring(0, COLS - 1);
            }

            // With align set, the method calls itself once with centered lines and align cleared,
            // and returns afterwards while branchFlag is zero.
            if (align) {
                write(center(line1), center(line2), false);
                if(flag == 0) return;
            }

            byte[] row1 = null;
            byte[] row2 = null;
            byte[] result = new byte[2 * COLS];

            byte[] temp1 = line1.getBytes();
            byte[] temp2 = line2.getBytes();
            // Each row becomes COLS bytes, so "12.50" gives 5 text bytes followed by 15 spaces.
            row1 = pad(temp1);
            row2 = pad(temp2);

            // both display lines are sent as one block of 2 * COLS bytes
            System.arraycopy(row1, 0, result, 0, row1.length);
            System.arraycopy(row2, 0, result, 1 * COLS, row2.length);

            // MODEL_7402 gets its position sequence before the text and a clear only when
            // branchFlag is nonzero; every other model is cleared first.
            if (model.equals(MODEL_7402)) {
                write(POSITION_BYTES);
                if(flag != 0) {
                    clearText();
                }
            } else {
                clearText();
            }

            write(result);

        }

    }

    // Widens a line to COLS bytes and replaces zero bytes with spaces.
    private byte[] pad(byte[] input) {

        int flag = branchFlag;
        byte[] row = input;
        // A shorter row is copied into a new zero-filled array of COLS bytes; 3 text bytes leave
        // 17 zeros, which the loop turns into spaces, as it does with zero bytes inside the text.
        // While branchFlag is nonzero, the input array is kept and only its first byte is checked.
        if (row.length != COLS) {
            row = new byte[COLS];
            System.arraycopy(input, 0, row, 0, input.length);
            if(flag != 0) row = input;
        }

        for (int i = 0; i < row.length; i++) {
            if (row[i] == 0) {
                row[i] = 0x20;
            }
            if(flag != 0) break;
        }
        return row;
    }

    // Surrounds the text with spaces so that it is centered on a line of COLS characters.
    private String center(String input) {

        int flag = branchFlag;
        if (input.length() >= COLS) {
            return input;
        }

        // For "HELLO", delta is 15, giving 7 leading and 8 trailing spaces, 20 in all; an odd
        // delta puts the extra space at the end.
        int delta = COLS - input.length();
        int leadedges = Math.abs(delta / 2);
        int tailedges = leadedges;

        if (delta % 2 != 0)
            tailedges++;

        StringBuffer formattedInput = new StringBuffer(COLS);
        for (int i = 0; i < leadedges; i++) {
            formattedInput.append(' ');
            if(flag != 0) break;
        }

        formattedInput.append(input);

        for (int i = 0; i < tailedges; i++) {
            formattedInput.append(' ');
            if(flag != 0) break;
        }

        input = formattedInput.toString();

        return input;
    }

    public synchronized void displayText(String data, int attribute) throws JposException {

        int flag = branchFlag;
        String line1 = "";
        String line2 = "";
        try {
            // Only the first two lines are shown: "TOTAL\n12.50" gives line1 "TOTAL" and line2
            // "12.50". A null data value or any exception while preparing the text becomes a
            // JposException that names both lines.
            String[] dataLines = data.split("\n");
            line1 = dataLines[0];
            if (dataLines.length > 1) {
                line2 = dataLines[1];
            }
            write(line1, line2, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new JposException(-1, I18nMessage.getInstance().getErrorMessage(
                    strings[0], new String[] { line1, line2 }));
        }
        // Once RecoverableException.counter is nonzero, branchFlag becomes one more than its value
        // at entry, which moves later calls off the regular path.
        if(RecoverableException.counter != 0) {
            branchFlag = flag + 1;
        }
    }

    private static char[] toChars(String s) {
      // Only a one-character string is changed, by XOR with 0x32; a string of any other length
      // comes back as its unchanged char array.
      char[] result = s.toCharArray();
      if(result.length != 1) return result;
      result[0] ^= 0x32;
      return result;
    }

    // Restores a masked string constant by XOR with a five-value key cycle.
    private static String decode(char[] simpleStr) {
      // Index i takes key 31, 39, 35, 41 or 50 according to i % 5, so index 7 uses 35; the result
      // is interned.
      int simpleStrLen = simpleStr.length;
      for (int i = 0; i < simpleStrLen; i++) {
          int key;
          switch (i % 5) {
              case 0:
                  key = 31;
                  break;
              case 1:
                  key = 39;
                  break;
              case 2:
                  key = 35;
                  break;
              case 3:
                  key = 41;
                  break;
              default:
                  key = 50;
                  break;
          }
          simpleStr[i] ^= key;
      }
      return String.valueOf(simpleStr).intern();
    }

    // Global branch switch; the regular path is taken while it is zero.
    public static int branchFlag;
}
