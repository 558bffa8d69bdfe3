// Stand-in for the Java Communications API (javax.comm), a device library no registry serves.
// Only the members the project calls; no serial or parallel port exists on this machine.
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {
    void serialEvent(SerialPortEvent event);
}
