// Stand-in for the Java Communications API (javax.comm), a device library no registry serves.
// Only the members the project calls; no serial or parallel port exists on this machine.
package javax.comm;

public class PortInUseException extends Exception {
    public PortInUseException() { }
    public PortInUseException(String message) { super(message); }
}
