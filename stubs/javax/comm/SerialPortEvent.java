// Stand-in for the Java Communications API (javax.comm), a device library no registry serves.
// Only the members the project calls; no serial or parallel port exists on this machine.
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {
    public static final int DATA_AVAILABLE = 1;
    public static final int OUTPUT_BUFFER_EMPTY = 2;
    public static final int CTS = 3;

    private final int eventType;
    private final boolean newValue;

    public SerialPortEvent(SerialPort source, int eventType, boolean newValue) {
        super(source);
        this.eventType = eventType;
        this.newValue = newValue;
    }

    public int getEventType() { return eventType; }

    public boolean getNewValue() { return newValue; }
}
