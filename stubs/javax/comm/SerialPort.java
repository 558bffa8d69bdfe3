// Stand-in for the Java Communications API (javax.comm), a device library no registry serves.
// Only the members the project calls; no serial or parallel port exists on this machine.
package javax.comm;

import java.util.TooManyListenersException;

public abstract class SerialPort extends CommPort {
    public static final int DATABITS_5 = 5, DATABITS_6 = 6, DATABITS_7 = 7, DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1, STOPBITS_2 = 2, STOPBITS_1_5 = 3;
    public static final int PARITY_NONE = 0, PARITY_ODD = 1, PARITY_EVEN = 2, PARITY_MARK = 3, PARITY_SPACE = 4;
    public static final int FLOWCONTROL_NONE = 0;

    public abstract void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException;
    public abstract void setFlowControlMode(int mode) throws UnsupportedCommOperationException;
    public abstract void setDTR(boolean dtr);
    public abstract void setRTS(boolean rts);
    public abstract boolean isCTS();
    public abstract void sendBreak(int millis);
    public abstract void addEventListener(SerialPortEventListener listener) throws TooManyListenersException;
    public abstract void notifyOnDataAvailable(boolean enable);
    public abstract void notifyOnCTS(boolean enable);
}
