package com.selsavia.drivers.general;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractCardReader;
import com.selsavia.pos.presentation.view.shared.UiKeyEventDispatcher;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Map;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.services.EventCallbacks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MagneticCardDriverKeyboard extends AbstractCardReader implements KeyListener {

    static Class magneticCardDriverClass;

    private static Log log = LogFactory.getLog(magneticCardDriverClass == null ? (magneticCardDriverClass = classForName(
            "com.selsavia.drivers.general.MagneticCardDriverKeyboard")) : magneticCardDriverClass);
    private int dataLength;
    private String startSentinel = "";   // characters that begin a card read

    private String endSentinel = "";   // characters that end a card read
    private StringBuffer inputBuffer = new StringBuffer();
    private String track2Data = null;
    private boolean started;
    private EventCallbacks eventCallbacks;

    /**
     * Reads the data length and the start and end sentinels from the device configuration.
     *
     * @param string String
     * @param eventCallbacks EventCallbacks
     * @throws JposException
     */
    public synchronized void open(String string, EventCallbacks eventCallbacks) throws JposException {
        Map<String, Parameter>
                props = JposEntryRegistryHelper.getInitialConfiguration(string);
        this.eventCallbacks = eventCallbacks;

        Parameter param = (Parameter) props.get(strings[3]);
        dataLength = Integer.parseInt(param.getValue());
        String start = null;
        String end = null;
        try {
            Parameter p = (Parameter) props.get(strings[0]);
            start = p.getValue();
        } catch (Exception e) {
            // ignore
        }
        try {
            Parameter p = (Parameter) props.get(strings[2]);
            end = p.getValue();
        } catch (Exception e) {
             
            // ignore
        }

        // each part is a hex code with a two-character prefix
        if (null != start) {
            String[] parts = start.split(strings[1]);
            for (int i = 0; i < parts.length; i++) {
                startSentinel += (char) Integer.parseInt(parts[i].substring(2), 16);
            }
        }
        if (null != end) {
            String[] parts = end.split(strings[1]);
            for (int i = 0; i < parts.length; i++) {
                endSentinel += (char) Integer.parseInt(parts[i].substring(2), 16);
            }
        }
    }

    /**
     * Does nothing.
     *
     * @param timeout int
     * @throws JposException
     */
    public synchronized void claim(int timeout) throws JposException {

    }

    /**
     * Stops listening to keyboard input if this reader is the master listener.
     *
     * @throws JposException
     */
    public synchronized void release() throws JposException {
        if (UiKeyEventDispatcher.getInstance().getMasterListener() == this) {

            UiKeyEventDispatcher.getInstance().setMasterListener(null);
        }
    }

    /**
     * Releases the device.
     *
     * @throws JposException
     */
    public synchronized void close() throws JposException {
        release();
    }

    /**
     * <p>
     * Invoked when a key has been released. See the class description for {@link KeyEvent} for a definition of a key release.</p>
     *
     * @param event {@link KeyEvent}
     */
    public synchronized void keyReleased(KeyEvent event) {

    }

    /**
     * <p>
     * Invoked when a key has been pressed. See the class description for {@link KeyEvent} for a definition of a key pressed event.</p>
     *
     * @param event {@link KeyEvent}
     */
    public synchronized void keyPressed(KeyEvent event) {
        try {

            char c = event.getKeyChar();

            if (c == KeyEvent.CHAR_UNDEFINED) {
                return;
            }

            inputBuffer.append(c);
            if (!getDeviceEnabled()) {
                return;
            }

            if (checkStart()) {
                handleChar(c);
            }
        } catch (JposException je) {
            eventCallbacks.fireErrorEvent(new ErrorEvent(je, 1, 1, 1, 1));
            log.error(strings[4], je);
        }
    }

    private void handleChar(char c) throws JposException {
        if (isComplete(c)) {
            log.info(strings[6] + dataLength + strings[5]
                    + inputBuffer.length());
            eventCallbacks.fireDataEvent(new DataEvent(inputBuffer.toString().getBytes(), 0));
            clearInput();
        } else if (endsWithEnd(c)) {
            // trim the input buffer to exclude the end sentinel
            track2Data = inputBuffer.substring(0, inputBuffer.length() - endSentinel.length());
            int status = track2Data.length() << 8;

            eventCallbacks.fireDataEvent(new DataEvent(track2Data.toString().getBytes(), status));
        }
    }

    private boolean isComplete(char c) {
        return endsWithEnd(c) && inputBuffer.length() < dataLength;
    }

    private boolean endsWithEnd(char c) {
        boolean result = false;
        if (started) {
            result = inputBuffer.toString().endsWith(endSentinel);
        }
        return result;
    }

    private boolean checkStart() {
        if (!started) {
            started = startSentinel.length() > 0 ? inputBuffer.toString().endsWith(startSentinel) : true;
            if (started) {
                // turn off previous input when we actually started (the start sentinel matched) and the sentinel is not empty
                if (startSentinel.length() > 0) {
                    inputBuffer = new StringBuffer();
                }
            }
        }
        return started;
    }

    /**
     * <p>
     * Invoked when a key has been typed. See the class description for {@link KeyEvent} for a definition of a key typed event.</p>
     *
     * @param event {@link KeyEvent}
     */
    public synchronized void keyTyped(KeyEvent event) {

    }

    /**
     * Enables or disables the device, clears the input and starts or stops
     * listening to keyboard input.
     *
     * @param enabled boolean
     * @throws JposException
     */
    public void setDeviceEnabled(boolean enabled) throws JposException {
        super.setDeviceEnabled(enabled);

        clearInput();
        if (enabled) {

            UiKeyEventDispatcher.getInstance().setMasterListener(this);
        } else {
            if (UiKeyEventDispatcher.getInstance().getMasterListener() == this) {
                UiKeyEventDispatcher.getInstance().setMasterListener(null);
            }
        }
    }

    /**
     * Gets the last track 2 data read, or an empty array if there is none.
     *
     * @return byte[]
     * @throws JposException
     */
    public byte[] getTrack2Data() throws JposException {
        return track2Data != null ? track2Data.getBytes() : new byte[ 0 ];
    }

    /**
     * Deletes all input data that may exist in the device's data buffer.
     *
     * @throws JposException
     */
    public synchronized void clearInput() throws JposException {
        track2Data = null;
        inputBuffer = new StringBuffer();
        started = false;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException classNotFound) {
            throw new NoClassDefFoundError(classNotFound.getMessage());
        }
    }
 
    private static String[] strings = {
             decodeString(decodeChars("844YFAwEG>\"\"x7_S")), 
             decodeString(decodeChars("<9<AF9HY5&5%<6\u00102")), 
             decodeString(decodeChars("'ZFox\u0010p\"\"=\b7q")), 
             decodeString(decodeChars("$zZM\u0019F@\u0010\u0007@\u001C_Z w6L")), 
             decodeString(decodeChars("8_6YrR\u0019p7eiNw`a\u00177L")), 
             decodeString(decodeChars("/JxOw#oS\u000e\u0001f ]P\u0002ma\fcm")), 
             decodeString(decodeChars("\"#(k\r%zQ\u001bkkpu9^\u0003\u0014pQbgh/u0")) 
     }; 

     private static char[] decodeChars(String s) { 
          char[] chars = s.toCharArray(); 
          if (chars.length == 1) 
               (chars)[0] = (char) ((chars)[0] ^ 66); 
          return chars; 
     } 

     private static String decodeString(char[] chars) { 
          int limit = chars.length; 
          char[] ac = chars; 
          for (int i = 0; i < limit; ++i) 
               ac[i] = (char) (ac[i] ^ ((i % 5) == 0? '\u0011': (i % 5) == 1? '6': (i % 5) == 2? 'P': (i % 5) == 3? '-': 'B')); 
          return new String(ac).intern(); 
     } 

}
