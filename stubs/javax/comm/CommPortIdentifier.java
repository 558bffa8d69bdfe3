// Stand-in for the Java Communications API (javax.comm), a device library no registry serves.
// Only the members the project calls; no serial or parallel port exists on this machine.
package javax.comm;

import java.util.Collections;
import java.util.Enumeration;

public class CommPortIdentifier {
    public static final int PORT_SERIAL = 1;
    public static final int PORT_PARALLEL = 2;

    private final String name;
    private final int type;

    private CommPortIdentifier(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /** No port is found here: always throws. */
    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        throw new NoSuchPortException(portName);
    }

    public static Enumeration getPortIdentifiers() {
        return Collections.enumeration(Collections.emptyList());
    }

    public String getName() { return name; }

    public int getPortType() { return type; }

    public CommPort open(String appName, int timeout) throws PortInUseException {
        throw new PortInUseException(name);
    }
}
